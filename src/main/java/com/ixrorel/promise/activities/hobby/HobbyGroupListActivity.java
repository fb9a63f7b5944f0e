/*
 * Shows a paged list of hobby groups for one child. The intent's type picks the followed-groups
 * request when it is 0 and the recommended-groups request otherwise, and childBean supplies the
 * child id. onDelayedInit shows a loading overlay and fetches the first page. Pull-to-refresh, the
 * adapter's load-more hook and a RESULT_OK from another screen call loadHobbies again. loadHobbies
 * keeps the paging position in cursor and sends it with the child id as request headers; its
 * callback fills the adapter and hides the overlay container on success. On failure with no rows,
 * the container shows an empty-state widget or a network-error widget whose retry reloads from the
 * first page.
 */
package com.ixrorel.promise.activities.hobby;

import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import app.rx.ItemCounter;

import app.binding.EmptyContentLayouts;
import app.binding.NetworkDisableLayouts;
import app.dimen.DensityUtils;
import app.dimen.NetworkUtils;
import app.group.request.GroupFollowListByChildRequest;
import app.group.request.RecommendGroupListRequest;
import app.hobby.HobbyGroupAdapter;
import app.http2.DialogCallback;
import app.http2.HttpTool;
import app.params.BaseRequest;
import app.recycler.EdgeSpacingDecoration;
import app.response.ResponseDataBean;

import com.ixrorel.basic.recycler.LinearLayoutManager;
import com.ixrorel.basic.refresh.RefreshLayout;
import com.ixrorel.promise.R;
import com.ixrorel.promise.beans.hobby.HobbyBean;
import com.ixrorel.promise.library.BaseActivity;
import com.ixrorel.promise.library.bean.ChildDetailBean;
import com.ixrorel.promise.library.widgets.TopNavigationWidgets;
import com.ixrorel.promise.view.AutoClearAnimationFrameLayout;
import com.ixrorel.promise.widgets.EmptyContentWidget;
import com.ixrorel.promise.widgets.LoadingWidget;
import com.ixrorel.promise.widgets.NetworkDisableWidget;

import androidx.annotation.Nullable;

import ui.scroll.OffsetController;

/**
 * @用途 type 0 兴趣组 1 推荐兴趣组
 */
public class HobbyGroupListActivity extends BaseActivity {

    /**
     * Request code checked in onActivityResult; results other than RESULT_OK are ignored before it
     * is looked at.
     */
    public static final int REQUEST_REFRESH = 2;

    public TopNavigationWidgets topNavigation;
    public AutoClearAnimationFrameLayout containerLayout;
    public RecyclerView recyclerView;
    public RefreshLayout refreshLayout;
    public HobbyGroupAdapter adapter;

    public int type;// 0 兴趣组 1 推荐兴趣组
    /**
     * Source of the child id header and of the per-child title; both initData and loadHobbies call
     * methods on it.
     */
    public ChildDetailBean childBean;

    @Override
    public int getLayoutId() {
        return R.layout.activity_collection_history;
    }


    @Override
    public void initViews() {
        containerLayout = findViewById(R.id.container);
        recyclerView = findViewById(R.id.recycler_view);
        topNavigation = findViewById(R.id.top_toolbar);
        refreshLayout = findViewById(R.id.refresh);
    }

    @Override
    public boolean shouldInitData() {
        // A missing type extra defaults to 0, which selects the followed-groups request in
        // loadHobbies.
        type = getIntent().getIntExtra("type", 0);
        childBean = getIntent().getParcelableExtra("childBean");
        // Reports whether the intent carried a childBean, which later setup and every request
        // dereference.
        return childBean != null;
    }

