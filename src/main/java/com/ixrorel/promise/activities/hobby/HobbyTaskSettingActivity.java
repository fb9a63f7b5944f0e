/*
 * Screen for managing the task list of one hobby group passed in the intent. It fetches the
 * group's tasks, lets the user edit, delete and add tasks, and posts the whole list back in one
 * save request. A single FrameLayout overlay shows loading, empty or network-error content over
 * the list and is hidden once rows exist. Changes come back from child screens through
 * onActivityResult, keyed by three request codes, and each one sets taskChanged. Saving needs at
 * least one task; with no changes it just closes, otherwise it sends the tasks as JSON and
 * finishes with RESULT_OK on success.
 */
package com.ixrorel.promise.activities.hobby;

import android.app.Activity;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixrorel.basic.recycler.LinearLayoutManager;
import com.ixrorel.promise.R;
import com.ixrorel.promise.activities.task.CreateCustomizeTaskActivity;
import com.ixrorel.promise.activities.task.CreateCustomizeTaskNameActivity;
import com.ixrorel.promise.activities.task.EditTaskActivity;
import com.ixrorel.promise.activities.task.TaskMarketActivity;
import com.ixrorel.promise.beans.hobby.HobbyBean;
import com.ixrorel.promise.beans.task.DefaultTaskBean;
import com.ixrorel.promise.library.BaseActivity;
import com.ixrorel.promise.library.view.SubmitButton;
import com.ixrorel.promise.widgets.EmptyContentWidget;
import com.ixrorel.promise.widgets.LoadingWidget;
import com.ixrorel.promise.widgets.NetworkDisableWidget;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.GsonBuilder;

import app.recycler.StartSpacingDecoration;
import app.recycler.EdgeSpacingDecoration;

import androidx.annotation.Nullable;

import app.adapter.TaskCreateAdapter;

import app.request3.GroupTaskRequest;
import app.request3.SaveAllTasksRequest;

import java.util.ArrayList;
import java.util.List;

import app.dimen.DensityUtils;

import app.http2.HttpTool;
import app.http2.ResponseCallback;

import app.params.BaseRequest;

import app.binding.EmptyContentLayouts;
import app.binding.NetworkDisableLayouts;

import toast.ToastUtil;

import app.anim.LayoutAnimationHelper;

public class HobbyTaskSettingActivity extends BaseActivity {

    public RecyclerView // 列表
            recyclerView;
    public TaskCreateAdapter // 适配器
            adapter;
    public SubmitButton saveButton;
    public FrameLayout containerLayout;
    public HobbyBean hobby;
    public SimpleDraweeView avatarView;
    public TextView nameView;
    /**
     * Working list of tasks; edits, inserts and deletes are made here and then announced to the
     * adapter with notify calls, and this list is what gets saved and handed to child screens.
     */
    public ArrayList<DefaultTaskBean> tasks = new ArrayList<>();
    /**
     * Request codes that tell onActivityResult which child screen replied, so each needs a
     * distinct value.
     */
    public static final int REQUEST_CODE_TASK_MARKET = 17;
    public static final int REQUEST_CODE_EDIT_TASK = 18;
    public static final int REQUEST_CODE_CREATE_TASK = 19;
    /**
     * Set by every edit, add or delete; while it is false, saveTasks skips the network and just
     * closes.
     */
    public boolean taskChanged = false;

    @Override
    public String getPageName() {
        return "任务管理";
    }

    @Override
    public boolean shouldInitData() {
        // Reads the hobby sent by the caller; data initialisation always goes ahead.
        hobby = getIntent().getParcelableExtra("hobby");
        return true;
    }

    @Override
    public void initViews() {
        avatarView = findViewById(R.id.iv_avatar);
        nameView = findViewById(R.id.tv_name);
        containerLayout = findViewById(R.id.layout_container);
        recyclerView = findViewById(R.id.rv_activity);
        saveButton = findViewById(R.id.btn_save);
    }

    @Override
    public void initData() {
        adapter = new TaskCreateAdapter(this);
        adapter.setItems(tasks);
        // 10dp converted to pixels for the current screen density, shared by both spacing
        // decorations.
        int space = DensityUtils.dpToPxInt(activity, 10);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        recyclerView.addItemDecoration(new EdgeSpacingDecoration(1, space, DensityUtils.dpToPxInt(activity, 74)));
        recyclerView.addItemDecoration(new StartSpacingDecoration(1, space));
        recyclerView.setAdapter(adapter);

        // 昵称和头像
        if (hobby != null && hobby.getCovers() != null) {
            avatarView.setImageURI(hobby.getCovers().getUrl());
        }
        nameView.setText(hobby != null ? hobby.getGroupName() : "");
        LayoutAnimationHelper.apply(recyclerView);
    }

