/*
 * Lets the user build or edit one child's task list, showing the child's avatar, name and the
 * summed daily maximum score above a list of task items. With is_init_create set, the list starts
 * from tasks fetched by ManagedTasksRequest, additions and deletions stay local, and the Next
 * button sends the whole list in one SaveTasksRequest. Otherwise the list starts from
 * TasksRequest, and each addition or deletion is sent to the server at once. Child screens (task
 * market, edit, custom-task name, qualifications) return through onActivityResult. Each change
 * calls refreshScore, updateFirstTitle and updateEmptyView, and a confirmed change sets hasChanges
 * so that finish reports RESULT_OK.
 */
package com.ixrorel.promise.activities;

import a.b.h0;

import android.app.Activity;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixrorel.basic.recycler.LinearLayoutManager;
import com.ixrorel.promise.R;
import com.ixrorel.promise.beans.task.DefaultTaskBean;
import com.ixrorel.promise.library.BaseActivity;
import com.ixrorel.promise.library.bean.ChildBean;
import com.ixrorel.promise.library.view.CenterButton;
import com.ixrorel.promise.library.view.SubmitButton;
import com.ixrorel.promise.library.widgets.TopNavigationWidgets;
import com.ixrorel.promise.widgets.EmptyContentWidget;
import com.ixrorel.promise.widgets.LoadingWidget;
import com.ixrorel.promise.widgets.NetworkDisableWidget;
import com.facebook.drawee.view.SimpleDraweeView;
import com.umeng.analytics.MobclickAgent;

import lib.shared.basic.http.DataLoader;
import lib.shared.basic.http.HttpCallback;
import lib.shared.basic.http.request.BaseRequest;
import lib.shared.basic.network.RequestManager;
import lib.shared.basic.network.request.ApiRequest;
import lib.shared.basic.utils.ThreadSchedulers;
import lib.shared.basic.utils.DensityUtil;
import lib.shared.basic.toast.ToastUtil;
import lib.shared.app.adapter.TaskAdapter;
import lib.shared.app.beans.Qualification;
import lib.shared.app.beans.event.RefreshEvent;
import lib.shared.app.decoration.TaskItemDecoration;
import lib.shared.app.list.ListStyleUtil;
import lib.shared.app.request.SaveTasksRequest;
import lib.shared.app.request.DeleteTaskRequest;
import lib.shared.app.request.ManagedTasksRequest;
import lib.shared.app.request.QualificationRequest;
import lib.shared.app.request.TasksRequest;
import lib.shared.app.ui.dialog.LoadingDialog;

import e.a.z;

import j.a.a.c_2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * 创建任务清单页面
 */
public class CreateTaskActivity extends BaseActivity {

    // 请求添加任务超市中的任务
    public static final int REQUEST_TASK_MARKET = 17;
    // 请求编辑任务
    public static final int REQUEST_EDIT_TASK = 18;
    // 请求编辑自定义任务名称
    public static final int REQUEST_CUSTOMIZE_TASK_NAME = 19;
    // 请求查看创建自定义任务的条件
    public static final int REQUEST_QUALIFICATIONS = 20;

    /**
     * Null until loadQualifications succeeds; openCustomizeTask checks for null and fetches it on
     * demand, so that button works before the silent load started in loadData finishes.
     */
    public Qualification qualification;

    /**
     * The list that the adapter (through setData), the item decoration and the child screens are
     * all given; deletions and insertions index into it by adapter position.
     */
    public ArrayList<DefaultTaskBean> tasks = new ArrayList<>();

    // 头像
    public SimpleDraweeView avatarView;
    // 名称
    public TextView nameText;
    // 最大分数
    public TextView fractionText;
    // 第一项标题
    public TextView firstTitleText;

    // 消息布局
    public FrameLayout messageLayout;
    // 列表
    public RecyclerView listView;
    // 适配器
    public TaskAdapter adapter;

    // 下一步或保存按钮
    public SubmitButton nextButton;
    // 创建自定义任务按钮
    public CenterButton customizeTaskButton;

