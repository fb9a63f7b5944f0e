/*
 * Base for comment lists that load more as they scroll. It stores the RecyclerView and an action
 * listener, which subclasses use to turn a clicked item view into an adapter position before
 * calling the listener. attach must run before any comment event fires, since those handlers
 * dereference both fields.
 */
package app.course.adapter;

import androidx.recyclerview.widget.RecyclerView;

import com.ixrorel.promise.beans.course.LessonCommentBean;
import app.recycler.LoadMoreAdapter;
import com.ixrorel.promise.widgets.course.lesson.LessonCommentItemWidget;

import androidx.annotation.NonNull;

/**
 * Leaves item holder creation and binding to subclasses, which wrap a LessonCommentItemWidget in a
 * CommentViewHolder.
 */
public abstract class LessonCommentAdapter extends LoadMoreAdapter<LessonCommentBean, LessonCommentAdapter.CommentViewHolder> {

    public static class CommentViewHolder extends RecyclerView.ViewHolder {

        public LessonCommentItemWidget commentView;

        public CommentViewHolder(@NonNull LessonCommentItemWidget commentView) {
            super(commentView);
            this.commentView = commentView;
        }
    }

    /**
     * Set only by attach; subclasses call getChildAdapterPosition on it to find the row of a
     * clicked view.
     */
    public RecyclerView recyclerView;
    public CommentActionListener listener;

    public void attach(RecyclerView recyclerView, CommentActionListener listener) {
        this.recyclerView = recyclerView;
        this.listener = listener;
    }

    /**
     * Callbacks that receive positions found from the attached RecyclerView, or the user id and
     * teacher flag taken from a comment.
     */
    public interface CommentActionListener {

        /**
         * In both subclasses this is called on an avatar click.
         */
        void onCommentSent(boolean isTeacher, String userId);

        void onItemClick(int position);

        void onReplyClick(int position);

        void onPraiseClick(int position);

    }
}
