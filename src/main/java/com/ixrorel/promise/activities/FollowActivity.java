/*
 * Shows the list of authors the current user follows, one cursor-based page at a time, over a
 * state container that holds a loading, empty or network-error view. onDelayedInit shows the
 * loading view and fetches the first page. Pull-to-refresh resets the cursor, and load-more
 * continues from the cursor stored by the last successful response. Follow events received on the
 * main thread update the fan counts of matching rows in place. Tapping a row opens AdultActivity
 * for that author.
 */
package com.ixrorel.promise.activities;

import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import app.adapter.FollowAuthorAdapter;
import app.binding.EmptyContentLayouts;
import app.binding.NetworkDisableLayouts;
import app.dimen.NetworkUtils;
import app.event.NameFlagHolder;
import app.http2.DialogCallback;
import app.http2.HttpTool;
import app.params.BaseRequest;
import app.request.FollowAuthorListRequest;
import app.response.ResponseDataBean;
import user.UserManager;

import com.ixrorel.basic.recycler.LinearLayoutManager;
import com.ixrorel.basic.refresh.RefreshLayout;
import com.ixrorel.promise.R;
import com.ixrorel.promise.beans.university.UniversityAuthorBean;
import com.ixrorel.promise.library.BaseActivity;
import com.ixrorel.promise.view.AutoClearAnimationFrameLayout;
import com.ixrorel.promise.widgets.EmptyContentWidget;
import com.ixrorel.promise.widgets.LoadingWidget;
import com.ixrorel.promise.widgets.NetworkDisableWidget;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class FollowActivity extends BaseActivity {

    public RecyclerView recyclerView;
    public FollowAuthorAdapter adapter;
    public AutoClearAnimationFrameLayout stateContainer;
    public RefreshLayout refreshLayout;
    /**
     * Paging position sent as the "cursor" header; 0 requests the first page, and each successful
     * response replaces it with the server's next cursor.
     */
    public long cursor;

    @Override
    public int getLayoutId() {
        return R.layout.activity_follow;
    }

    @Override
    public boolean shouldInitData() {
        return true;
    }

    @Override
    public void initViews() {
        recyclerView = findViewById(R.id.recycler_view);
        stateContainer = findViewById(R.id.state_container);
        refreshLayout = findViewById(R.id.refresh);
    }

    @Override
    public void initData() {

        // The refresh layout needs both its header view and the list it watches before the refresh
        // listener set in initListeners can work.
        refreshLayout.setViewHolder(findViewById(R.id.refresh_header_view));
        refreshLayout.setRecyclerView(recyclerView);

        adapter = new FollowAuthorAdapter();
        recyclerView.setAdapter(adapter);
        // 添加 LayoutManager
        recyclerView.setLayoutManager(
                new LinearLayoutManager(activity, RecyclerView.VERTICAL, false)
        );
    }

    @Override
    public void onDelayedInit() {
        // The loading view stays in stateContainer until onSuccess hides the container or
        // onFailure replaces its child with an empty or network-error view.
        showLoading();
        loadData(true);
    }

    @Override
    public void initListeners() {
        // Method references route adapter load-more to loadData(false) and pull-to-refresh to
        // loadData(true), so both paths share one request builder.
        adapter.setLoadMoreListener(this::loadMore);
        adapter.setOnItemClickListener(recyclerView, this::onItemClick);
        refreshLayout.setOnRefreshListener(this::refresh);
    }

    private void refresh() {
        loadData(true);
    }

    private void loadMore() {
        loadData(false);
    }

    /**
     * A null item at the clicked position is ignored; otherwise the author's display id is passed
     * to AdultActivity under the "userId" extra.
     */
    private void onItemClick(int type, View v, int position) {
        if (adapter.getItem(position) == null) {
            return;
        }
        Intent intent = new Intent(activity, AdultActivity.class);
        intent.putExtra("userId", adapter.getItem(position).getDisplayId());
        startActivity(intent);
    }

    /**
     * Runs on the main thread. Rows are matched by display id; following adds one
     * fan and unfollowing removes one.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFollowUser(NameFlagHolder flagHolder) {
        // The count is read once before the loop and every row is checked, so each row whose
        // display id equals the event name is updated, not only the first.
        for (int i = 0, count = adapter.getDataCount(); i < count; i++) {
            UniversityAuthorBean universityAuthorBean = adapter.getItem(i);
            if (universityAuthorBean == null) {
                continue;
            }
            if (flagHolder.getName().equals(universityAuthorBean.getDisplayId())) {
                universityAuthorBean.setHasFlow(flagHolder.isFlag());
                if (flagHolder.isFlag()) {
                    universityAuthorBean.setFansCount(universityAuthorBean.getFansCount() + 1);
                } else {
                    universityAuthorBean.setFansCount(universityAuthorBean.getFansCount() - 1);
                }
            }
        }
        // A full data-set refresh redraws every row, since the loop does not record which
        // positions changed.
        adapter.notifyDataSetChanged();
    }

    /**
     * true starts over from cursor 0 and false keeps the current cursor. The request carries the
     * current user's display id and the cursor as headers, and its disposable is added to
     * disposables.
     */
    public final void loadData(boolean refreshOrLoadMore) {
        if (refreshOrLoadMore) {
            cursor = 0;
        }
        BaseRequest followAuthorListRequest = new FollowAuthorListRequest(true);
        followAuthorListRequest.addHeader("displayId", UserManager.getInstance().getCurrentUser().getDisplayId());
        followAuthorListRequest.addHeader("cursor", String.valueOf(cursor));
        disposables.add(
                HttpTool.requestWithCallback(followAuthorListRequest,
                        new DialogCallback<ResponseDataBean<UniversityAuthorBean>>(refreshOrLoadMore) {

                            @Override
                            public void onStart(int requestTimes) {
                                // When isCancelable() is true the existing rows are removed before
                                // new ones arrive, so a refresh replaces the list instead of
                                // appending to it; the refresh spinner is stopped in either case.
                                if (isCancelable()) {
                                    adapter.clearItems();
                                }
                                refreshLayout.setRefreshing(false);
                            }

                            @Override
                            public void onFailure(int errorCode, String errorMsg) {
                                // If rows are already shown, a failure leaves them in place with
                                // no overlay. On an empty list, error code 404 shows the empty
                                // view with the message; any other code shows the network-error
                                // view with a retry when getNetworkType returns 0, and the empty
                                // view otherwise.
                                adapter.setNoMore(false);
                                adapter.notifyDataSetChanged();
                                if (adapter.getDataCount() != 0) {
                                    return;
                                }
                                if (errorCode == 404) {
                                    showEmptyContent(errorMsg);
                                } else {
                                    if (NetworkUtils.getNetworkType(activity) == 0) {
                                        showNetworkError(this::retryLoad);
                                    } else {
                                        showEmptyContent(errorMsg);
                                    }
                                }
                            }

                            @Override
                            public void onSuccess(ResponseDataBean<UniversityAuthorBean> bean) {
                                // Storing the response cursor first lets the next load-more
                                // continue after this page; the items are appended and the state
                                // overlay is hidden.
                                cursor = bean.getCursor();
                                adapter.addAllItems(bean.getList());
                                adapter.setNoMore(bean.isHasMore());
                                adapter.notifyDataSetChanged();
                                stateContainer.setVisibility(View.GONE);
                            }

                            // Retry keeps the stored cursor; after a failed first load the cursor
                            // is still 0, so the retry requests the first page again.
                            private void retryLoad(View v) {
                                loadData(false);
                            }
                        })
        );
    }

    /**
     * removeAllViews keeps at most one state view in the container; the message is laid out at
     * wrap-content size and centred, and the container is made visible if it was not.
     */
    public final void showEmptyContent(String message) {
        EmptyContentWidget contentWidget = new EmptyContentWidget(activity);
        FrameLayout.LayoutParams layoutParams = EmptyContentLayouts.layoutEmptyContent(
                contentWidget, message, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT
        );
        layoutParams.gravity = Gravity.CENTER;
        stateContainer.removeAllViews();
        stateContainer.addView(
                contentWidget, layoutParams
        );
        if (stateContainer.getVisibility() != View.VISIBLE) {
            stateContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Same single-child replacement as showEmptyContent, with the click listener bound to the
     * network-error widget so the retry comes from the view.
     */
    public final void showNetworkError(View.OnClickListener listener) {
        NetworkDisableWidget disableWidget = new NetworkDisableWidget(activity);
        FrameLayout.LayoutParams layoutParams = NetworkDisableLayouts.layoutNetworkDisable(
                disableWidget, listener, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT
        );
        layoutParams.gravity = Gravity.CENTER;
        stateContainer.removeAllViews();
        stateContainer.addView(
                disableWidget, layoutParams
        );
        if (stateContainer.getVisibility() != View.VISIBLE) {
            stateContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Uses plain centred wrap-content params because the loading widget takes no message or
     * listener.
     */
    public final void showLoading() {
        LoadingWidget loadingWidget = new LoadingWidget(activity);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT
        );
        layoutParams.gravity = Gravity.CENTER;
        stateContainer.removeAllViews();
        stateContainer.addView(
                loadingWidget, layoutParams
        );
        if (stateContainer.getVisibility() != View.VISIBLE) {
            stateContainer.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        // Any click routed to this activity closes it.
        finish();
    }

    @Override
    public String getPageName() {
        return "关注";
    }
}