    /**
     * Last total computed by refreshScore; it is written only when the summed result arrives.
     */
    public int totalScore;
    public ChildBean child;
    // 是否是初次创建
    public boolean isInitCreate;
    /**
     * Read from the "isStep" extra and used only after a successful save in initial-create mode,
     * to open CreateChildStepActivity once this screen finishes.
     */
    public boolean isStep;
    // 是否来自设置页面
    public boolean fromSetting;
    // 任务是否有改变
    public boolean hasChanges = false;

    /**
     * Returns false when no "child" extra is present; the other flags default to false when
     * absent.
     */
    @Override
    public boolean readIntentExtras() {
        child = getIntent().getParcelableExtra("child");
        isInitCreate = getIntent().getBooleanExtra("is_init_create", false);
        fromSetting = getIntent().getBooleanExtra("from_setting", false);
        isStep = getIntent().getBooleanExtra("isStep", false);
        return child != null;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_create_task;
    }

    @Override
    public void initViews() {
        avatarView = findViewById(R.id.iv_avatar);
        nameText = findViewById(R.id.tv_name);
        fractionText = findViewById(R.id.tv_fraction);
        firstTitleText = findViewById(R.id.tv_first_title);

        messageLayout = findViewById(R.id.layout_msg);
        listView = findViewById(R.id.list_view);

        nextButton = findViewById(R.id.btn_next);
        customizeTaskButton = findViewById(R.id.btn_create_customize_task);
    }

    @Override
    public void setupList() {
        // The adapter and the decoration get the same tasks list, so later changes to tasks only
        // need a notify call, not a new setData.
        adapter = new TaskAdapter();
        adapter.setData(tasks);
        listView.setLayoutManager(new LinearLayoutManager(activity));
        listView.addItemDecoration(new TaskItemDecoration(activity, tasks));
        listView.setAdapter(adapter);
        // 初始化数据
        if (child != null && child.getAvatar() != null) {
            avatarView.setImageURI(child.getAvatar().getUrl());
        }
        // The score line starts at 0 and stays there until the first refreshScore result arrives.
        nameText.setText(child != null ? child.getName() : "");
        updateMaxScoreText(0);
        // Initial creation sets a "create list" title and a "Next" label; managing existing tasks
        // keeps the default title and uses "Save".
        if (isInitCreate) {
            TopNavigationWidgets topBar = findViewById(R.id.widgets_top_bar);
            topBar.setTitle("创建任务清单");
            nextButton.setText("下一步");
        } else {
            nextButton.setText("保存");
        }
        ListStyleUtil.apply(listView);
    }

    @Override
    public void loadData() {
        // Initial creation starts from the managed task list; otherwise the child's current tasks
        // are loaded. In both cases the qualification is fetched silently (hasLoading false), so a
        // failure shows no toast.
        if (isInitCreate)
            loadManagedTasks();
        else
            loadTasks();
        loadQualifications(false);
    }

    @Override
    public void bindItemListeners() {
        // Delete is range-checked before use; the edit branch indexes tasks directly with the
        // clicked position.
        adapter.setOnItemClickListener(listView, (holder, view, position) -> {
            Intent intent;
            Class target;
            switch (view.getId()) {
                case R.id.btn_delete:
                    if (position >= 0 && position < tasks.size()) {
                        MobclickAgent.onEvent(getApplicationContext(),
                                isInitCreate ? "create_task_click" : "manage_task_click"
                                , "删除");
                        // During initial creation nothing has been saved yet, so the row is
                        // removed only locally. notifyChanged from that position to the new size
                        // refreshes the rows that moved up. In the other mode, removal waits for
                        // the server in deleteTask.
                        if (isInitCreate) {
                            tasks.remove(position);
                            adapter.notifyRemoved(position);
                            adapter.notifyChanged(position, tasks.size());
                            updateFirstTitle();
                            refreshScore();
                            updateEmptyView();
                        } else
                            deleteTask(position);
                    }
                    break;
                // 编辑
                case R.id.btn_edit:
                    // A task of type 0 opens EditTaskActivity, and any other type opens
                    // CreateCustomizeTaskActivity. Both get the position back so onActivityResult
                    // can replace the item in place.
                    target = adapter.getItem(position).getType() == 0 ?
                            EditTaskActivity.class
                            :
                            CreateCustomizeTaskActivity.class;
                    intent = new Intent(activity, target);
                    intent.putExtra("position", position);
                    intent.putExtra("task", tasks.get(position));
                    intent.putExtra("is_init_create", isInitCreate);
                    intent.putExtra("child_id", child.getId());
                    startActivityForResult(intent, REQUEST_EDIT_TASK);
                    overridePendingTransition(R.anim.anim_alpha_in, R.anim.anim_alpha_out);
                    MobclickAgent.onEvent(getApplicationContext(),
                            isInitCreate ? "create_task_click" : "manage_task_click"
                            , "编辑");
                    break;
            }
        });
    }

