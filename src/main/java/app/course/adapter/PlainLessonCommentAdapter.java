/*
 * Shows lesson comments in a read-only style, with the praise view hidden and no reply button. One
 * event listener shared by every row turns widget events into listener calls, using the attached
 * RecyclerView to find the row's position.
 */
package app.course.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.ixrorel.promise.R;
import com.ixrorel.promise.beans.course.LessonCommentBean;
import com.ixrorel.promise.widgets.course.lesson.LessonCommentItemWidget;

import androidx.annotation.NonNull;

import java.util.List;

/**
 * Needs attach from the base class before events arrive, because the handlers use both
 * recyclerView and listener.
 */
public class PlainLessonCommentAdapter extends LessonCommentAdapter {

    /**
     * A single instance serves every row; it finds positions from the event's view at event time,
     * so it needs no per-row state.
     */
    public PlainCommentEventListener eventListener = new PlainCommentEventListener();
    public String ownerId;
    public boolean showReplyCount;

    public PlainLessonCommentAdapter(String ownerId, boolean showReplyCount) {
        this.ownerId = ownerId;
        this.showReplyCount = showReplyCount;
    }

    @Override
    public RecyclerView.ViewHolder createItemHolder(ViewGroup parent, int viewType) {
        // The widget is built in code rather than inflated and is given the owner id and
        // reply-count flag before it is wrapped in a holder.
        LessonCommentItemWidget commentView = new LessonCommentItemWidget(parent.getContext());
        commentView.setOwnerId(ownerId);
        commentView.setShowReplyCount(showReplyCount);
        // Hides the praise view in every row.
        commentView.findViewById(R.id.tv_praise).setVisibility(View.GONE);
        commentView.setLayoutParams(new RecyclerView.LayoutParams(
                RecyclerView.LayoutParams.MATCH_PARENT,
                RecyclerView.LayoutParams.WRAP_CONTENT));
        return new CommentViewHolder(commentView);
    }

    @Override
    public void bindItem(@NonNull CommentViewHolder holder, int viewType, int position, @NonNull List<Object> payloads) {
        LessonCommentBean bean = getItem(position);
        if (bean == null) {
            return;
        }
        holder.commentView.setComment(bean);
        // The listener is set again on each bind, so a recycled widget always points at this
        // adapter's handler.
        holder.commentView.setOnEventListener(eventListener);

    }

    /**
     * Maps widget events to the base listener; item clicks and reply clicks do nothing here.
     */
    public class PlainCommentEventListener implements LessonCommentItemWidget.OnEventListener {

        /**
         * Passes the avatar's teacher flag and user id to the listener's onCommentSent.
         */
        @Override
        public void onAvatarClick(boolean isTeacher, String userId) {
            listener.onCommentSent(isTeacher, userId);
        }

        @Override
        public void onItemClick(View view) {
        }

        /**
         * After a delete, the removed row's position goes to the listener's onItemClick.
         * getChildAdapterPosition gives RecyclerView.NO_POSITION (-1) when the view is no longer
         * bound to a position.
         */
        @Override
        public void onDeleteSuccess(View view) {
            listener.onItemClick(recyclerView.getChildAdapterPosition(view));
        }

        @Override
        public void onReplyClick(View view) {

        }
    }
}
