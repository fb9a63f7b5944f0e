/*
 * Renders comments as UniversityCommentItemWidget rows in a load-more list and turns widget events
 * into CommentActionListener calls. Every widget shares one CommentWidgetListener, which maps the
 * clicked view back to an adapter position through the attached RecyclerView before calling out.
 * The owner id and reply-count flag given to the constructor are pushed into each widget once,
 * when its holder is created. attach must run before any widget event arrives, because the
 * handlers dereference both recyclerView and listener.
 */
package app.course.player;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.ixrorel.promise.beans.CommentBean;
import com.ixrorel.promise.widgets.university.UniversityCommentItemWidget;

import app.recycler.LoadMoreAdapter;

import androidx.annotation.NonNull;

import java.util.List;

public class CommentAdapter extends LoadMoreAdapter<CommentBean, CommentAdapter.CommentViewHolder> {

    public interface CommentActionListener {
        void onUserClick(String uid);

        void onReply(int position);

        void onDelete(int position);

        void onLike(int position);
    }

    public RecyclerView recyclerView;
    /**
     * One instance serves every row, so the handlers can identify a row only from the view they
     * receive.
     */
    public CommentWidgetListener eventListener = new CommentWidgetListener();

    public CommentActionListener listener;

    public String ownerId;
    public boolean showReplyCount;

    public CommentAdapter(String ownerId, boolean showReplyCount) {
        this.ownerId = ownerId;
        this.showReplyCount = showReplyCount;
    }

    /**
     * Until this runs, recyclerView and listener are null and any widget callback throws a
     * NullPointerException.
     */
    public void attach(RecyclerView recyclerView, CommentActionListener listener) {
        this.recyclerView = recyclerView;
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder createItemHolder(ViewGroup parent, int viewType) {
        // The widget is built from a Context alone, so it has no RecyclerView layout params until
        // these full-width, wrap-content ones are set.
        UniversityCommentItemWidget itemWidget = new UniversityCommentItemWidget(parent.getContext());
        itemWidget.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
        return new CommentViewHolder(itemWidget);
    }

    @Override
    public void bindItem(@NonNull CommentViewHolder holder, int index, int position, @NonNull List<Object> payloads) {
        CommentBean bean = getItem(position);
        // A null item leaves the recycled widget showing the comment it last held.
        if (bean == null) {
            return;
        }
        holder.widget.setComment(bean);
        holder.widget.setOnEventListener(eventListener);
    }

    public class CommentWidgetListener implements UniversityCommentItemWidget.OnCommentActionListener {

        @Override
        public void onItemClicked(View view) {
            // getChildAdapterPosition returns RecyclerView.NO_POSITION (-1) for a view that is not
            // currently bound, so receivers can get -1.
            listener.onReply(recyclerView.getChildAdapterPosition(view));
        }

        @Override
        public void onDeleted(View view) {
            listener.onLike(recyclerView.getChildAdapterPosition(view));
        }

        @Override
        public void onAvatarClicked(String uid) {
            listener.onUserClick(uid);
        }

        @Override
        public void onReplyClicked(View view) {
            listener.onDelete(recyclerView.getChildAdapterPosition(view));
        }
    }

    public class CommentViewHolder extends RecyclerView.ViewHolder {

        public UniversityCommentItemWidget widget;

        /**
         * ownerId and showReplyCount are read only here, so changing those public fields later
         * affects only holders created afterwards.
         */
        public CommentViewHolder(@NonNull UniversityCommentItemWidget itemView) {
            super(itemView);
            this.widget = itemView;
            itemView.setOwnerId(ownerId);
            widget.setShowReplyCount(showReplyCount);
        }
    }
}
