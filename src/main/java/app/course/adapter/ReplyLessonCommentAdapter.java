/*
 * Shows lesson comments with the reply button turned on and forwards every widget event to the
 * attached listener. One shared event listener finds the row's position from the clicked view
 * through the attached RecyclerView, then calls onReplyClick, onItemClick or onPraiseClick
 * depending on the event.
 */
package app.course.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.ixrorel.promise.beans.course.LessonCommentBean;
import com.ixrorel.promise.widgets.course.lesson.LessonCommentItemWidget;

import androidx.annotation.NonNull;

import java.util.List;

/**
 * Like the plain variant, but keeps the praise view and shows the reply button; it also relies on
 * attach being called before events fire.
 */
public class ReplyLessonCommentAdapter extends LessonCommentAdapter {

    /**
     * One instance is shared by every row, and each event looks up its own position from its view.
     */
    public ReplyCommentEventListener eventListener = new ReplyCommentEventListener();
    public String ownerId;
    public boolean showReplyCount;

    public ReplyLessonCommentAdapter(String ownerId, boolean showReplyCount) {
        this.ownerId = ownerId;
        this.showReplyCount = showReplyCount;
    }

    @Override
    public RecyclerView.ViewHolder createItemHolder(ViewGroup parent, int viewType) {
        LessonCommentItemWidget commentView = new LessonCommentItemWidget(parent.getContext());
        commentView.setOwnerId(ownerId);
        commentView.setShowReplyCount(showReplyCount);
        // Turns on the reply button, whose clicks arrive through onReplyClick below.
        commentView.setShowReplyButton(true);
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
        holder.commentView.setOnEventListener(eventListener);

    }

    /**
     * Each widget event is mapped to one listener method, with the position found from the event's
     * view.
     */
    public class ReplyCommentEventListener implements LessonCommentItemWidget.OnEventListener {

        @Override
        public void onAvatarClick(boolean isTeacher, String userId) {
            listener.onCommentSent(isTeacher, userId);
        }

        /**
         * A tap on the comment body goes to the listener's onReplyClick.
         */
        @Override
        public void onItemClick(View view) {
            listener.onReplyClick(recyclerView.getChildAdapterPosition(view));
        }

        /**
         * After a delete, the row's position goes to the listener's onItemClick; the view may no
         * longer be bound, which gives NO_POSITION.
         */
        @Override
        public void onDeleteSuccess(View view) {
            listener.onItemClick(recyclerView.getChildAdapterPosition(view));
        }

        /**
         * The widget's reply event goes to the listener's onPraiseClick.
         */
        @Override
        public void onReplyClick(View view) {
            listener.onPraiseClick(recyclerView.getChildAdapterPosition(view));
        }
    }
}
