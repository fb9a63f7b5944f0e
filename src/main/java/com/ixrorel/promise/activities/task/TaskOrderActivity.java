/*
 * Shows a child's tasks in a drag-sortable list and saves their new order. initData wraps
 * selectedTasks in the adapter and attaches an ItemTouchHelper; the adapter's listener passes a
 * view holder to startItemDrag to start dragging. loadTasks fetches the tasks for the childId from
 * the "child" extra; a failure while the list is empty shows an empty widget inside the refresh
 * layout and enables pull to refresh for a retry. The save button runs submitTasks, which turns
 * the list order into weights, posts them and finishes with RESULT_OK on success.
 */
package com.ixrorel.promise.activities.task;

import android.app.Activity;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.ItemTouchHelper;

import app.rx.SchedulerTransformer;

import com.ixrorel.basic.recycler.LinearLayoutManager;
import com.ixrorel.basic.refresh.RefreshLayout;
import com.ixrorel.promise.R;
import com.ixrorel.promise.beans.task.DefaultTaskBean;
import com.ixrorel.promise.library.BaseActivity;
import com.ixrorel.promise.library.bean.ChildDetailBean;
import com.ixrorel.promise.library.view.SubmitButton;
import com.ixrorel.promise.widgets.EmptyContentWidget;
import com.ixrorel.promise.widgets.LoadingWidget;
import com.google.gson.GsonBuilder;

import app.request.PersonTaskSaveAllRequest;
import app.request.AllChildTasksRequest;

import app.recycler.StartSpacingDecoration;
import app.recycler.EdgeSpacingDecoration;

import app.adapter.TaskOrderAdapter;
import app.ui.drag.DragSortCallback;

import app.dimen.DensityUtils;

import app.response.ResponseDataBean;

import app.http2.ExecuteTransformer;
import app.http2.HttpTool;
import app.http2.ResponseCallback;

import app.params.BaseRequest;
import app.params.ResponseConsumer;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;

import io.reactivex.rxjava3.core.Observable;

import toast.ToastUtil;

import java.util.ArrayList;

public class TaskOrderActivity extends BaseActivity {

    public RefreshLayout refreshLayout;
    public LoadingWidget loadingWidget;
    /**
     * Created only on a failed load; null means no empty widget is in the layout.
     */
    public EmptyContentWidget emptyWidget;
    public SubmitButton submitButton;

    public RecyclerView recyclerView;
    public TaskOrderAdapter taskAdapter;

    public ChildDetailBean child;
    /**
     * Given to the adapter in initData and later serialised in list order by buildRequestBody.
     */
    public ArrayList<DefaultTaskBean> selectedTasks = new ArrayList<>();

    public ItemTouchHelper itemTouchHelper;

    @Override
    public String getPageName() {
        return "任务排序";
    }

    @Override
    public void initViews() {
        refreshLayout = findViewById(R.id.index_refresh_layout);
        loadingWidget = findViewById(R.id.widget_loading);
        submitButton = findViewById(R.id.btn_save);
        recyclerView = findViewById(R.id.recycler_view);
    }

    @Override
    public boolean shouldInitData() {
        // The child must be present: both loadTasks and buildRequestBody read its childId.
        child = getIntent().getParcelableExtra("child");
        return true;
    }

    @Override
    public void initData() {
        taskAdapter = new TaskOrderAdapter();
        taskAdapter.setItems(selectedTasks);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        recyclerView.addItemDecoration(new StartSpacingDecoration(
                RecyclerView.VERTICAL, DensityUtils.dpToPxInt(activity, 10)
        ));
        recyclerView.addItemDecoration(new EdgeSpacingDecoration(
                RecyclerView.VERTICAL
                , DensityUtils.dpToPxInt(activity, 40)
                , DensityUtils.dpToPxInt(activity, 10)
        ));
        recyclerView.setAdapter(taskAdapter);
        // DragSortCallback applies moves to the adapter; drags are started explicitly through
        // startItemDrag.
        itemTouchHelper = new ItemTouchHelper(new DragSortCallback(taskAdapter));
        itemTouchHelper.attachToRecyclerView(recyclerView);

        // Pull to refresh starts disabled; only a failure with an empty list turns it on, so
        // pulling then acts as a retry.
        refreshLayout.setCanRefresh(false);
        refreshLayout.setRecyclerView(recyclerView);
        refreshLayout.setViewHolder(findViewById(R.id.refresh_header_view));
        refreshLayout.getScrollHelper().attachAdapter(taskAdapter);
        refreshLayout.getScrollHelper().addListener(findViewById(R.id.list_tags));

    }

    @Override
    public void onDelayedInit() {
        loadTasks();
    }

