/*
 * Shows one task's ranking list, page by page, in one of three rankings chosen by the type
 * argument. loadData reads the child, task, leading item and type, bindEvents builds the adapter
 * from them, and loadRanking fetches a page with the shared cursor, either from the start or
 * continuing. When both a child and a leading item are given, that item is pinned, selected, at
 * the top of a fresh list. Failures on an empty list show an empty message, or a network error
 * with retry, in emptyContainer.
 */
package app.fragments;

import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.ixrorel.basic.recycler.LinearLayoutManager;
import com.ixrorel.promise.R;
import com.ixrorel.promise.activities.ChildDynamicActivity;
import com.ixrorel.promise.beans.task.TaskBean;
import com.ixrorel.promise.beans.task.TaskRankingChildBean;
import app.fragment.BaseFragment;
import com.ixrorel.promise.library.bean.ChildDetailBean;
import com.ixrorel.promise.view.AutoClearAnimationFrameLayout;
import com.ixrorel.promise.widgets.EmptyContentWidget;
import com.ixrorel.promise.widgets.LoadingWidget;
import com.ixrorel.promise.widgets.NetworkDisableWidget;

import app.dimen.NetworkUtils;

import api.request.AttendDayRankRequest;
import api.request.AttendanceRankRequest;
import api.request.ScoreRankRequest;

import app.ranking.TaskRankingAdapter;

import app.http2.DialogCallback;
import app.http2.HttpTool;

import app.params.BaseRequest;

import app.response.ResponseDataBean;

import app.binding.EmptyContentLayouts;
import app.binding.NetworkDisableLayouts;

/**
 * 任务排行榜
 */
public class TaskRankingFragment extends BaseFragment {

    public int rankingType;
    public TaskRankingAdapter adapter;
    public ChildDetailBean childBean;
    public TaskBean taskBean;
    /**
     * When given together with childBean it is placed at the top of the list; otherwise it is
     * unused.
     */
    public TaskRankingChildBean firstBean;

    public RecyclerView recyclerView;
    public AutoClearAnimationFrameLayout emptyContainer;

