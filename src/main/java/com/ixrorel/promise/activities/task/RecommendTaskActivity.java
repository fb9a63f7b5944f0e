/*
 * Shows a paged list of recommended tasks. Pages are fetched by cursor, with pull-to-refresh
 * reloading from the first page and load-more fetching the next one. Tapping an item opens
 * TaskDetailActivity for that task. emptyContainer holds one overlay at a time: the loading, empty
 * or network-error widget. onStart of each request clears the overlay, and failures may put a new
 * one in place.
 */
package com.ixrorel.promise.activities.task;

import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import app.binding.EmptyContentLayouts;
import app.binding.NetworkDisableLayouts;
import app.dimen.DensityUtils;
import app.group.request.TaskRecommendListRequest;
import app.params.BaseRequest;
import app.recycler.EdgeSpacingDecoration;
import app.recycler.StartSpacingDecoration;
import app.response.ResponseDataBean;
import app.task.adapter.SearchTaskWrapperAdapter;

import com.ixrorel.basic.recycler.LinearLayoutManager;
import com.ixrorel.promise.R;
import com.ixrorel.promise.library.BaseActivity;
import com.ixrorel.promise.widgets.EmptyContentWidget;
import com.ixrorel.promise.widgets.LoadingWidget;
import com.ixrorel.promise.widgets.NetworkDisableWidget;
import com.google.android.material.appbar.PullLayout;

import app.task.SearchTaskBean;

import app.http2.DialogCallback;
import app.http2.HttpTool;

import user.UserManager;

public class RecommendTaskActivity extends BaseActivity {

    public RecyclerView recyclerView;
    public FrameLayout emptyContainer;
    public PullLayout refreshLayout;

    /**
     * Paging position taken from the last successful response. It is reset to 0 on reload and sent
     * as the "cursor" parameter.
     */
    public long cursor;

    public SearchTaskWrapperAdapter adapter;

    @Override
    public int getLayoutId() {
        return R.layout.activity_recommend_task;
    }

    @Override
    public void initViews() {
        refreshLayout = findViewById(R.id.refresh);
        recyclerView = findViewById(R.id.recycler);
        emptyContainer = findViewById(R.id.layout_empty_container);
    }

    @Override
    public boolean shouldInitData() {
        return true;
    }

    @Override
    public void initData() {
        // The pull header's normal height is set to 1dp.
        refreshLayout.setNormalHeadHeight(DensityUtils.dpToPxInt(activity, 1));
        adapter = new SearchTaskWrapperAdapter(this);

        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Adds 10dp spacing at both list edges and a further 10dp start spacing, converted to
        // pixels for the current density.
        recyclerView.addItemDecoration(new EdgeSpacingDecoration(RecyclerView.VERTICAL,
                DensityUtils.dpToPxInt(activity, 10), DensityUtils.dpToPxInt(activity, 10)));
        recyclerView.addItemDecoration(new StartSpacingDecoration(RecyclerView.VERTICAL,
                DensityUtils.dpToPxInt(activity, 10)));
    }

    @Override
    public void onDelayedInit() {
        loadTasks(true);
    }

    @Override
    public void initListeners() {
        // Pull-to-refresh restarts from cursor 0, while load-more continues from the stored
        // cursor.
        refreshLayout.setOnRefreshCallback(this::refreshTasks);
        adapter.setLoadMoreListener(this::loadMoreTasks);
        adapter.setOnItemClickListener(recyclerView, this::onItemClick);
    }