    @Override
    public void finish() {
        // Logs whether the screen is left with or without changes, separately for creating and
        // managing.
        if (isInitCreate)
            MobclickAgent.onEvent(getApplicationContext(), "create_task_save",
                    hasChanges ? "建立" : "放弃");
        else
            MobclickAgent.onEvent(getApplicationContext(), "manage_task_save",
                    hasChanges ? "有修改" : "无修改");
        if (hasChanges) {
            // setResult comes before super.finish so the caller receives RESULT_OK. The
            // RefreshEvent is posted only when the screen was opened from settings.
            setResult(Activity.RESULT_OK);
            if (fromSetting)
                c_2.f().c(new RefreshEvent(0));
        }
        super.finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @h0 Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A child screen that was cancelled, or returned any other code, changes nothing here.
        if (resultCode != RESULT_OK) return;
        if (requestCode == REQUEST_EDIT_TASK && data != null) { // 编辑任务
            // The edited task replaces the item at the position sent out in the edit Intent. If
            // the extra is missing it falls back to 0. In manage mode the edit screen is taken as
            // having saved already, so only hasChanges is set.
            int position = data.getIntExtra("position", 0);
            DefaultTaskBean task = data.getParcelableExtra("task");
            tasks.set(position, task);
            adapter.notifyChanged(position, true);
            refreshScore();
            if (!isInitCreate)
                hasChanges = true;
        } else if (requestCode == REQUEST_TASK_MARKET && data != null) { // 添加任务
            // Tasks chosen in the market are labelled with the "new tasks" group title. In initial
            // creation they are put at the front locally. In manage mode saveTasks uploads them
            // and adds them to the front only on success.
            List<DefaultTaskBean> tasks = data.getParcelableArrayListExtra("tasks");
            if (tasks == null) return;
            for (DefaultTaskBean task : tasks) {
                task.setGroupTitle("新增任务");
            }
            if (isInitCreate) {
                this.tasks.addAll(0, tasks);
                adapter.notifyDataChanged();
                updateFirstTitle();
                refreshScore();
                updateEmptyView();
            } else
                saveTasks(tasks);
        } else if (requestCode == REQUEST_CUSTOMIZE_TASK_NAME && data != null) { // 创建自定义
            DefaultTaskBean task = data.getParcelableExtra("task");
            if (task == null) return;
            task.setGroupTitle("新增任务");
            // A custom task is uploaded here only in manage mode and only if the name screen did
            // not report hasSaved. In initial creation, or when it was already saved, it goes
            // straight to the front of the list.
            if (!isInitCreate && !data.getBooleanExtra("hasSaved", false))
                saveTasks(Collections.singletonList(task));
            else {
                tasks.add(0, task);
                adapter.notifyDataChanged();
                updateFirstTitle();
                refreshScore();
                updateEmptyView();
            }
        } else if (requestCode == REQUEST_QUALIFICATIONS) {
            // Returning OK from the qualifications screen is taken as meeting the requirement. The
            // button icon changes and qualification is marked qualified, so the following
            // openCustomizeTask call goes straight to the name screen.
            customizeTaskButton.setCompoundDrawablesRelativeWithIntrinsicBounds(
                    R.drawable.icon_create_customize_task
                    , 0, 0, 0);
            qualification.setQualified(true);
            openCustomizeTask();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_back: // 返回
                finish();
                break;
            case R.id.btn_add_new_task: // 打开任务超市
                openTaskMarket();
                break;
            case R.id.btn_next: // 建立或保存
                // Only initial creation uploads on this button. In manage mode every change was
                // already sent to the server, so the button just confirms and closes.
                if (isInitCreate)
                    saveTasks(tasks);
                else {
                    ToastUtil.show(activity,"保存成功");
                    finish();
                }
                break;
            case R.id.btn_create_customize_task: // 创建自定义任务
                openCustomizeTask();
                break;
        }
    }

