/*
 * One category page of the task market, shown as a 3-column grid. Arguments carry the page order,
 * the category id and a task list, and that list goes into every TaskListRequest. Lifecycle:
 * onAttach takes the host as TaskDataSource; loadData creates the adapter, which bindEvents and
 * bindData then use; onLoadResult(true) starts the first load. Pages of 18 are fetched by cursor.
 * Tapping an item toggles its selection and reports it to the host under pageOrder, and loadTasks
 * copies the host's selection back onto the items.
 */
package app.task.market;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import task.TaskDataSource;

import app.adapter.TaskMarketAdapter;
import app.binding.EmptyContentLayouts;
import app.binding.NetworkDisableLayouts;
import app.dimen.DensityUtils;
import app.dimen.NetworkUtils;
import app.fragment.BaseFragment;
import app.http2.DialogCallback;
import app.http2.HttpTool;
import app.http2.SchedulerTransformer;
import app.params.BaseRequest;
import app.recycler.GridOffsetDecoration;
import app.recycler.GridSpacingDecoration;
import app.response.ResponseDataBean;
import toast.ToastUtil;
import app.view.RecyclerViewHelper;
import api.request.TaskListRequest;
import ui.scroll.OffsetController;

import com.ixrorel.basic.recycler.GridLayoutManager;
import com.ixrorel.basic.refresh.RefreshLayout;
import com.ixrorel.promise.R;
import com.ixrorel.promise.beans.task.DefaultTaskBean;
import com.ixrorel.promise.widgets.EmptyContentWidget;
import com.ixrorel.promise.widgets.LoadingWidget;
import com.ixrorel.promise.widgets.NetworkDisableWidget;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import io.reactivex.rxjava3.core.Observable;

import java.util.ArrayList;
import java.util.List;

/**
 * 任务市场
 */

public class TaskMarketFragment extends BaseFragment {

    /**
     * Null when the host is not a TaskDataSource or after onDetach; selection changes are then not
     * reported, and loadTasks does nothing.
     */
    public TaskDataSource listener;

    public RefreshLayout refreshLayout;
    public FrameLayout emptyContainer;
    public RecyclerView recyclerView;

    public int categoryId;
    public TaskMarketAdapter adapter;
    /**
     * Paging position sent with each request: 0 on refresh, otherwise the value returned by the
     * previous response.
     */
    public long cursor;
    public int pageOrder;
    public List<DefaultTaskBean> taskList;

    public TaskMarketFragment() {
    }

    /**
     * These argument keys must match the ones onCreate reads back.
     */
    public static TaskMarketFragment newInstance(int page, int categoryId, ArrayList<DefaultTaskBean> list) {
        TaskMarketFragment fragment = new TaskMarketFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("page_order", page);
        bundle.putInt("id", categoryId);
        bundle.putParcelableArrayList("task_array", list);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        if (context instanceof TaskDataSource) {
            listener = (TaskDataSource) context;
        }
        super.onAttach(context);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            categoryId = getArguments().getInt("id");
            pageOrder = getArguments().getInt("page_order");
            taskList = getArguments().getParcelableArrayList("task_array");
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_task_market;
    }

    @Override
    public void prepareView(@NonNull View rootView) {
        refreshLayout = rootView.findViewById(R.id.layout_refresh);
        recyclerView = rootView.findViewById(R.id.recycler_view);
        emptyContainer = rootView.findViewById(R.id.layout_empty_container);
    }

