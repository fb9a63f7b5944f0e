/*
 * Shows the current user's hobby groups as a paged, pull-to-refresh list with a create button.
 * `onDelayedInit` puts a loading widget in `stateContainer` and fetches the first page. `loadList`
 * sends the list request with a cursor that a refresh resets to 0 and each successful response
 * replaces. Its callback either fills the adapter or swaps in an empty or network-error widget.
 * Refresh, load-more, retry and an OK result from another screen all go through `loadList`. The
 * activity also listens on the user message bus for count changes, redraws the list on the main
 * thread and unregisters in `onDestroy`.
 */
package com.ixrorel.promise.activities.hobby;

import android.annotation.SuppressLint;
import android.app.ActivityOptions;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import app.hobby.HobbyGroupAdapter;
import app.recycler.EdgeSpacingDecoration;
import app.group.request.GroupFollowListByMemberRequest;
import app.http2.DialogCallback;
import app.http2.HttpTool;
import app.binding.EmptyContentLayouts;
import app.binding.NetworkDisableLayouts;
import listener.CountListener;
import ui.scroll.OffsetController;
import app.params.BaseRequest;
import app.response.ResponseDataBean;
import user.UserManager;
import app.dimen.DensityUtils;
import app.dimen.NetworkUtils;

import com.ixrorel.basic.recycler.LinearLayoutManager;
import com.ixrorel.basic.refresh.RefreshLayout;
import com.ixrorel.promise.R;
import com.ixrorel.promise.beans.hobby.HobbyBean;
import com.ixrorel.promise.library.BaseActivity;
import com.ixrorel.promise.manager.MessageManager;
import com.ixrorel.promise.view.AutoClearAnimationFrameLayout;
import com.ixrorel.promise.widgets.EmptyContentWidget;
import com.ixrorel.promise.widgets.LoadingWidget;
import com.ixrorel.promise.widgets.NetworkDisableWidget;

import androidx.annotation.Nullable;

public class HobbyListManageListActivity extends BaseActivity implements CountListener {

    /**
     * Request code for the create screen started from `btn_create`.
     */
    public final static int REQUEST_CREATE = 2;

    @Override
    public int getLayoutId() {
        return R.layout.activity_hobby_list_manage;
    }

    @Override
    public boolean shouldInitData() {
        return true;
    }

    @Override
    public String getPageTitle() {
        return "我的兴趣组列表";
    }

    private RefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private HobbyGroupAdapter adapter;
    private AutoClearAnimationFrameLayout stateContainer;

    /**
     * Paging position sent as the `"cursor"` header; 0 asks for the first page.
     */
    private long cursor;

    @Override
    public void initViews() {
        stateContainer = findViewById(R.id.layout_state_container);

        recyclerView = findViewById(R.id.recycler_view);
        refreshLayout = findViewById(R.id.refresh);
    }

