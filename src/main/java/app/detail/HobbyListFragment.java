/*
 * Provides the shared list, overlay and navigation code for hobby detail fragments. It creates a
 * GroupNewsAdapter backed by a lifecycle-bound SinglePlayer and lays the list out vertically. For
 * a tapped item it opens media viewers, news details, the comment composer or teacher reviews.
 * Results come back through addComment and onNewsResult, which patch the matching item and notify
 * its row. showEmpty, showNetworkError and showLoading each replace whatever sits in
 * contentContainer and make it visible, so a subclass must set contentContainer first, as
 * HobbyEssenceFragment does in prepareView.
 */
package app.detail;

import android.app.Activity;
import android.app.ActivityOptions;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.ixrorel.basic.recycler.LinearLayoutManager;
import com.ixrorel.promise.R;
import com.ixrorel.promise.activities.CommentSubmitActivity;
import com.ixrorel.promise.activities.MediaDetailsActivity;
import com.ixrorel.promise.activities.TeacherReviewsActivity;
import com.ixrorel.promise.beans.CommentBean;
import com.ixrorel.promise.beans.group.GroupNewsBean;
import com.ixrorel.promise.library.media.SinglePlayer;
import com.ixrorel.promise.ui.group.details.GroupNewsDetailsActivity;
import com.ixrorel.promise.widgets.EmptyContentWidget;
import com.ixrorel.promise.widgets.LoadingWidget;
import com.ixrorel.promise.widgets.NetworkDisableWidget;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import app.binding.EmptyContentLayouts;
import app.binding.NetworkDisableLayouts;
import androidx.core.app.ActivityOptionsCompat;
import app.dimen.DensityUtils;
import app.adapter.GroupNewsAdapter;

import java.util.ArrayList;

public abstract class HobbyListFragment extends IdentifiedFragment {


    /**
     * Request codes for startActivityForResult: REQUEST_COMMENT for the comment composer and
     * REQUEST_NEWS_DETAIL for news details.
     */
    public static final int REQUEST_COMMENT = 17;
    public static final int REQUEST_NEWS_DETAIL = 18;

    public GroupNewsAdapter adapter;
    public RecyclerView recyclerView;
    /**
     * Host for the empty, error and loading overlays; it is not looked up here, so a subclass
     * assigns it.
     */
    public FrameLayout contentContainer;

    @Override
    public void loadData() {
        // 创建播放器
        SinglePlayer singlePlayer = new SinglePlayer(context);
        // Registering the player as a lifecycle observer lets it follow the fragment's lifecycle
        // events.
        getLifecycle().addObserver(singlePlayer);
        adapter = new GroupNewsAdapter(singlePlayer, id, owner);
    }

    @Override
    public void bindEvents(@NonNull View view) {
        // HobbyEssenceFragment calls this first and then sets its own adapter, keeping this layout
        // manager.
        recyclerView.setLayoutManager(new LinearLayoutManager(context, RecyclerView.VERTICAL, false));
        recyclerView.setAdapter(adapter);
    }

    /**
     * Reads media from the teacher comment at index of the item at position: type 2 sends its
     * videos, any other type its images, and the same word names the shared-element transition.
     * Does nothing when detached from an activity.
     */
    public void openMediaDetails(int position, View view, int index, int type) {
        if (getActivity() == null) {
            return;
        }
        Intent intent = new Intent(context, MediaDetailsActivity.class);
        if (type == 2) {
            intent.putExtra("videos", adapter.getItem(position).getTeacherCommentList().get(index).getExt().getVideos());
        } else {
            intent.putExtra("images", adapter.getItem(position).getTeacherCommentList().get(index).getExt().getImages());
        }

        // index tells the viewer which media item to show first.
        intent.putExtra("position", index);
        ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(getActivity(), view, type == 2 ? "videos" : "images");
        startActivity(intent, options.toBundle());
    }

    public void openNewsDetail(int position) {
        Intent intent = new Intent(context, GroupNewsDetailsActivity.class);
        intent.putExtra("position", position);
        // The item and its position travel together, so onNewsResult can update the same row.
        intent.putExtra("news", adapter.getItem(position));
        intent.putExtra("hobby_id", id);
        startActivityForResult(intent, REQUEST_NEWS_DETAIL);
    }

    /**
     * 打开回复页面
     *
     * @param position 位置
     * @param replyTo  回复目标
     */
    public void openCommentSubmit(int position, @Nullable CommentBean replyTo) {
        // 获取内容的UID
        GroupNewsBean groupNewsBean = adapter.getItem(position);
        Intent intent = new Intent(context, CommentSubmitActivity.class);
        intent.putExtra("businessId", "60005");
        intent.putExtra("contact_id", groupNewsBean.getMomentId());
        intent.putExtra("contact_uid", groupNewsBean.getChildId());
        intent.putExtra("position", position);
        // replyTo may be null and is passed on as it is.
        intent.putExtra("reply", replyTo);
        intent.putExtra("hobby_id", id);
        ActivityOptions activityOptions = ActivityOptions.makeCustomAnimation(
                context,
                R.anim.anim_alpha_in,
                R.anim.anim_alpha_out);
        // Fades in and out instead of using the default transition.
        startActivityForResult(intent, REQUEST_COMMENT, activityOptions.toBundle());
    }

