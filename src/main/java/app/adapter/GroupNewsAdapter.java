/*
 * Builds one GroupNewsItemWidget per row and configures it once at creation with the shared
 * player, group id and hobby flag. Each bind passes the post and the current user role to the
 * widget. Each holder listens to its widget and turns widget events into OnNewsActionListener
 * calls. It works out the row's position when the event happens, not when the row was bound. A
 * deletion reported by the widget removes the post from the data and notifies the list from inside
 * the adapter.
 */
package app.adapter;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.ixrorel.promise.beans.CommentBean;
import com.ixrorel.promise.beans.group.GroupNewsBean;
import com.ixrorel.promise.beans.hobby.RolesBean;
import com.ixrorel.promise.library.media.SinglePlayer;
import com.ixrorel.promise.widgets.group.GroupNewsItemWidget;

import java.util.List;

import app.recycler.LoadMoreAdapter;
import app.recycler.LoadMoreListener;

/**
 * 动态（朋友圈）列表适配器：每条动态一行 GroupNewsItemWidget，行内的点击交给 OnNewsActionListener。
 * Every position handed to the listener is the adapter position, so a list with a header view gets
 * data index + 1 and the host subtracts the header itself.
 */
public class GroupNewsAdapter extends LoadMoreAdapter<GroupNewsBean, GroupNewsAdapter.NewsViewHolder> {

    /**
     * Every widget gets this same player in createItemHolder, so all rows play through one shared
     * instance.
     */
    public final SinglePlayer player;
    // 动态所在的群，为空时不显示置顶和精华
    public final String groupId;
    /**
     * Given to each widget together with groupId when the widget is created. Because both are
     * final, every holder sees the same values.
     */
    public final boolean hobby;

    /**
     * Read only in bindItem, after bindData. Rows already on screen pick up a change only when
     * they are bound again.
     */
    @Nullable
    public RolesBean userRole;

    /**
     * While this is null, every row event is dropped.
     */
    @Nullable
    public OnNewsActionListener newsActionListener;

    /**
     * @param player  列表内语音、点评共用的播放器
     * @param groupId 群id，不在群内时为 null
     * @param hobby   是否爱好群
     */
    public GroupNewsAdapter(SinglePlayer player, @Nullable String groupId, boolean hobby) {
        this.player = player;
        this.groupId = groupId;
        this.hobby = hobby;
    }

    /**
     * The RecyclerView is stored next to the listener. Once it is set, position() asks the list
     * for the child's adapter position instead of the holder's own.
     */
    public void setOnNewsActionListener(RecyclerView recyclerView, OnNewsActionListener listener) {
        this.recyclerView = recyclerView;
        this.newsActionListener = listener;
    }

    public void setOnLoadMoreListener(@Nullable LoadMoreListener loadMoreListener) {
        setLoadMoreListener(loadMoreListener);
    }

    /**
     * 是否还有更多：为 true 时末尾显示加载条目，绑定到它时加载下一页
     */
    public void setHasMore(boolean hasMore) {
        setNoMore(hasMore);
    }

    /**
     * 是否在末尾显示"没有更多"
     */
    public void setShowNoMore(boolean showNoMore) {
        setLoading(showNoMore);
    }

    /**
     * 当前用户在群里的角色，老师角色显示点评按钮
     */
    public void setUserRole(@Nullable RolesBean userRole) {
        this.userRole = userRole;
        // The role is applied only during bind, so every row must be rebound to show or hide the
        // role-dependent buttons.
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder createItemHolder(ViewGroup parent, int viewType) {
        GroupNewsItemWidget widget = new GroupNewsItemWidget(parent.getContext());
        widget.setLayoutParams(new RecyclerView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        ));
        widget.setPlayer(player);
        widget.setGroupId(groupId, hobby);
        // Essence is hidden when groupId is either null or empty.
        widget.setCanShowEssence(!TextUtils.isEmpty(groupId));
        return new NewsViewHolder(widget);
    }

    @Override
    public void bindItem(@NonNull NewsViewHolder holder, int type, int localPosition, @NonNull List<Object> payloads) {
        GroupNewsBean newsBean = getItem(localPosition);
        // A null item returns early, so a recycled widget keeps whatever the previous row showed.
        if (newsBean == null) {
            return;
        }
        // The payloads are passed on so the widget can update part of the row. The role is still
        // reapplied on every bind, including a payload-only bind.
        holder.widget.bindData(newsBean, payloads);
        holder.widget.setRoles(userRole);
    }

