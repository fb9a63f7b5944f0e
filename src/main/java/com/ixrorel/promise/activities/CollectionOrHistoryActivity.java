/*
 * Shows a paged list of feed items that is either the favorites list (type 0) or the history list
 * (any other type), picked by the "type" intent extra. onDelayedInit puts a loading overlay up and
 * fetches the first page. Reaching the list end fetches the next page from the cursor the last
 * response returned, and pull-to-refresh fetches again from cursor 0. contentContainer overlays
 * the list with one loading, empty or network-error widget at a time and is hidden once a page
 * arrives. Tapping a row opens a detail screen chosen by the item's type, and its delete button
 * removes the row after the server accepts.
 */
package com.ixrorel.promise.activities;

import android.content.Intent;
import android.os.Parcelable;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import app.course.player.UniversityFeedAdapter;
import app.binding.EmptyContentLayouts;
import app.binding.NetworkDisableLayouts;
import app.comment.UnDigRequest;
import app.http2.DialogCallback;
import app.http2.HttpTool;
import app.http2.ResponseCallback;
import app.dimen.NetworkUtils;
import app.params.BaseRequest;
import app.response.ResponseDataBean;
import app.http.FavoriteContentListRequest;
import app.http.HistoryContentListRequest;

import com.ixrorel.basic.recycler.LinearLayoutManager;
import com.ixrorel.basic.refresh.RefreshLayout;
import com.ixrorel.promise.R;
import com.ixrorel.promise.beans.university.UniversityFeedBean;
import com.ixrorel.promise.beans.university.UniversityFeedNormalBean;
import com.ixrorel.promise.beans.university.UniversityFeedVideoBean;
import com.ixrorel.promise.library.BaseActivity;
import com.ixrorel.promise.library.widgets.TopNavigationWidgets;
import com.ixrorel.promise.view.AutoClearAnimationFrameLayout;
import com.ixrorel.promise.widgets.EmptyContentWidget;
import com.ixrorel.promise.widgets.LoadingWidget;
import com.ixrorel.promise.widgets.NetworkDisableWidget;

import toast.ToastUtil;

public class CollectionOrHistoryActivity extends BaseActivity implements View.OnClickListener {

    /**
     * 0 selects the favorites requests and title, and every other value selects history; it
     * defaults to 0 when the intent has no "type" extra.
     */
    public int type;
    /**
     * Paging position sent with each list request; it is reset to 0 on a replacing load and
     * overwritten by each successful response.
     */
    public long cursor;

    /**
     * Overlay container that holds the current loading, empty or error widget; each show method
     * clears it before adding its own widget.
     */
    public AutoClearAnimationFrameLayout contentContainer;
    public RecyclerView recyclerView;
    public UniversityFeedAdapter adapter;
    public TopNavigationWidgets topNavigation;
    public RefreshLayout refreshLayout;

    @Override
    public int getLayoutId() {
        return R.layout.activity_collection_history;
    }

    @Override
    public void onDelayedInit() {
        showLoading();
        loadFeeds(true);
    }

    @Override
    public void initViews() {
        contentContainer = findViewById(R.id.content_container);
        recyclerView = findViewById(R.id.recycler_view);
        topNavigation = findViewById(R.id.top_toolbar);
        refreshLayout = findViewById(R.id.refresh);
    }

    @Override
    public boolean shouldInitData() {
        type = getIntent().getIntExtra("type", 0);
        return true;
    }