    /**
     * 打开创建自定义任务页面
     */
    private void openCustomizeTask() {
        // Three cases. With no qualification loaded yet, it is fetched with a loading indicator
        // and this method runs again from its onSuccess. An unqualified user sees the server's
        // message and action. A qualified user gets the name screen, along with the current tasks.
        if (qualification == null)
            loadQualifications(true);
        else if (!qualification.isQualified()) {
            Intent intent = new Intent(activity, ShowCreateCustomizeQualificationsActivity.class);
            intent.putExtra("msg", qualification.getMessage());
            intent.putExtra("action", qualification.getAction());
            startActivityForResult(intent, REQUEST_QUALIFICATIONS);
            overridePendingTransition(R.anim.anim_alpha_in, R.anim.anim_alpha_out);
        } else {
            Intent intent = new Intent(activity, CreateCustomizeTaskNameActivity.class);
            intent.putExtra("task_array", tasks);
            intent.putExtra("is_init_create", isInitCreate);
            intent.putExtra("child_id", child.getId());
            startActivityForResult(intent, REQUEST_CUSTOMIZE_TASK_NAME);
            overridePendingTransition(R.anim.anim_alpha_in, R.anim.anim_alpha_out);
        }
    }

    /**
     * 打开任务超市
     */
    private void openTaskMarket() {
        // The market receives the current tasks; its result is handled under REQUEST_TASK_MARKET.
        Intent intent = new Intent(activity, TaskMarketActivity.class);
        intent.putExtra("task_array", tasks);
        startActivityForResult(intent, REQUEST_TASK_MARKET);
        MobclickAgent.onEvent(getApplicationContext(),
                isInitCreate ? "create_task_click" : "manage_task_click"
                , "添加");
    }

    /**
     * 更新第一个任务标题
     */
    private void updateFirstTitle() {
        // The header above the list shows the group title of the first task. It is cleared for an
        // empty list, and set again only when the text actually differs.
        if (tasks.size() == 0)
            firstTitleText.setText("");
        else if (!firstTitleText.getText().toString().equals(tasks.get(0).getGroupTitle()))
            firstTitleText.setText(tasks.get(0).getGroupTitle());
    }

    /**
     * 获取初始化创建的任务列表
     */
    private void loadManagedTasks() {
        // The loading widget fills messageLayout until the callback replaces it. On success the
        // layout is hidden and emptied before the fetched tasks are added.
        showLoading();
        BaseRequest request = new ManagedTasksRequest();
        request.addParam("childId", child.getId());
        disposables.b(DataLoader.load(request, new HttpCallback<List<DefaultTaskBean>>(){
            @Override
            public void onComplete(boolean loading) {

            }

            @Override
            public void onSuccess(List<DefaultTaskBean> tasks) {
                if (messageLayout.getVisibility() == View.VISIBLE) {
                    messageLayout.setVisibility(View.GONE);
                    messageLayout.removeAllViews();
                }
                adapter.addAll(tasks);
                adapter.notifyDataChanged();
                listView.scheduleLayoutAnimation();
                updateFirstTitle();
                refreshScore();
            }

            @Override
            public void onFailure(int code, String msg) {
                ToastUtil.show(activity,msg);
                // A 404 is shown as empty content. Any other failure shows a network-error widget
                // whose click runs this same load again.
                if (code == 404)
                    showEmptyContent();
                else
                    showNetworkDisabled(v -> loadManagedTasks());
            }
        }));
    }

    /**
     * 获取孩子的任务列表
     * 参数：孩子的Id
     * 返回：任务列表
     */
    private void loadTasks() {
        // Same flow as loadManagedTasks, but it fetches the child's saved tasks, and a retry calls
        // loadTasks.
        showLoading();
        BaseRequest request = new TasksRequest();
        request.addParam("childId", child.getId());
        disposables.b(DataLoader.load(request, new HttpCallback<List<DefaultTaskBean>>(){
            @Override
            public void onFailure(int code, String msg) {
                ToastUtil.show(activity,msg);
                if (code == 404)
                    showEmptyContent();
                else
                    showNetworkDisabled(v -> loadTasks());
            }

            @Override
            public void onSuccess(List<DefaultTaskBean> tasks) {
                if (messageLayout.getVisibility() == View.VISIBLE) {
                    messageLayout.setVisibility(View.GONE);
                    messageLayout.removeAllViews();
                }
                adapter.addAll(tasks);
                adapter.notifyDataChanged();
                listView.scheduleLayoutAnimation();
                updateFirstTitle();
                refreshScore();
            }
        }));
    }