    @Override
    public void initListeners() {
        // Relies on adapter having been created in initData; clicks on child views inside a row go
        // to onItemChildClick.
        adapter.setOnItemClickListener(recyclerView, (index, view, position) -> onItemChildClick(index, view, position));
    }

    @Override
    public void onDelayedInit() {
        loadTasks();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_hobby_task_setting;
    }

    public final void updateEmptyState() {
        // Shows the empty view when the adapter has no rows and the overlay is hidden, and hides
        // and clears the overlay once rows exist. If the overlay is already visible, for example
        // with the loading or error widget, an empty adapter leaves it as it is.
        if (adapter.getDataCount() == 0) {
            if (containerLayout.getVisibility() != View.VISIBLE) {
                showEmptyView();
            }
        } else {
            if (containerLayout.getVisibility() == View.VISIBLE) {
                containerLayout.setVisibility(View.GONE);
                containerLayout.removeAllViews();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled child screen changes nothing.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        if (requestCode == REQUEST_CODE_EDIT_TASK && data != null) {
            // 修改任务
            int position = data.getIntExtra("position", 0);
            DefaultTaskBean task = data.getParcelableExtra("task");
            tasks.set(position, task);
            // Only the edited row is rebound, not the whole list.
            adapter.notifyItemChanged(position, true);
            taskChanged = true;
            return;
        }

        if (requestCode == REQUEST_CODE_TASK_MARKET && data != null) {
            // 增加任务
            List<DefaultTaskBean> taskBeans = data.getParcelableArrayListExtra("tasks");
            if (taskBeans == null) {
                return;
            }
            // 增加标注
            for (DefaultTaskBean task : taskBeans) {
                task.setExtra("新增任务");
            }
            // New tasks go to the top in their returned order: with [A, B] shown and [X, Y]
            // returned, the list becomes [X, Y, A, B]. A full refresh follows because many rows
            // shift at once.
            tasks.addAll(0, taskBeans);
            adapter.notifyDataSetChanged();
            updateEmptyState();
            taskChanged = true;
            return;
        }

        if (requestCode == REQUEST_CODE_CREATE_TASK && data != null) {
            // 创建任务
            DefaultTaskBean task = data.getParcelableExtra("task");
            if (task == null) {
                return;
            }
            task.setExtra("新增任务");
            tasks.add(0, task);
            adapter.notifyDataSetChanged();
            updateEmptyState();
            taskChanged = true;
        }
    }

    @Override
    public void onClick(View view) {
        // Routes the header and footer buttons; ids not listed here do nothing.
        switch (view.getId()) {
            case R.id.btn_back:
                finish();
                return;
            case R.id.btn_save:
                saveTasks();
                return;
            case R.id.btn_add_new_task:
                openTaskMarket();
                return;
            case R.id.btn_create_customize_task:
                startCreateTask();
                return;
        }
    }

    public final void loadTasks() {
        showLoading();
        BaseRequest request = new GroupTaskRequest(isVisible());
        // The group id goes out as a request header named groupId.
        request.addHeader("groupId", hobby.getGroupId());
        // The subscription is kept in disposables from BaseActivity.
        disposables.add(HttpTool.requestWithCallback(request, new ResponseCallback<List<DefaultTaskBean>>() {
            @Override
            public void onStart(int code) {

            }

            @Override
            public void onProgress(int progress) {

            }

            @Override
            public void onSuccess(List<DefaultTaskBean> taskBeans) {
                // Clears the loading overlay before rows appear.
                if (containerLayout.getVisibility() == View.VISIBLE) {
                    containerLayout.setVisibility(View.GONE);
                    containerLayout.removeAllViews();
                }
                // Rows from the response are added through addAllItems, then the list replays the
                // layout animation set up in initData.
                adapter.addAllItems(taskBeans);
                adapter.notifyDataSetChanged();
                recyclerView.scheduleLayoutAnimation();
            }

            @Override
            public void onFailure(int code, String message) {
                // A 404 is taken as "no tasks" and shows the empty view; any other failure shows
                // the error view, whose click reruns loadTasks and so shows the loading view
                // again.
                if (code == 404) {
                    showEmptyView();
                } else {
                    showErrorView(view -> loadTasks());
                }
            }
        }));
    }

    private void onItemChildClick(int index, View view, int position) {
        int id = view.getId();
        if (id == R.id.btn_edit) {
            // 编辑
            Class<?> cls = adapter.getItem(position).getTaskType() == 0 ? EditTaskActivity.class : CreateCustomizeTaskActivity.class;
            Intent intent = new Intent(activity, cls);
            intent.putExtra("position", position);
            intent.putExtra("task", tasks.get(position));
            startActivityForResult(intent, REQUEST_CODE_EDIT_TASK);
            overridePendingTransition(R.anim.anim_alpha_in, R.anim.anim_alpha_out);
            return;
        }

        if (id == R.id.btn_delete) {
            // 删除
            if (position < 0 || position >= tasks.size()) {
                return;
            }
            // When the removed row was last, the row before it becomes last and is rebound, so
            // anything drawn for the last position is updated. With three tasks and position 2,
            // the list drops to two and row 1 is rebound.
            boolean isLast = position == tasks.size() - 1;
            tasks.remove(position);
            adapter.notifyItemRemoved(position);
            if (isLast && !tasks.isEmpty()) {
                adapter.notifyItemChanged(tasks.size() - 1);
            }
            updateEmptyState();
            taskChanged = true;
        }
    }

    /**
     * Opens the custom-task name screen with the current list under task_array; its reply arrives
     * under REQUEST_CODE_CREATE_TASK and the new task is put at the top.
     */
    public final void startCreateTask() {
        Intent intent = new Intent(activity, CreateCustomizeTaskNameActivity.class);
        intent.putExtra("task_array", tasks);
        startActivityForResult(intent, REQUEST_CODE_CREATE_TASK);
        overridePendingTransition(R.anim.anim_alpha_in, R.anim.anim_alpha_out);
    }

    /**
     * Opens the task market with the current list under task_array, without the fade transition
     * used for the other screens; picks arrive under REQUEST_CODE_TASK_MARKET.
     */
    public final void openTaskMarket() {
        Intent intent = new Intent(activity, TaskMarketActivity.class);
        intent.putExtra("task_array", tasks);
        startActivityForResult(intent, REQUEST_CODE_TASK_MARKET);
    }

    public final void saveTasks() {
        // An empty list is never saved; the toast asks for at least one task.
        if (tasks.size() == 0) {
            ToastUtil.show(activity, "至少要添加一项任务哦");
            return;
        }
        if (!taskChanged) {
            finish();
            return;
        }
        saveButton.startLoading();
        // 保存
        GsonBuilder gson = new GsonBuilder();
        // Only fields marked with Gson's @Expose annotation are serialized, so other
        // DefaultTaskBean fields stay out of the payload.
        gson.excludeFieldsWithoutExposeAnnotation();
        BaseRequest request = new SaveAllTasksRequest(isVisible());
        request.addHeader("groupId", hobby.getGroupId());
        // The whole list, not just the changes, is sent as a JSON string in a header named json.
        request.addHeader("json", gson.create().toJson(tasks));
        disposables.add(
                HttpTool.requestWithCallback(request, new ResponseCallback<Void>() {
                    @Override
                    public void onStart(int code) {
                        saveButton.stopLoading();
                    }

                    @Override
                    public void onProgress(int progress) {

                    }

                    @Override
                    public void onSuccess(Void result) {
                        // RESULT_OK tells the caller that the tasks were saved.
                        setResult(RESULT_OK);
                        finish();
                    }

                    @Override
                    public void onFailure(int code, String message) {
                        // On failure the screen stays open and shows the server message; tasks and
                        // taskChanged keep their values, so the user can tap save again.
                        ToastUtil.show(activity, message);
                    }
                })
        );
    }

    // 显示空视图
    public final void showEmptyView() {
        // Each overlay method clears the container first, so only one of the empty, error or
        // loading widgets shows at a time.
        EmptyContentWidget emptyContentWidget = new EmptyContentWidget(activity);
        FrameLayout.LayoutParams layoutParams = EmptyContentLayouts.layoutEmptyContent(emptyContentWidget, "没内容哦", FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
        containerLayout.removeAllViews();
        containerLayout.addView(emptyContentWidget, layoutParams);
        if (containerLayout.getVisibility() != View.VISIBLE) {
            containerLayout.setVisibility(View.VISIBLE);
        }
    }

    // 显示网络错误的视图
    public final void showErrorView(View.OnClickListener listener) {
        NetworkDisableWidget networkDisableWidget = new NetworkDisableWidget(activity);
        // The click listener goes to the widget through the layout helper; loadTasks passes a
        // retry here.
        FrameLayout.LayoutParams layoutParams = NetworkDisableLayouts.layoutNetworkDisable(networkDisableWidget, listener, FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
        containerLayout.removeAllViews();
        containerLayout.addView(networkDisableWidget, layoutParams);
        if (containerLayout.getVisibility() != View.VISIBLE) {
            containerLayout.setVisibility(View.VISIBLE);
        }
    }

    public final void showLoading() {
        LoadingWidget loadingWidget = new LoadingWidget(activity);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
        // The loading widget sits 30dp below the top and is centred horizontally.
        layoutParams.topMargin = DensityUtils.dpToPxInt(activity, 30);
        containerLayout.removeAllViews();
        containerLayout.addView(loadingWidget, layoutParams);
        if (containerLayout.getVisibility() != View.VISIBLE) {
            containerLayout.setVisibility(View.VISIBLE);
        }
    }
}