    // 加载排行榜的游标
    public long cursor;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_task_ranking_item;
    }

    @Override
    public void loadData() {
        // taskBean must be present, since loadRanking reads its task id without a null check;
        // rankingType defaults to 0 without arguments.
        if (getArguments() != null) {
            childBean = getArguments().getParcelable("childBean");
            taskBean = getArguments().getParcelable("taskBean");
            firstBean = getArguments().getParcelable("firstBean");
            rankingType = getArguments().getInt("type");
        }
    }

    @Override
    public void onLoadResult(boolean isSuccessful) {
        showLoadingWidget();
        loadRanking(true);
    }

    @Override
    public void prepareView(@androidx.annotation.NonNull View contentView) {
        recyclerView = contentView.findViewById(R.id.recycler_view);
        emptyContainer = contentView.findViewById(R.id.empty_container);
    }

    @Override
    public void bindEvents(@androidx.annotation.NonNull View contentView) {
        // loadData must have run first, as the adapter's type and pinned-row flag come from the
        // argument fields.
        adapter = new TaskRankingAdapter(rankingType, childBean != null && firstBean != null);

        // 初始化列表
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(context, RecyclerView.VERTICAL, false));

    }

    @Override
    public void bindData(@androidx.annotation.NonNull View contentView) {
        adapter.setOnItemClickListener(recyclerView, this::onItemChildClick);
        // 加载下一页
        adapter.setLoadMoreListener(this::loadNextPage);
    }

    /**
     * 列表点击
     */
    private void onItemChildClick(int parentPosition, View view, int position) {
        // Only rows carrying a child response open ChildDynamicActivity; the others ignore the
        // click.
        if (adapter.getItem(position).getChildResponse() != null) {
            // 条目点击
            Intent intent = new Intent(context, ChildDynamicActivity.class);
            intent.putExtra("bean", adapter.getItem(position).getChildResponse());
            startActivity(intent);
        }
    }

    /**
     * 加载下一页内容
     */
    private void loadNextPage() {
        loadRanking(false);
    }

    /**
     * 加载排行榜数据
     *
     * @param isCancelable 是否强制刷新
     */
    public final void loadRanking(boolean isCancelable) {
        // 排行榜数据
        BaseRequest request;
        // Type 0 requests scores, 1 attendance days, and any other value attendance; each request
        // is built with the current isVisible() value.
        switch (rankingType) {
            case 0:
                request = new ScoreRankRequest(isVisible());
                break;
            case 1:
                request = new AttendDayRankRequest(isVisible());
                break;
            default:
                request = new AttendanceRankRequest(isVisible());
        }
        // A true flag resets the cursor to 0 and is also passed to DialogCallback, whose
        // isCancelable() decides below whether items are cleared.
        if (isCancelable) {
            cursor = 0L;
        }
        // The child id is sent only when a child is given, while the task id and cursor are sent
        // on every request.
        if (childBean != null) {
            request.addHeader("childId", childBean.getChildId());
        }
        request.addHeader("taskId", taskBean.getTaskId());
        request.addHeader("cursor", String.valueOf(cursor));
        disposables.add(HttpTool.requestWithCallback(request, new DialogCallback<ResponseDataBean<TaskRankingChildBean>>(isCancelable) {
            @Override
            public void onStart(int disposable) {
                if (isCancelable()) {
                    adapter.clearItems();
                }
            }

            @Override
            public void onSuccess(ResponseDataBean<TaskRankingChildBean> data) {
                // The cursor is stored on each success so loadNextPage continues after this page.
                cursor = data.getCursor();
                if (isCancelable()) {
                    adapter.clearItems();
                }
                // On a fresh list the pinned row goes in first, so with a page of ten rows the
                // list holds eleven, the pinned one at index 0.
                if (adapter.getDataCount() == 0 && childBean != null && firstBean != null) {
                    firstBean.setChildResponse(childBean);
                    firstBean.setSelected(true);
                    adapter.insertItem(0, firstBean);
                }
                adapter.setNoMore(data.isHasMore());
                adapter.addAllItems(data.getList());
                adapter.notifyDataSetChanged();

                // Any success hides the overlay, including the loading widget shown by
                // onLoadResult.
                emptyContainer.setVisibility(View.GONE);
            }

            @Override
            public void onFailure(int code, String message) {
                adapter.setNoMore(false);
                adapter.notifyDataSetChanged();
                // With rows already shown, the failure leaves the list as it is and shows nothing
                // else.
                if (adapter.getDataCount() != 0) {
                    return;
                }

                // A 404, or getNetworkType not returning 0, shows the server message; otherwise
                // the network error widget is shown with a retry that reloads from the start.
                if (code == 404 || NetworkUtils.getNetworkType(context) != 0) {
                    showEmptyMessage(message);
                } else {
                    showNetworkError(view -> retry(view));
                }
            }

            @Override
            public void onProgress(int progress) {
            }

            private void retry(View view) {
                loadRanking(true);
            }
        }));
    }

    /**
     * 显示空内容提示
     */
    public final void showEmptyMessage(String message) {
        EmptyContentWidget widget = new EmptyContentWidget(context);
        // -2 is WRAP_CONTENT; the widget is centred horizontally and replaces whatever the
        // container held.
        FrameLayout.LayoutParams layoutParams = EmptyContentLayouts.layoutEmptyContent(widget, message, -2, -2);
        layoutParams.gravity = Gravity.CENTER_HORIZONTAL;

        emptyContainer.removeAllViews();
        emptyContainer.addView(widget, layoutParams);
        if (emptyContainer.getVisibility() != View.VISIBLE) {
            emptyContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 显示网络问题
     */
    public final void showNetworkError(View.OnClickListener listener) {
        NetworkDisableWidget widget = new NetworkDisableWidget(context);
        // The retry listener is handed with the widget to NetworkDisableLayouts, and the
        // container's previous content is replaced.
        FrameLayout.LayoutParams layoutParams = NetworkDisableLayouts.layoutNetworkDisable(widget, listener, -2, -2);
        layoutParams.gravity = Gravity.CENTER_HORIZONTAL;

        emptyContainer.removeAllViews();
        emptyContainer.addView(widget, layoutParams);
        if (emptyContainer.getVisibility() != View.VISIBLE) {
            emptyContainer.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Shown by onLoadResult before the first request; it is removed when a success hides the
     * container or when a failure on an empty list replaces it.
     */
    public final void showLoadingWidget() {
        LoadingWidget widget = new LoadingWidget(context);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(-2, -2);
        layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
        emptyContainer.removeAllViews();
        emptyContainer.addView(widget, layoutParams);
        if (emptyContainer.getVisibility() != View.VISIBLE) {
            emptyContainer.setVisibility(View.VISIBLE);
        }
    }

}