    public void openImages(int position, View view, int index) {
        if (getActivity() == null) {
            return;
        }
        Intent intent = new Intent(context, MediaDetailsActivity.class);
        intent.putExtra("images", adapter.getItem(position).getImgs());
        intent.putExtra("position", index);
        ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(getActivity(), view, "images");
        startActivity(intent, options.toBundle());
    }

    /**
     * 打开老师评价
     *
     * @param position 列表
     * @param viewType 样式
     */
    public void openTeacherReviews(int position, int viewType) {
        if (getActivity() == null) {
            return;
        }
        Intent intent = new Intent(context, TeacherReviewsActivity.class);
        intent.putExtra("hobby_id", id);
        intent.putExtra("news_id", adapter.getItem(position).getMomentId());
        intent.putExtra("position", position);
        ActivityOptions activityOptions = ActivityOptions.makeCustomAnimation(
                context,
                R.anim.anim_bottom_in,
                R.anim.anim_empty
        );
        startActivity(intent, activityOptions.toBundle());
    }

    /**
     * 打开视频查看页面
     *
     * @param position 列表位置
     * @param index    视频位置
     */
    public void openVideos(int position, View view, int index) {
        if (getActivity() == null) {
            return;
        }
        Intent intent = new Intent(context, MediaDetailsActivity.class);
        intent.putExtra("videos", adapter.getItem(position).getVideos());
        intent.putExtra("position", index);
        ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(getActivity(), view, "videos");
        startActivity(intent, options.toBundle());
    }

    public void addComment(int position, int index, CommentBean commentBean) {
        // position must be a valid data index and commentBean non-null; otherwise nothing changes.
        if (position < 0 || position >= adapter.getDataCount()) {
            return;
        }
        if (commentBean == null) {
            return;
        }
        if (adapter.getItem(position).getCommentList() == null) {
            adapter.getItem(position).setCommentList(new ArrayList<>());
        }
        // The newest comment goes first, and the count rises by one, for example from 3 to 4.
        adapter.getItem(position).getCommentList().add(0, commentBean);
        // 评论数加一
        adapter.getItem(position).setCommentCount(adapter.getItem(position).getCommentCount() + 1);

        // position addresses the data item while index is the row that gets notified, so callers
        // pass both.
        adapter.notifyItemChanged(index);
    }

    /**
     * Only RESULT_OK results are applied, and data must then be non-null. A missing news extra
     * removes the item; a returned bean replaces it and rebinds its row with a payload.
     */
    public void onNewsResult(int position, int index, int resultCode, Intent data) {
        if (position < 0) {
            return;
        }
        if (resultCode == Activity.RESULT_OK) {
            final GroupNewsBean groupNewsBean = data.getParcelableExtra("news");
            if (groupNewsBean == null) {
                // 删除
                adapter.removeItem(position);
                adapter.notifyItemRemoved(index);
            } else {
                adapter.setItem(position, groupNewsBean);
                adapter.notifyItemChanged(index, true);
            }
        }
    }

    public void showEmpty() {
        EmptyContentWidget emptyContentWidget = new EmptyContentWidget(context);
        FrameLayout.LayoutParams layoutParams = EmptyContentLayouts.layoutEmptyContent(
                emptyContentWidget,
                "没内容哦",
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT
        );
        layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
        // The empty and network error overlays sit 80 dp below the top; the loading overlay uses
        // 140 dp.
        layoutParams.topMargin = DensityUtils.dpToPxInt(context, 80);
        contentContainer.removeAllViews();
        contentContainer.addView(emptyContentWidget, layoutParams);
        if (contentContainer.getVisibility() != View.VISIBLE) {
            contentContainer.setVisibility(View.VISIBLE);
        }
    }

    public void showNetworkError(View.OnClickListener listener) {
        final NetworkDisableWidget networkDisableWidget = new NetworkDisableWidget(context);
        final FrameLayout.LayoutParams layoutParams = NetworkDisableLayouts.layoutNetworkDisable(
                networkDisableWidget,
                listener,
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT
        );
        layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
        layoutParams.topMargin = DensityUtils.dpToPxInt(context, 80);
        contentContainer.removeAllViews();
        contentContainer.addView(networkDisableWidget, layoutParams);
        if (contentContainer.getVisibility() != View.VISIBLE) {
            contentContainer.setVisibility(View.VISIBLE);
        }
    }

    public void showLoading() {
        LoadingWidget loadingWidget = new LoadingWidget(context);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT
        );
        layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
        layoutParams.topMargin = DensityUtils.dpToPxInt(context, 140);
        contentContainer.removeAllViews();
        contentContainer.addView(loadingWidget, layoutParams);
        if (contentContainer.getVisibility() != View.VISIBLE) {
            contentContainer.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void prepareView(@NonNull View view) {
        // Only the list is found here; subclasses that use the overlays must look up
        // contentContainer themselves.
        recyclerView = view.findViewById(R.id.list);
    }
}