    @Override
    public void initListeners() {
        refreshLayout.setOnRefreshListener(this::loadTasks);
        taskAdapter.setListener(this::startItemDrag);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_back) {
            finish();
        } else if (v.getId() == R.id.btn_save) {
            submitTasks();
        }
    }

    public final void loadTasks() {
        // Shows loading and hides any earlier empty widget before the request goes out.
        loadingWidget.setVisibility(View.VISIBLE);
        if (emptyWidget != null) {
            emptyWidget.setVisibility(View.INVISIBLE);
        }
        BaseRequest request = new AllChildTasksRequest(true);
        request.addHeader("childId", child.getChildId());
        disposables.add(HttpTool.requestWithCallback(request, new ResponseCallback<ResponseDataBean<DefaultTaskBean>>() {
            @Override
            public void onStart(int type) {
                loadingWidget.setVisibility(View.INVISIBLE);
                refreshLayout.setRefreshing(false);
            }

            @Override
            public void onSuccess(ResponseDataBean<DefaultTaskBean> bean) {
                // A null list leaves the adapter and the empty widget as they are.
                if (bean.getList() == null) {
                    return;
                }
                refreshLayout.setCanRefresh(false);
                taskAdapter.addAllItems(bean.getList());
                taskAdapter.notifyDataSetChanged();
                recyclerView.scheduleLayoutAnimation();
                // Once items exist the empty widget is removed and dropped, so a later failure
                // builds a fresh one.
                if (taskAdapter.getDataCount() > 0
                        && emptyWidget != null) {
                    refreshLayout.removeView(emptyWidget);
                    emptyWidget = null;
                }
            }

            @Override
            public void onProgress(int progress) {

            }

            @Override
            public void onFailure(int code, String msg) {
                ToastUtil.showToast(activity, msg);
                // When items are already shown a failure only toasts; the empty widget is reused
                // if present and added only when it is not yet a child, so retries never add it
                // twice.
                if (taskAdapter.getDataCount() == 0) {
                    refreshLayout.setCanRefresh(true);
                    if (emptyWidget == null) {
                        emptyWidget = new EmptyContentWidget(activity);
                    }
                    emptyWidget.setVisibility(View.VISIBLE);
                    emptyWidget.setText(msg);
                    if (refreshLayout.indexOfChild(emptyWidget) < 0) {
                        refreshLayout.addView(emptyWidget);
                    }
                }
            }
        }));

    }

    public final void submitTasks() {
        // The button's loading state is cleared in onStart and in the error handler below.
        submitButton.startLoading();

        // The body is built inside the stream by buildRequestBody, and results are observed on the
        // main thread because the callbacks touch views and finish the activity.
        disposables.add(ExecuteTransformer
                .executeRequest(SchedulerTransformer
                        .applyScheduler(Observable.just(selectedTasks))
                        .map(this::buildRequestBody)
                )
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ResponseConsumer<>(new ResponseCallback<Void>() {
                    @Override
                    public void onStart(int type) {
                        submitButton.stopLoading();
                    }

                    @Override
                    public void onSuccess(Void bean) {
                        setResult(Activity.RESULT_OK);
                        finish();
                    }

                    @Override
                    public void onProgress(int progress) {

                    }

                    @Override
                    public void onFailure(int code, String msg) {
                        ToastUtil.showToast(activity, msg);
                    }
                }), throwable -> {
                    ((Throwable) throwable).printStackTrace();
                    submitButton.stopLoading();
                    ToastUtil.showToast(activity, ((Throwable) throwable).getMessage());
                })
        );
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_task_order;
    }

    private PersonTaskSaveAllRequest buildRequestBody(ArrayList<DefaultTaskBean> data) throws  Throwable {
        // Weights count down from size + 1: with three tasks the first gets 4, the second 3 and
        // the third 2, so earlier positions always carry larger weights. The beans are changed in
        // place.
        int weight = data.size() + 1;
        for (int i = 0; i < data.size(); i++) {
            data.get(i).setWeight(weight--);
        }
        GsonBuilder gson = new GsonBuilder();
        // Only fields marked with Gson's @Expose are written into the "json" header.
        gson.excludeFieldsWithoutExposeAnnotation();
        PersonTaskSaveAllRequest request = new PersonTaskSaveAllRequest(true);
        request.addHeader("childId", child.getChildId());
        request.addHeader("json", gson.create().toJson(data));
        return request;

    }

    /**
     * Starts dragging the given row through the helper attached in initData.
     */
    private void startItemDrag(RecyclerView.ViewHolder holder) {
        itemTouchHelper.startDrag(holder);
    }
}