    /**
     * 获取创建自定义任务的条件
     */
    private void loadQualifications(boolean hasLoading) {
        QualificationRequest request = new QualificationRequest(hasLoading);
        request.setCallback(new ApiRequest.ResponseCallback<Qualification>() {
            // Holds the flag that onComplete last received. onSuccess uses it to decide whether to
            // reopen openCustomizeTask, and onFailure uses it to decide whether to show the error,
            // so the silent load from loadData does neither.
            public boolean loading;

            @Override
            public void onComplete(boolean loading) {
                this.loading = loading;
            }

            @Override
            public void onSuccess(Qualification qualification) {
                CreateTaskActivity.this.qualification = qualification;
                if (qualification.isQualified())
                    customizeTaskButton.setCompoundDrawablesRelativeWithIntrinsicBounds(
                            R.drawable.icon_create_customize_task
                            , 0, 0, 0);
                // A qualified result switches the button icon whether or not the load was silent.
                if (loading)
                    openCustomizeTask();
            }

            @Override
            public void onFailure(int code, String msg) {
                if (loading)
                    ToastUtil.show(activity,msg);
            }
        });
        disposables.b(RequestManager.getInstance().execute(request));
    }

    /**
     * 刷新分数
     */
    private void refreshScore() {
        // The current adapter items are copied first, and the sum is taken over this copy instead
        // of the live list. Tasks with no reward add nothing: rewards of 5 and 3 plus one null
        // give 8, which is stored in totalScore and shown as "每日最大获得8分".
        List<DefaultTaskBean> items = new ArrayList<>();
        for (DefaultTaskBean item : adapter.getItems())
            items.add(item);
        // The result goes through updateMaxScoreText and totalScore in one step; an error is only
        // printed, so the previous score text stays.
        disposables.b(z.n(adapter).c(e.a.c1.b_2.a(ThreadSchedulers.getExecutor())).v(j -> {
            int score = 0;
            for (DefaultTaskBean bean : items) {
                if (bean.getReward() != null)
                    score += bean.getReward().getScore();
            }
            return score;
        }).a(e.a.q0.d.a_2.a()).b(total -> updateMaxScoreText(totalScore = (int) total), Throwable::printStackTrace));
    }