    @Override
    public void initData() {
        // 设置下拉刷新
        OffsetController headerView = findViewById(R.id.refresh_header_view);
        // Hands the pull-down header and the list to the refresh layout; the callback's onStart
        // later switches its refreshing state off.
        refreshLayout.setViewHolder(headerView);
        refreshLayout.setRecyclerView(recyclerView);

        if (type == 0) {
            // When ItemCounter.count() exceeds 1 the generic title is used; at 1 or below the
            // title is prefixed with the child's name.
            topNavigation.setTitle(ItemCounter.count() > 1 ? "兴趣组" : (childBean.getName() + "的兴趣组"));
        } else {
            topNavigation.setTitle("推荐兴趣组");
        }
        adapter = new HobbyGroupAdapter();
        recyclerView.setAdapter(adapter);
        // The dp values are converted to pixels for the current screen density, so the spacing
        // scales with the device.
        recyclerView.addItemDecoration(new EdgeSpacingDecoration(
                1,
                DensityUtils.dpToPxInt(activity, 10),
                DensityUtils.dpToPxInt(activity, 20)
        ));
        recyclerView.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.VERTICAL, false));
    }

    @Override
    public void onDelayedInit() {
        // The loading widget fills the container until onSuccess hides the container or onFailure
        // swaps in another widget.
        showLoadingView();
        loadHobbies(true);
    }

    @Override
    public void initListeners() {
        // These calls need the adapter created in initData, so they rely on initData having run
        // first. Load-more continues from the stored cursor.
        adapter.setLoadMoreListener(this::loadMore);
        adapter.setOnItemClickListener(recyclerView, this::openDetail);

        refreshLayout.setOnRefreshListener(this::refresh);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results leave the list untouched; any RESULT_OK reloads from the
        // first page, whatever the request code.
        if (resultCode != RESULT_OK) {
            return;
        }
        loadHobbies(true);

        if (requestCode == REQUEST_REFRESH) {
            loadHobbies(true);
        }
    }

    /**
     * Paging position taken from the last onSuccess, even one with a null list. It is reset to 0
     * for a first-page load and sent as the cursor header.
     */
    public long cursor = 0;

    @Override
    public String getPageTitle() {
        return "宝贝的兴趣组列表";
    }

    /**
     * With firstPage true the load restarts from cursor 0 and the callback is built with true.
     * With false it continues from the stored cursor: after a response with cursor 20, the next
     * load-more sends "20".
     */
    public final void loadHobbies(boolean firstPage) {
        BaseRequest request;
        if (type == 0) {
            request = new GroupFollowListByChildRequest(isVisible());
        } else {
            request = new RecommendGroupListRequest(isVisible());
        }

        if (firstPage) {
            cursor = 0;
        }
        // The child id and the cursor are sent as request headers, not as body parameters.
        request.addHeader("childId", childBean.getChildId());
        request.addHeader("cursor", String.valueOf(cursor));

        // The subscription is added to the inherited disposables collection.
        disposables.add(HttpTool.requestWithCallback(request, new DialogCallback<ResponseDataBean<HobbyBean>>(firstPage) {


            @Override
            public void onStart(int taskId) {
                // When the callback's isCancelable() is true, the old rows are cleared as soon as
                // the request starts. The refresh spinner is also switched off at this point
                // instead of when the response arrives.
                if (isCancelable()) {
                    adapter.clearItems();
                }
                refreshLayout.setRefreshing(false);
            }

            @Override
            public void onFailure(int code, String msg) {
                // Resets the adapter's no-more flag and redraws. If rows are already on screen,
                // the error leaves them in place and shows no overlay.
                adapter.setNoMore(false);
                adapter.notifyDataSetChanged();
                if (adapter.getDataCount() != 0) {
                    return;
                }

                // With no rows, a 404 or a network type other than 0 shows msg as an empty state.
                // Only network type 0 combined with any other code shows the retryable
                // network-error widget.
                if (code == 404 || NetworkUtils.getNetworkType(activity) != 0) {
                    showEmptyView(msg);
                    return;
                }
                showNetworkErrorView(v -> retryLoad(v));

            }

            @Override
            public void onSuccess(ResponseDataBean<HobbyBean> response) {
                // The cursor is stored before the list check, so a response with a null list still
                // moves the paging position.
                cursor = response.getCursor();
                if (response.getList() == null) {
                    // A null list is routed into onFailure with code -1000, which is not 404, so
                    // with no rows the widget chosen depends only on the network type.
                    onFailure(-1000, "类别内容为空");
                    return;
                }
                if (isCancelable()) {
                    adapter.clearItems();
                }
                adapter.setNoMore(response.isHasMore());
                adapter.addAllItems(response.getList());
                adapter.notifyDataSetChanged();
                // Hides the overlay container so the list shows; a successful response with an
                // empty list also takes this path.
                containerLayout.setVisibility(View.GONE);
            }

            // The clicked view is ignored, and the load restarts from the first page.
            private void retryLoad(View view) {
                loadHobbies(true);
            }


        }));

    }

    private void loadMore() {
        loadHobbies(false);
    }

    private void refresh() {
        loadHobbies(true);
    }

    private void openDetail(int position, View view, int viewType) {
        Intent intent = new Intent(activity, HobbyDetailActivity.class);
        intent.putExtra("interest", adapter.getItem(viewType));
        startActivity(intent);
    }

    /**
     * Each show method clears the container and adds one centered wrap-content widget, so only the
     * newest overlay is shown. It also makes the container visible again if an earlier success hid
     * it.
     */
    public final void showEmptyView(String msg) {
        EmptyContentWidget widget = new EmptyContentWidget(activity);
        FrameLayout.LayoutParams params = EmptyContentLayouts.layoutEmptyContent(widget, msg, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;

        containerLayout.removeAllViews();
        containerLayout.addView(widget, params);

        if (containerLayout.getVisibility() != View.VISIBLE) containerLayout.setVisibility(View.VISIBLE);
    }

    /**
     * The listener goes to the widget's layout helper; in loadHobbies it is the retry that reloads
     * the first page.
     */
    public final void showNetworkErrorView(View.OnClickListener onClickListener) {
        NetworkDisableWidget widget = new NetworkDisableWidget(activity);
        FrameLayout.LayoutParams params = NetworkDisableLayouts.layoutNetworkDisable(widget, onClickListener, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;

        containerLayout.removeAllViews();
        containerLayout.addView(widget, params);

        if (containerLayout.getVisibility() != View.VISIBLE) containerLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Uses plain layout params because the loading widget takes no message or listener.
     */
    public final void showLoadingView() {
        LoadingWidget widget = new LoadingWidget(activity);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;

        containerLayout.removeAllViews();
        containerLayout.addView(widget, params);

        if (containerLayout.getVisibility() != View.VISIBLE) containerLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        // Any click dispatched to this activity closes it.
        finish();
    }
}