    @Override
    public String getPageName() {
        return "推荐任务";
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_back) {
            finish();
        }
    }

    private void onItemClick(int type, View itemView, int position) {
        Intent intent = new Intent(activity, TaskDetailActivity.class);
        intent.putExtra("position", position);
        // Passes the clicked item's task as "task_bean" and the current child as "child_bean" when
        // one exists. TaskDetailActivity's shouldInitData returns false without "task_bean".
        intent.putExtra("task_bean", adapter.getItem(position).getTask());
        if (UserManager.getInstance().getCurrentChild() != null) {
            intent.putExtra("child_bean", UserManager.getInstance().getCurrentChild());
        }
        startActivity(intent);
    }

    private void refreshTasks() {
        loadTasks(true);
    }

    private void loadMoreTasks() {
        loadTasks(false);
    }

    /**
     * 载入数据
     *
     * @param reload 重新载入
     */
    public final void loadTasks(boolean reload) {
        // Reload resets the cursor and both paging flags. The loading overlay appears only when
        // the list is empty, so a pull-refresh over existing items leaves them visible.
        if (reload) {
            cursor = 0L;
            adapter.setNoMore(false);
            adapter.setLoading(false);
            if (adapter.getDataCount() == 0) {
                showLoading();
            }
        }
        BaseRequest baseRequest = new TaskRecommendListRequest(isVisible());
        baseRequest.addParam("cursor", String.valueOf(cursor));
        // The callback is built with the reload flag, and the handlers below branch on
        // isCancelable(). When it is true, success replaces the list instead of appending to it,
        // and failure may show an overlay.
        disposables.add(HttpTool.requestWithCallback(baseRequest, new DialogCallback<ResponseDataBean<SearchTaskBean>>(reload) {
            @Override
            public void onStart(int requestResultCode) {
                // Any overlay, including the loading widget shown above, is hidden and emptied as
                // soon as the request starts.
                if (emptyContainer.getVisibility() == View.VISIBLE) {
                    emptyContainer.setVisibility(View.GONE);
                    emptyContainer.removeAllViews();
                }
                if (isCancelable()) {
                    refreshLayout.setRefresh(false);
                }
            }

            @Override
            public void onSuccess(ResponseDataBean<SearchTaskBean> responseDataBean) {
                // The next cursor is stored before the adapter is updated, so a later
                // loadMoreTasks continues from this page.
                cursor = responseDataBean.getCursor();
                if (isCancelable()) {
                    adapter.clearItems();
                }
                adapter.addAllItems(responseDataBean.getList());
                adapter.setNoMore(responseDataBean.isHasMore());
                // This is true only when isHasMore is false and more than 8 items are loaded. A
                // final page leaving 12 items gives true; one leaving 5 gives false.
                adapter.setLoading(!responseDataBean.isHasMore() && adapter.getDataCount() > 8);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(int failureCode, String message) {
                // Paging flags are reset whatever the kind of load. After that, a failed load-more
                // returns with no overlay. A failed reload shows the network-error view for a
                // negative failureCode and the empty view otherwise.
                adapter.setLoading(adapter.getDataCount() > 8);
                adapter.setNoMore(false);
                adapter.notifyDataSetChanged();
                if (!isCancelable()) {
                    return;
                }
                if (failureCode < 0) {
                    showNetworkError(this::retry);
                } else {
                    showEmpty();
                }
            }

            // Retry always reloads from the first page.
            private void retry(View v) {
                loadTasks(true);
            }
        }));
    }

    /**
     * Each show method clears the container, adds one centered widget and makes the container
     * visible. A later show call replaces the earlier overlay.
     */
    public final void showEmpty() {
        EmptyContentWidget emptyContentWidget = new EmptyContentWidget(activity);
        FrameLayout.LayoutParams params = EmptyContentLayouts.layoutEmptyContent(emptyContentWidget, "未搜索到相关内容",
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;
        emptyContainer.removeAllViews();
        emptyContainer.addView(emptyContentWidget, params);
        if (emptyContainer.getVisibility() != View.VISIBLE) {
            emptyContainer.setVisibility(View.VISIBLE);
        }
    }

    public final void showLoading() {
        LoadingWidget loadingWidget = new LoadingWidget(activity);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT
                , FrameLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;
        emptyContainer.removeAllViews();
        emptyContainer.addView(loadingWidget, params);
        if (emptyContainer.getVisibility() != View.VISIBLE) {
            emptyContainer.setVisibility(View.VISIBLE);
        }
    }

    public final void showNetworkError(View.OnClickListener retryClickListener) {
        NetworkDisableWidget networkDisableWidget = new NetworkDisableWidget(activity);
        FrameLayout.LayoutParams params = NetworkDisableLayouts.layoutNetworkDisable(networkDisableWidget,
                retryClickListener, FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;
        emptyContainer.removeAllViews();
        emptyContainer.addView(networkDisableWidget, params);
        if (emptyContainer.getVisibility() != View.VISIBLE) {
            emptyContainer.setVisibility(View.VISIBLE);
        }
    }
}