    /**
     * 保存任务列表
     */
    private void saveTasks(List<DefaultTaskBean> tasks) {
        // An empty or null list is refused with a toast and never reaches the server. During
        // initial creation this keeps a child from ending up with no tasks.
        if (tasks == null || tasks.size() == 0) {
            ToastUtil.show(activity,"至少要添加一项任务哦");
            return;
        }
        nextButton.startLoading();
        // The builder is configured with e() and then used to serialize the given tasks into the
        // "json" request parameter.
        d.g.b.f_2 builder = new d.g.b.f_2();
        builder.e();
        ApiRequest<Void> request = new SaveTasksRequest();
        request.addParam("childId", child.getId());
        // The button shows a loading state from here until onComplete, whether the request
        // succeeds or fails.
        request.addParam("json", builder.a().a(tasks));
        request.setCallback(new ApiRequest.ResponseCallback<Void>() {
            @Override
            public void onComplete(boolean loading) {
                nextButton.stopLoading();
            }

            @Override
            public void onSuccess(Void data) {
                hasChanges = true;
                // In initial creation, hasChanges is already true here, so finish returns
                // RESULT_OK. With isStep set, the next step screen is then started for the same
                // child.
                if (isInitCreate) {
                    finish();
                    if (isStep){
                        CreateChildStepActivity.start(activity, child);
                    }
                } else {
                    // In manage mode the saved tasks were not in the list yet, so they are added
                    // to the front only after the server accepts them.
                    CreateTaskActivity.this.tasks.addAll(0, tasks);
                    adapter.notifyDataChanged();
                    updateFirstTitle();
                    refreshScore();
                    updateEmptyView();
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                ToastUtil.show(activity,msg);
            }
        });
        disposables.b(RequestManager.getInstance().execute(request));
    }

    /**
     * 删除任务
     */
    private void deleteTask(int position) {
        // The server is asked to delete by task id. A null item stops here before any dialog or
        // request.
        DefaultTaskBean task = adapter.getItem(position);
        if (task == null) return;
        LoadingDialog dialog = new LoadingDialog(activity);
        dialog.show();
        ApiRequest<Boolean> request = new DeleteTaskRequest();
        request.addParam("childId", child.getId());
        request.addParam("taskId", task.getId());
        request.setCallback(new ApiRequest.ResponseCallback<Boolean>() {
            @Override
            public void onComplete(boolean loading) {
                dialog.dismiss();
            }

            @Override
            public void onSuccess(Boolean data) {
                // The list is changed only after the server confirms, using the position captured
                // at click time; a failure leaves the list as it was and only shows the message.
                tasks.remove(position);
                adapter.notifyRemoved(position);
                adapter.notifyChanged(position, tasks.size());
                updateFirstTitle();
                hasChanges = true;
                refreshScore();
                updateEmptyView();
            }

            @Override
            public void onFailure(int code, String msg) {
                ToastUtil.show(activity,msg);
            }
        });
        disposables.b(RequestManager.getInstance().execute(request));
    }

    /**
     * 显示加载中
     */
    private void showLoading() {
        LoadingWidget loadingWidget = new LoadingWidget(activity);
        // -2 is WRAP_CONTENT for width and height; the widget is centred horizontally with a 30dp
        // top margin.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(-2, -2);
        params.gravity = Gravity.CENTER_HORIZONTAL;
        params.topMargin = (int) DensityUtil.dip2px(activity, 30.0f);
        // messageLayout holds one state widget at a time, so the previous one is removed first.
        messageLayout.removeAllViews();
        messageLayout.addView(loadingWidget, params);
        if (messageLayout.getVisibility() != View.VISIBLE)
            messageLayout.setVisibility(View.VISIBLE);
    }

    /**
     * 显示网络错误
     */
    private void showNetworkDisabled(View.OnClickListener onClickListener) {
        NetworkDisableWidget networkDisableWidget = new NetworkDisableWidget(activity);
        networkDisableWidget.setOnClickListener(onClickListener);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(-2, -2);
        params.gravity = Gravity.CENTER_HORIZONTAL;
        messageLayout.removeAllViews();
        messageLayout.addView(networkDisableWidget, params);
        if (messageLayout.getVisibility() != View.VISIBLE)
            messageLayout.setVisibility(View.VISIBLE);
    }

    /**
     * 显示空白内容
     */
    private void showEmptyContent() {
        EmptyContentWidget emptyContentWidget = new EmptyContentWidget(activity);
        emptyContentWidget.setText("没内容哦");
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(-2, -2);
        params.gravity = Gravity.CENTER_HORIZONTAL;
        messageLayout.removeAllViews();
        messageLayout.addView(emptyContentWidget, params);
        if (messageLayout.getVisibility() != View.VISIBLE)
            messageLayout.setVisibility(View.VISIBLE);
    }

    /**
     * 更新分数
     */
    private void updateMaxScoreText(int maxScore) {
        // Locale.CHINA fixes how the %d score is formatted.
        fractionText.setText(String.format(Locale.CHINA
                , "每日最大获得%d分"
                , maxScore));
    }

    /**
     * 检查是否数据为空
     */
    private void updateEmptyView() {
        // With no items, the empty widget is shown only if messageLayout is hidden, so a loading
        // or network widget already shown is not replaced. Once items exist, any shown state is
        // hidden and cleared.
        if (adapter.getDataCount() == 0) {
            if (messageLayout.getVisibility() != View.VISIBLE)
                showEmptyContent();
        } else {
            if (messageLayout.getVisibility() == View.VISIBLE) {
                messageLayout.setVisibility(View.GONE);
                messageLayout.removeAllViews();
            }
        }
    }
}