    @Override
    public void bindEvents(@NonNull View rootView) {

        OffsetController refreshHeaderView = rootView.findViewById(R.id.refresh_header_view);
        refreshLayout.setViewHolder(refreshHeaderView);

        refreshLayout.setRecyclerView(recyclerView);

        // 3 dp converted to pixels for the offset between grid cells.
        int gridSpace = DensityUtils.dpToPxInt(context, 3);

        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 3);
        layoutManager.setSpanSizeLookup(new androidx.recyclerview.widget.GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // The position just after the last data item is the footer and takes
                // layoutManager.getSpanCount() spans. Every data item takes one of the 3 columns.
                return position == adapter.getDataCount() ? layoutManager.getSpanCount() : 1;
            }
        });
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new GridOffsetDecoration(1, 3, gridSpace));
        recyclerView.addItemDecoration(new GridSpacingDecoration(1, 3, DensityUtils.dpToPxInt(context, 12), 0));
        recyclerView.setAdapter(adapter);
        refreshLayout.setCanRefresh(false);
        RecyclerViewHelper.setup(recyclerView);
    }

    /**
     * The loading view goes up after the request starts. onSuccess hides it, and a failed refresh
     * replaces it with the empty or error view.
     */
    @Override
    public void onLoadResult(boolean isLoadSuccess) {
        if (isLoadSuccess) {
            loadPage(true);
            showLoadingView();
        }
    }

    @Override
    public void bindData(@NonNull View rootView) {

        refreshLayout.setOnRefreshListener(this::refreshFirstPage);

        adapter.setLoadMoreListener(this::loadNextPage);

        adapter.setOnItemClickListener(recyclerView, this::onItemClick);
    }

    @Override
    public void onDetach() {
        listener = null;
        super.onDetach();
    }

    @Override
    public void loadData() {
        adapter = new TaskMarketAdapter(getActivity());
    }

    private void onItemClick(int type, View childView, int position) {
        DefaultTaskBean bean = adapter.getItem(position);
        // Null or disabled items ignore taps.
        if (bean == null || bean.isDisabled()) {
            return;
        }
        if (bean.isSelected()) {
            bean.setSelected(false);
            if (listener != null) {
                listener.removeTaskAt(pageOrder, bean);
            }
        } else {
            bean.setSelected(true);
            if (listener != null) {
                listener.addTaskAt(pageOrder, bean);
            }
        }
        // Passes true as a payload, as refreshChangedItems does, so only the changed item is
        // rebound.
        adapter.notifyItemChanged(position, true);
    }

    private void refreshFirstPage() {
        loadPage(true);
    }

    private void loadNextPage() {
        loadPage(false);
    }

    /**
     * getTasks is called right here, on the caller's thread, because just takes a ready value;
     * only the emission is scheduled. The result is matched against the adapter items on the main
     * thread.
     */
    public void loadTasks() {
        if (listener == null) {
            return;
        }
        disposables.add(
                ((Observable<List<DefaultTaskBean>>) SchedulerTransformer.subscribeOnBackground(
                        Observable.just(
                                listener.getTasks()
                        )
                )).observeOn(AndroidSchedulers.mainThread())
                        .map((this::applySelection))
                        .subscribe(this::refreshChangedItems, Throwable::printStackTrace));
    }

    /**
     * Marks each adapter item selected exactly when the host's list contains it (by equals) and
     * returns the positions whose flag changed. Example: items A, B, C with only A selected and
     * list [B] gives A false, B true and the result [0, 1]. An empty adapter gives an empty list.
     */
    private List applySelection(List<DefaultTaskBean> list) throws Throwable {
        List<Integer> changedPositions = new ArrayList<>();
        if (adapter.getItems() == null || adapter.getItems().size() == 0) {
            return changedPositions;
        }
        for (int i = 0; i < adapter.getItems().size(); i++) {
            DefaultTaskBean bean = adapter.getItem(i);
            boolean isSelected = list.contains(bean);
            if (isSelected != bean.isSelected()) {
                bean.setSelected(isSelected);
                changedPositions.add(i);
            }
        }
        return changedPositions;
    }

    /**
     * Notifies only the changed positions; an empty list triggers no update.
     */
    private void refreshChangedItems(List idxList) throws Throwable {
        if (idxList.size() == 0) {
            return;
        }
        Boolean tag = Boolean.TRUE;
        for (Object o : idxList) {
            adapter.notifyItemChanged((int) o, tag);
        }
    }

    /**
     * A refresh resets the cursor to 0 and reloads from the start; otherwise the next page is
     * appended from the saved cursor.
     */
    public final void loadPage(boolean isRefresh) {
        // 初始化cursor
        if (isRefresh) {
            cursor = 0;
        }
        // 封装网络请求
        BaseRequest request = new TaskListRequest(true, taskList);
        // 18 items make 6 full rows of the 3-column grid.
        request.addParam("limit", "18");
        request.addParam("cursor", String.valueOf(cursor));
        request.addParam("categoryId", String.valueOf(categoryId));
        disposables.add(HttpTool.requestWithCallback(request, new DialogCallback<ResponseDataBean<DefaultTaskBean>>(isRefresh) {
            @Override
            public void onSuccess(ResponseDataBean<DefaultTaskBean> data) {
                cursor = data.getCursor();
                // Removes whatever loading, empty or error widget is still covering the list.
                if (emptyContainer.getVisibility() == View.VISIBLE) {
                    emptyContainer.setVisibility(View.GONE);
                    emptyContainer.removeAllViews();
                }
                // When isCancelable() is true, the items are cleared and the whole list is redrawn
                // with a layout animation; otherwise new items are appended with a range insert.
                // Example: 18 items already shown plus 18 new gives notifyItemRangeInserted(18,
                // 18).
                if (isCancelable()) {
                    adapter.clearItems();
                    adapter.notifyDataSetChanged();
                }
                int count = adapter.getDataCount();
                if (data.getList() != null) {
                    adapter.addAllItems(data.getList());
                    if (isCancelable()) {
                        adapter.notifyDataSetChanged();
                        recyclerView.scheduleLayoutAnimation();
                    } else {
                        adapter.notifyItemRangeInserted(count, data.getList().size());
                    }
                }
                adapter.updateNoMore(data.isHasMore(), true);
                // More than 3 items means more than one row of the grid.
                if (adapter.getDataCount() > 3) {
                    adapter.setLoading(true);
                }
            }

            @Override
            public void onFailure(int httpCode, String message) {
                // setNoMore(false) is applied on every failure. When isCancelable() is true, the
                // items are cleared and the overlay shows the empty view for a 404 or when
                // getNetworkType is above 1, and the error view with retry otherwise. Other
                // failures keep the current items and only show the message as a toast.
                if (isCancelable()) {
                    adapter.clearItems();
                }
                adapter.setNoMore(false);
                adapter.notifyDataSetChanged();
                if (isCancelable()) {
                    if (httpCode == 404 || NetworkUtils.getNetworkType(TaskMarketFragment.this.context) > 1) {
                        showEmptyView();
                    } else {
                        showNetworkErrorView(this::onRetryClick);
                    }
                } else {
                    ToastUtil.show(TaskMarketFragment.this.context, message);
                }
            }

            // Retry repeats the first-page load and puts the loading view back up.
            private void onRetryClick(View view) {
                TaskMarketFragment.this.onLoadResult(true);
            }
        }));
    }

    /**
     * Each show method replaces the container's content with one centered widget sized
     * WRAP_CONTENT (-2), then makes the container visible.
     */
    public final void showEmptyView() {
        EmptyContentWidget emptyView = new EmptyContentWidget(context);
        FrameLayout.LayoutParams layoutParams = EmptyContentLayouts.layoutEmptyContent(emptyView, "没内容哦", -2, -2);
        layoutParams.gravity = Gravity.CENTER;
        emptyContainer.removeAllViews();
        emptyContainer.addView(emptyView, layoutParams);
        if (emptyContainer.getVisibility() != View.VISIBLE) {
            emptyContainer.setVisibility(View.VISIBLE);
        }
    }

    public final void showLoadingView() {
        LoadingWidget loadingWidget = new LoadingWidget(context);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(-2, -2);
        layoutParams.gravity = Gravity.CENTER;
        emptyContainer.removeAllViews();
        emptyContainer.addView(loadingWidget, layoutParams);
        if (emptyContainer.getVisibility() != View.VISIBLE) {
            emptyContainer.setVisibility(View.VISIBLE);
        }
    }

    public final void showNetworkErrorView(View.OnClickListener listener) {
        NetworkDisableWidget errorWidget = new NetworkDisableWidget(context);
        FrameLayout.LayoutParams layoutParams = NetworkDisableLayouts.layoutNetworkDisable(errorWidget, listener, -2, -2);
        layoutParams.gravity = Gravity.CENTER;
        emptyContainer.removeAllViews();
        emptyContainer.addView(errorWidget, layoutParams);
        if (emptyContainer.getVisibility() != View.VISIBLE) {
            emptyContainer.setVisibility(View.VISIBLE);
        }
    }
}
