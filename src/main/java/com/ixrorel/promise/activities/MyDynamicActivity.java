/*
 * Shows the user's own posted moments in a pull-to-refresh list that pages with a cursor, and
 * opens comment, media and detail pages when items are tapped. initData builds the adapter around
 * one shared video player, onDelayedInit shows the loading overlay and requests the first page,
 * and loadData feeds each response into the adapter. contentContainer is an overlay that holds one
 * loading, empty or network-error widget at a time and is hidden once a page loads. Results from
 * the comment and detail pages are merged back into the matching list item in onActivityResult.
 */
package com.ixrorel.promise.activities;

import android.app.Activity;
import android.app.ActivityOptions;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.ixrorel.basic.recycler.LinearLayoutManager;
import com.ixrorel.basic.refresh.RefreshLayout;
import com.ixrorel.promise.R;
import com.ixrorel.promise.beans.CommentBean;
import com.ixrorel.promise.beans.group.GroupNewsBean;
import com.ixrorel.promise.library.BaseActivity;
import com.ixrorel.promise.library.media.SinglePlayer;
import com.ixrorel.promise.ui.group.details.GroupNewsDetailsActivity;
import com.ixrorel.promise.view.AutoClearAnimationFrameLayout;
import com.ixrorel.promise.widgets.EmptyContentWidget;
import com.ixrorel.promise.widgets.LoadingWidget;
import com.ixrorel.promise.widgets.NetworkDisableWidget;

import app.adapter.GroupNewsAdapter;
import app.binding.EmptyContentLayouts;
import app.binding.NetworkDisableLayouts;
import app.dimen.DensityUtils;
import app.dimen.NetworkUtils;
import app.http2.DialogCallback;
import app.http2.HttpTool;
import app.params.BaseRequest;
import app.recycler.EdgeSpacingDecoration;
import app.recycler.StartSpacingDecoration;
import app.request.UserMomentListRequest;
import app.response.ResponseDataBean;
import androidx.core.app.ActivityOptionsCompat;
import ui.scroll.OffsetController;

import java.util.ArrayList;

/**
 * 我的动态
 */
public class MyDynamicActivity extends BaseActivity {

    /**
     * Request code for CommentSubmitActivity; onActivityResult uses it to put the returned comment
     * at the front of the matching item's comment list.
     */
    public static final int REQUEST_COMMENT = 0x1;
    /**
     * Request code for GroupNewsDetailsActivity; its result either replaces or removes the item at
     * the returned position.
     */
    public static final int REQUEST_DETAILS = 0x2;

    public RefreshLayout refreshLayout;
    public RecyclerView recyclerView;
    public GroupNewsAdapter adapter;
    public AutoClearAnimationFrameLayout contentContainer;

    /**
     * Paging cursor sent as the "cursor" header. It is reset to 0 on refresh and replaced by the
     * cursor each successful response returns, so load-more continues after the last page
     * received.
     */
    public long cursor;

    @Override
    public String getPageTitle() {
        return "我发布的动态";
    }


    @Override
    public void initViews() {
        refreshLayout = findViewById(R.id.refresh);
        recyclerView = findViewById(R.id.recycler_view);
        contentContainer = findViewById(R.id.content_container);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_my_dynamic;
    }

    @Override
    public boolean shouldInitData() {
        return true;
    }