    public class NewsViewHolder extends RecyclerView.ViewHolder implements GroupNewsItemWidget.OnEventListener {

        public final GroupNewsItemWidget widget;

        public NewsViewHolder(@NonNull GroupNewsItemWidget widget) {
            super(widget);
            this.widget = widget;
            // One holder serves as the widget's event listener and also handles picture and video
            // clicks. Each handler looks up the position at click time, so rows moved by inserts
            // or removals report where they are now.
            widget.setOnEventListener(this);
            widget.multiPictureWidget.setOnClickEventListener(this::onImageClick);
            widget.videoWidget.setOnClickListener(this::onVideoClick);
        }

        /**
         * The row's adapter position, or NO_POSITION while it is being laid out or removed.
         */
        private int position() {
            return null != recyclerView ? recyclerView.getChildAdapterPosition(itemView) : getAdapterPosition();
        }

        private void onImageClick(View view, int index) {
            int position = position();
            // Every handler has the same guard. A click on a row that is being removed or laid
            // out, or one that comes with no listener set, is ignored.
            if (null != newsActionListener && position != RecyclerView.NO_POSITION) {
                newsActionListener.onImageClick(position, view, index);
            }
        }

        private void onVideoClick(View view) {
            int position = position();
            // 只显示第一个视频
            if (null != newsActionListener && position != RecyclerView.NO_POSITION) {
                // This call always passes index 0, whatever the widget holds.
                newsActionListener.onVideoClick(position, view, 0);
            }
        }

        @Override
        public void onCommentLongPress(@Nullable CommentBean commentBean) {
            int position = position();
            if (null != newsActionListener && position != RecyclerView.NO_POSITION) {
                // A long press becomes onCommentClick. A null commentBean from the widget is
                // passed through as it is.
                newsActionListener.onCommentClick(position, commentBean);
            }
        }

        @Override
        public void onMediaClick(View view, int index, int type) {
            int position = position();
            if (null != newsActionListener && position != RecyclerView.NO_POSITION) {
                newsActionListener.onMediaClick(position, view, index, type);
            }
        }

        @Override
        public void onItemClicked(GroupNewsItemWidget groupNewsItemWidget) {
            int position = position();
            if (null != newsActionListener && position != RecyclerView.NO_POSITION) {
                newsActionListener.onNewsClick(position);
            }
        }

        @Override
        public void onHobbyReviewClick(GroupNewsItemWidget groupNewsItemWidget) {
            int position = position();
            if (null != newsActionListener && position != RecyclerView.NO_POSITION) {
                // The listener receives the holder's current view type along with the position.
                newsActionListener.onTeacherReviewClick(position, getItemViewType());
            }
        }

        /**
         * The row's own delete request succeeded: the moment leaves the list here.
         */
        @Override
        public void onDelete() {
            int position = position();
            if (position == RecyclerView.NO_POSITION) {
                return;
            }
            // removeItem takes a data index, but notifyItemRemoved takes an adapter position. For
            // example, with a header, a row at adapter position 3 removes data index 2 and then
            // notifies position 3. The data is removed first, so the item count is already correct
            // when the list is notified.
            removeItem(null != headerView ? position - 1 : position);
            notifyItemRemoved(position);
        }
    }

    /**
     * 动态条目的事件，position 为适配器位置（含 header）
     */
    public interface OnNewsActionListener {

        /**
         * 老师点评里的图片或视频被点击
         *
         * @param index 媒体位置
         * @param type  1 图片，2 视频
         */
        void onMediaClick(int position, View view, int index, int type);

        /**
         * 评论或回复，commentBean 为 null 时是新评论
         */
        void onCommentClick(int position, @Nullable CommentBean commentBean);

        void onVideoClick(int position, View view, int index);

        /**
         * The index comes from the multi-picture widget and tells which picture was tapped.
         */
        void onImageClick(int position, View view, int index);

        /**
         * 点评按钮被点击
         *
         * @param viewType 条目样式
         */
        void onTeacherReviewClick(int position, int viewType);

        /**
         * 条目被点击，打开动态详情
         */
        void onNewsClick(int position);
    }
}