    @Override
    public void initData() {
        OffsetController refreshController = findViewById(R.id.refresh_header_view);
        refreshLayout.setViewHolder(refreshController);
        refreshLayout.setRecyclerView(recyclerView);
        adapter = new HobbyGroupAdapter(true);
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(new EdgeSpacingDecoration(RecyclerView.VERTICAL,
                DensityUtils.dpToPxInt(activity, 10), DensityUtils.dpToPxInt(activity, 20)));
        recyclerView.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.VERTICAL, false));
    }

    @Override
    public void onDelayedInit() {
        showLoadingState();
        loadList(true);
    }

    @Override
    public void initListeners() {
        adapter.setLoadMoreListener(this::loadMore);
        adapter.setOnItemClickListener(recyclerView, this::onItemClick);
        MessageManager.getInstance().getUserBus().addListener(this);
        refreshLayout.setOnRefreshListener(this::refresh);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result other than OK leaves the list untouched; an OK result reloads from the first
        // page.
        if (resultCode != RESULT_OK) {
            return;
        }
        loadList(true);
        switch (requestCode) {
            case REQUEST_CREATE:
                loadList(true);
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View view) {
        // Only `btn_create` opens a screen; every other click, such as back, closes the activity.
        if (view.getId() == R.id.btn_create) {
            startActivityForResult(new Intent(activity, HobbyCreateActivity.class),
                    REQUEST_CREATE,
                    ActivityOptions.makeCustomAnimation(activity, R.anim.anim_alpha_in, R.anim.anim_alpha_out).toBundle());
            return;
        }
        finish();
    }

    @Override
    public void refreshCount(int newCount) {
        // The count value is not used. It only triggers an adapter redraw, moved to the main
        // thread first, and the subscription is tracked in `disposables`.
        disposables.add(io.reactivex.rxjava3.core.Observable.just(newCount)
                .observeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(this::onDataChanged));
    }

    @SuppressLint("NotifyDataSetChanged")
    private void onDataChanged(Integer integer) throws Throwable {
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        MessageManager.getInstance().getUserBus().removeListener(this);
    }

    /**
     * 刷新内容
     */
    private void refresh() {
        loadList(true);
    }

    /**
     * 加载更多
     */
    private void loadMore() {
        loadList(false);
    }

    /**
     * The detail screen is opened with `owner` set to true and not for a result, so returning from
     * it does not reload the list.
     */
    private void onItemClick(int type, View view, int position) {
        Intent intent = new Intent(activity, HobbyDetailActivity.class);
        intent.putExtra("interest", adapter.getItem(position));
        intent.putExtra("owner", true);
        startActivity(intent);
    }

    private void loadList(boolean isRefresh) {
        BaseRequest request = new GroupFollowListByMemberRequest(isVisible());
        // A refresh restarts from cursor 0, while load-more reuses the cursor saved by the last
        // successful response.
        if (isRefresh) {
            cursor = 0;
        }
        // `childId` is sent only while a current child is selected.
        if (UserManager.getInstance().getCurrentChild() != null) {
            request.addHeader("childId", UserManager.getInstance().getCurrentChild().getChildId());
        }
        request.addHeader("cursor", String.valueOf(cursor));
        // `isRefresh` is handed to `DialogCallback`, and the callbacks below clear the adapter
        // when `isCancelable()` is true.
        disposables.add(HttpTool.requestWithCallback(request, new DialogCallback<ResponseDataBean<HobbyBean>>(isRefresh) {
            @Override
            public void onStart(int tag) {
                if (isCancelable()) {
                    adapter.clearItems();
                }
                // Stops the pull-to-refresh indicator as soon as the request starts.
                refreshLayout.setRefreshing(false);
            }

            @Override
            public void onFailure(int code, String error) {
                // On failure the existing items stay. A placeholder appears only when the list is
                // empty: a network-error widget with retry when the code is not 404 and the
                // network type is 0, otherwise the empty widget with the error text. For example,
                // 500 with no network shows retry, and 404 shows empty.
                adapter.setNoMore(false);
                adapter.notifyDataSetChanged();
                if (adapter.getDataCount() != 0) {
                    return;
                }
                if (code != 404 && NetworkUtils.getNetworkType(activity) == 0) {
                    showNetworkErrorState(this::onRetryClick);
                    return;
                }
                showEmptyState(error);
            }

            @SuppressLint("NotifyDataSetChanged")
            @Override
            public void onSuccess(ResponseDataBean<HobbyBean> responseDataBean) {
                // The cursor is saved before the list is checked. A null list goes through
                // `onFailure(-1000, …)`, which on an empty list shows the empty widget, or the
                // network widget when the network type is 0.
                cursor = responseDataBean.getCursor();
                if (responseDataBean.getList() == null) {
                    onFailure(-1000, "类别内容为空");
                    return;
                }
                if (isCancelable()) {
                    adapter.clearItems();
                }
                adapter.setNoMore(responseDataBean.isHasMore());
                adapter.addAllItems(responseDataBean.getList());
                adapter.notifyDataSetChanged();
                // Hiding `stateContainer` reveals the list once a page has loaded.
                stateContainer.setVisibility(View.GONE);
            }

            private void onRetryClick(View view) {
                loadList(true);
            }
        }));
    }

    // 显示内容为空
    private void showEmptyState(String content) {
        EmptyContentWidget emptyContentWidget = new EmptyContentWidget(activity);
        FrameLayout.LayoutParams layoutParams = EmptyContentLayouts.layoutEmptyContent(emptyContentWidget,
                content,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER;
        // Each state helper removes the previous widget first, so the container holds only one
        // centered loading, empty or error widget at a time.
        stateContainer.removeAllViews();
        stateContainer.addView(emptyContentWidget, layoutParams);
        if (stateContainer.getVisibility() != View.VISIBLE) {
            stateContainer.setVisibility(View.VISIBLE);
        }
    }

    // 显示网络错误
    private void showNetworkErrorState(View.OnClickListener onClickListener) {
        NetworkDisableWidget networkDisableWidget = new NetworkDisableWidget(activity);
        FrameLayout.LayoutParams layoutParams = NetworkDisableLayouts.layoutNetworkDisable(networkDisableWidget,
                onClickListener,
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER;
        stateContainer.removeAllViews();
        stateContainer.addView(networkDisableWidget, layoutParams);
        if (stateContainer.getVisibility() != View.VISIBLE) {
            stateContainer.setVisibility(View.VISIBLE);
        }
    }

    // 加载中
    private void showLoadingState() {
        LoadingWidget loadingWidget = new LoadingWidget(activity);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER;
        stateContainer.removeAllViews();
        stateContainer.addView(loadingWidget, layoutParams);
        if (stateContainer.getVisibility() != View.VISIBLE) {
            stateContainer.setVisibility(View.VISIBLE);
        }
    }
}