    @Override
    public void initData() {
        // 视频播放器
        SinglePlayer player = new SinglePlayer(activity);
        // One player is created per page and handed to the adapter, so every video item shares it.
        // It also follows the page's lifecycle.
        getLifecycle().addObserver(player);
        OffsetController header = findViewById(R.id.refresh_header_view);
        refreshLayout.setViewHolder(header);
        refreshLayout.setRecyclerView(recyclerView);
        adapter = new GroupNewsAdapter(player, null, false);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity, 1, false));
        // Two decorations add spacing: 10dp through StartSpacingDecoration, and 10dp and 30dp
        // through EdgeSpacingDecoration, each converted to pixels for this screen's density.
        recyclerView.addItemDecoration(new StartSpacingDecoration(1, DensityUtils.dpToPxInt(activity, 10)));
        recyclerView.addItemDecoration(new EdgeSpacingDecoration(1, DensityUtils.dpToPxInt(activity, 10), DensityUtils.dpToPxInt(activity, 30)));

    }


    @Override
    public void onDelayedInit() {
        // The loading widget covers the content until the first response arrives; onSuccess hides
        // the container, and onFailure may swap in the empty or error view.
        showLoadingView();
        loadData(true);
    }

    @Override
    public void onClick(View v) {
        // Any click delivered to this handler closes the page.
        finish();
    }

    /**
     * 显示加载中
     */
    public final void showLoadingView() {
        LoadingWidget loadingWidget = new LoadingWidget(activity);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        params.gravity = Gravity.CENTER;
        // Each show method clears the container before adding its widget, so only one centered
        // state view is shown at a time, and makes the container visible if it was hidden.
        contentContainer.removeAllViews();
        contentContainer.addView(loadingWidget, params);
        if (contentContainer.getVisibility() != View.VISIBLE)
            contentContainer.setVisibility(View.VISIBLE);
    }

    /**
     * 显示数据为空的view
     */
    public final void showEmptyView(String tip) {
        EmptyContentWidget emptyContentWidget = new EmptyContentWidget(activity);
        // The tip is the failure message passed from onFailure, laid out by EmptyContentLayouts.
        FrameLayout.LayoutParams params = EmptyContentLayouts.layoutEmptyContent(emptyContentWidget, tip,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;
        contentContainer.removeAllViews();
        contentContainer.addView(emptyContentWidget, params);
        if (contentContainer.getVisibility() != View.VISIBLE) {
            contentContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 显示无网络的view
     */
    public final void showNetworkErrorView(View.OnClickListener retryListener) {
        NetworkDisableWidget networkDisableWidget = new NetworkDisableWidget(activity);
        // The retry listener is wired into the widget; loadData passes a handler that reloads from
        // the first page.
        FrameLayout.LayoutParams params = NetworkDisableLayouts.layoutNetworkDisable(networkDisableWidget, retryListener,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;
        contentContainer.removeAllViews();
        contentContainer.addView(networkDisableWidget, params);
        if (contentContainer.getVisibility() != View.VISIBLE) {
            contentContainer.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void initListeners() {
        // Load-more from the adapter fetches the next page without resetting the cursor.
        adapter.setOnLoadMoreListener(this::loadMore);
        adapter.setOnNewsActionListener(recyclerView, new GroupNewsAdapter.OnNewsActionListener() {
            @Override
            public void onCommentClick(int position, @Nullable CommentBean replyBean) {
                GroupNewsBean data = adapter.getItem(position);
                // 发表评论
                Intent intent = new Intent(activity, CommentSubmitActivity.class);
                // The extras tell the comment page which moment and author the comment targets.
                // The row position is sent so the result can be matched back to this row, and the
                // @Nullable replyBean is passed as is.
                intent.putExtra("businessId", "60005");
                intent.putExtra("contact_id", data.getMomentId());
                intent.putExtra("contact_uid", data.getChildId());
                intent.putExtra("position", position);
                intent.putExtra("reply", replyBean);
                Bundle bundle = ActivityOptions.makeCustomAnimation(activity, R.anim.anim_alpha_in, R.anim.anim_alpha_out).toBundle();
                startActivityForResult(intent, REQUEST_COMMENT, bundle);
            }

            @Override
            public void onImageClick(int position, View view, int imagePosition) {
                Intent intent = new Intent(activity, MediaDetailsActivity.class);
                // Opens the media viewer at the tapped image index, using the tapped view as the
                // shared element named "images".
                intent.putExtra("images", adapter.getItem(position).getImgs());
                intent.putExtra("position", imagePosition);
                ActivityOptionsCompat activityTransitionOptions = ActivityOptionsCompat.makeSceneTransitionAnimation(activity, view, "images");
                startActivity(intent, activityTransitionOptions.toBundle());
            }

            @Override
            public void onVideoClick(int position, View view, int videoPosition) {
                Intent intent = new Intent(activity, MediaDetailsActivity.class);
                intent.putExtra("videos", adapter.getItem(position).getVideos());
                intent.putExtra("position", videoPosition);
                ActivityOptionsCompat activityTransitionOptions = ActivityOptionsCompat.makeSceneTransitionAnimation(activity, view, "videos");
                startActivity(intent, activityTransitionOptions.toBundle());
            }

            @Override
            public void onMediaClick(int position, View view, int index, int type) {
            }

            @Override
            public void onNewsClick(int position) {
                Intent intent = new Intent(activity, GroupNewsDetailsActivity.class);
                // The whole bean and its row position go to the detail page; both come back in
                // onActivityResult.
                intent.putExtra("position", position);
                intent.putExtra("news", adapter.getItem(position));
                startActivityForResult(intent, REQUEST_DETAILS);
            }

            @Override
            public void onTeacherReviewClick(int position, int viewType) {

            }
        });
        refreshLayout.setOnRefreshListener(this::refreshData);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_COMMENT && resultCode == Activity.RESULT_OK && data != null) {

            // The comment result is applied only when the returned position lies within the
            // adapter's data and a comment came back. For example, with 5 items, position 5 is
            // ignored, and so is -1 from a missing extra.
            int position = data.getIntExtra("position", -1);
            CommentBean commentBean = data.getParcelableExtra("content");
            if (position >= 0 && position < adapter.getDataCount() && commentBean != null) {
                // A null comment list is created first so the add below cannot fail. The new
                // comment goes to index 0 and the count grows by one, for example from 3 to 4.
                if (adapter.getItem(position).getCommentList() == null) {
                    adapter.getItem(position).setCommentList(new ArrayList<>());
                }
                adapter.getItem(position).getCommentList().add(0, commentBean);
                adapter.getItem(position).setCommentCount(adapter.getItem(position).getCommentCount() + 1);
                adapter.notifyItemChanged(position);
            }
        } else if (requestCode == REQUEST_DETAILS && resultCode == Activity.RESULT_OK && data != null) {

            // A missing position extra yields -1, and the result is dropped.
            int position = data.getIntExtra("position", -1);
            if (position < 0) {
                return;
            }
            GroupNewsBean newsBean = data.getParcelableExtra("news");
            // A null news extra with RESULT_OK removes the row; otherwise the returned bean
            // replaces it.
            if (newsBean == null) {
                adapter.removeItem(position);
                adapter.notifyItemRemoved(position);
            } else {
                adapter.setItem(position, newsBean);
                adapter.notifyItemChanged(position);
            }
        }
    }

    private void loadMore() {
        loadData(false);
    }

    private void refreshData() {
        loadData(true);
    }

    /**
     * With isRefresh true, paging restarts from cursor 0; with false, the next page is requested
     * with the stored cursor and appended.
     */
    public final void loadData(boolean isRefresh) {
        if (isRefresh) {
            cursor = 0;
        }
        BaseRequest request = new UserMomentListRequest(true);
        request.addHeader("cursor", String.valueOf(cursor));
        disposables.add(
                HttpTool.requestWithCallback(
                        request,
                        new DialogCallback<ResponseDataBean<GroupNewsBean>>(isRefresh) {
                            @Override
                            public void onStart(int workType) {
                                // When isCancelable() is true, the old items are cleared as the
                                // request starts. The pull indicator is stopped at once rather
                                // than when the request completes.
                                if (isCancelable()) {
                                    adapter.clearItems();
                                }
                                refreshLayout.setRefreshing(false);
                            }

                            @Override
                            public void onSuccess(ResponseDataBean<GroupNewsBean> data) {
                                cursor = data.getCursor();
                                // Items are appended, and the adapter's has-more flag follows the
                                // response, which governs further load-more calls.
                                adapter.addAllItems(data.getList());
                                adapter.setHasMore(data.isHasMore());
                                adapter.notifyDataSetChanged();
                                // Hides whichever loading, empty or error widget is showing.
                                contentContainer.setVisibility(View.GONE);
                            }

                            @Override
                            public void onFailure(int state, String msg) {
                                // On any failure, load-more is switched off. If rows already
                                // exist, they are kept and no overlay is shown.
                                adapter.setHasMore(false);
                                adapter.notifyDataSetChanged();
                                if (adapter.getDataCount() != 0) {
                                    return;
                                }

                                // With an empty list, a 404 or a network type other than 0 shows
                                // the empty view with msg; otherwise the network-error view with a
                                // retry button is shown.
                                if (state == 404 || NetworkUtils.getNetworkType(activity) != 0) {
                                    showEmptyView(msg);
                                } else {
                                    showNetworkErrorView(this::onRetryClick);
                                }
                            }

                            private void onRetryClick(View view) {
                                // Retry restarts from the first page.
                                loadData(true);

                            }
                        }));
    }
}