    @Override
    public void initData() {
        refreshLayout.setViewHolder(findViewById(R.id.refresh_header_view));
        refreshLayout.setRecyclerView(recyclerView);
        topNavigation.setTitle(type == 0 ? "收藏" : "历史");
        // The adapter is created here, so initListeners must run after this method or it would
        // register on a null adapter.
        adapter = new UniversityFeedAdapter(true);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(
                activity,
                RecyclerView.VERTICAL,
                false
        ));
    }

    @Override
    public void initListeners() {
        adapter.setLoadMoreListener(this::loadMoreFeeds);
        adapter.setOnItemClickListener(recyclerView, this::onItemChildClick);
        refreshLayout.setOnRefreshListener(this::refreshFeeds);
    }

    /**
     * The delete button is checked before the item type, so deleting works for any row; other
     * clicks act only for types 0, 1 and 6 and are ignored for the rest.
     */
    private void onItemChildClick(int index, View clickView, int position) {
        UniversityFeedBean item = adapter.getItem(position);
        if (item == null)
            return;
        if (clickView.getId() == R.id.btn_delete) {
            // The payload is cast to UniversityFeedNormalBean and its contentId goes in the
            // request.
            deleteFeed((UniversityFeedNormalBean) adapter.getItem(position).getPayload(), position);
            return;
        }
        if (item.getType() == 0 || item.getType() == 1) {
            Intent intent = new Intent(activity, UniversityDetailActivity.class);
            intent.putExtra("feed_bean", adapter.getItem(position));
            intent.putExtra("content_bean", (Parcelable) adapter.getItem(position).getPayload());
            startActivity(intent);
            return;
        }
        if (item.getType() == 6) {
            NewVideoDetailActivity.start(this, (UniversityFeedVideoBean) item.getPayload(), "");
        }
    }

    public final void deleteFeed(UniversityFeedNormalBean payload, int position) {
        // The list type picks which of the two code strings the request carries: "70007" for
        // favorites and "70008" otherwise.
        BaseRequest baseRequest = new UnDigRequest(isVisible(), type == 0 ? "70007" : "70008");
        baseRequest.addHeader("contentId", payload.getContentId());
        disposables.add(HttpTool.requestWithCallback(baseRequest, new ResponseCallback<String>() {
            @Override
            public void onStart(int e) {

            }

            @Override
            public void onSuccess(String data) {
                // The row is removed only after the server succeeds; on failure the list is left
                // unchanged and the message is shown as a toast.
                adapter.removeItem(position);
                adapter.notifyItemRemoved(position);
            }

            @Override
            public void onProgress(int progress) {

            }

            @Override
            public void onFailure(int code, String msg) {
                ToastUtil.show(activity, msg);
            }
        }));
    }

    private void loadMoreFeeds() {
        loadFeeds(false);
    }

    private void refreshFeeds() {
        loadFeeds(true);
    }

    /**
     * replace=true starts from cursor 0 and lets the callback wipe the current rows; replace=false
     * appends the next page after them.
     */
    public final void loadFeeds(final boolean replace) {

        BaseRequest baseRequest;
        // Favorites and history use separate request classes but share the same headers and
        // callback.
        if (type == 0) {
            baseRequest = new FavoriteContentListRequest(isVisible());
        } else {
            baseRequest = new HistoryContentListRequest(isVisible());
        }
        if (replace) {
            cursor = 0;
        }
        baseRequest.addHeader("channelId", "10");
        baseRequest.addHeader("cursor", String.valueOf(cursor));
        disposables.add(HttpTool.requestWithCallback(
                baseRequest,
                new DialogCallback<ResponseDataBean<UniversityFeedBean>>(replace) {

                    @Override
                    public void onStart(int e) {
                        if (isCancelable())
                            adapter.clearItems();
                        // The pull-to-refresh spinner is stopped as soon as the request starts,
                        // not when it completes.
                        refreshLayout.setRefreshing(false);
                    }

                    @Override
                    public void onSuccess(ResponseDataBean<UniversityFeedBean> data) {
                        // The cursor is stored before the list is checked, so a response with a
                        // null list still moves the paging position.
                        cursor = data.getCursor();
                        if (data.getList() == null) {
                            // A null list is routed through the failure path with code -1000, so
                            // it shows the empty view when no rows are loaded.
                            onFailure(-1000, "类别内容为空");
                            return;
                        }
                        if (isCancelable())
                            adapter.clearItems();
                        adapter.setNoMore(data.isHasMore());
                        adapter.addAllItems(data.getList());
                        adapter.notifyDataSetChanged();
                        // Hiding the overlay here removes any loading, empty or error widget after
                        // a page arrives.
                        contentContainer.setVisibility(View.GONE);
                    }

                    @Override
                    public void onFailure(int code, String msg) {
                        adapter.setNoMore(false);
                        adapter.notifyDataSetChanged();
                        // When rows are already shown, a failed load keeps them and adds no
                        // overlay. A 404 or any connected network type shows the empty view with
                        // the message; only network type 0 with a non-404 code shows the retry
                        // widget.
                        if (adapter.getDataCount() == 0) {
                            // Offer a retry only when the device has no network connection
                            if (code == 404 || NetworkUtils.getNetworkType(activity) != 0)
                                showEmptyView(msg);
                            else
                                showNetworkError(this::retry);
                        }
                    }

                    // Retry restarts from the first page with replace=true.
                    private void retry(View v) {
                        loadFeeds(true);
                    }

                }
        ));
    }

    /**
     * Replaces the overlay content with a centred empty-content widget showing text and makes the
     * container visible if it is hidden.
     */
    public final void showEmptyView(String text) {
        EmptyContentWidget emptyContentWidget = new EmptyContentWidget(activity);
        FrameLayout.LayoutParams layoutParams = EmptyContentLayouts.layoutEmptyContent(
                emptyContentWidget,
                text,
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT
        );
        layoutParams.gravity = Gravity.CENTER;
        contentContainer.removeAllViews();
        contentContainer.addView(emptyContentWidget, layoutParams);
        if (contentContainer.getVisibility() != View.VISIBLE)
            contentContainer.setVisibility(View.VISIBLE);
    }

    /**
     * Replaces the overlay content with a centred network-error widget whose click goes to
     * listener, then makes the container visible.
     */
    public final void showNetworkError(View.OnClickListener listener) {
        NetworkDisableWidget networkDisableWidget = new NetworkDisableWidget(activity);
        FrameLayout.LayoutParams layoutParams = NetworkDisableLayouts.layoutNetworkDisable(
                networkDisableWidget,
                listener,
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT
        );
        layoutParams.gravity = Gravity.CENTER;
        contentContainer.removeAllViews();
        contentContainer.addView(networkDisableWidget, layoutParams);
        if (contentContainer.getVisibility() != View.VISIBLE)
            contentContainer.setVisibility(View.VISIBLE);
    }

    /**
     * Replaces the overlay content with a centred loading widget; it stays until a successful load
     * hides the container or a failure swaps its content.
     */
    public final void showLoading() {
        LoadingWidget loadingWidget = new LoadingWidget(activity);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT
        );
        layoutParams.gravity = Gravity.CENTER;
        contentContainer.removeAllViews();
        contentContainer.addView(loadingWidget, layoutParams);
        if (contentContainer.getVisibility() != View.VISIBLE)
            contentContainer.setVisibility(View.VISIBLE);
    }

    @Override
    public String getPageName() {
        return "收藏&历史";
    }

    /**
     * Any view that uses this activity as its click listener closes the screen.
     */
    @Override
    public void onClick(View v) {
        finish();
    }
}
