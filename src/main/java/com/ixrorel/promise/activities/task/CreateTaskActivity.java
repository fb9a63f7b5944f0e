/*
 * Lets the user build or edit a child's ordered task list: it loads either recommended tasks
 * (first creation) or the child's existing tasks into a drag-sortable list, then saves the whole
 * list in one request. Tasks are added from a task market or a custom-task flow, edited or deleted
 * per row, and reordered in a sort mode that hides the bottom menu. Those sub-screens report back
 * through onActivityResult, keyed by the request-code constants. The emptyContainer overlay is
 * shared by the loading, empty and error states, and each show method clears it before adding its
 * own widget. Whether custom tasks may be created is fetched once and cached in actionResult.
 */
package com.ixrorel.promise.activities.task;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import app.rx.SchedulerTransformer;

import app.adapter.TaskCreateAdapter;

import androidx.annotation.Nullable;

import com.ixrorel.basic.recycler.LinearLayoutManager;
import com.ixrorel.promise.R;
import com.ixrorel.promise.activities.CreateChildStepActivity;
import com.ixrorel.promise.activities.ShowCreateCustomizeQualificationsActivity;
import com.ixrorel.promise.beans.task.DefaultTaskBean;
import com.ixrorel.promise.library.BaseActivity;
import com.ixrorel.promise.library.bean.ChildDetailBean;
import com.ixrorel.promise.library.view.CenterButton;
import com.ixrorel.promise.library.view.SubmitButton;
import com.ixrorel.promise.library.widgets.TopNavigationWidgets;
import com.ixrorel.promise.view.NoNestedRecyclerView;
import com.ixrorel.promise.widgets.EmptyContentWidget;
import com.ixrorel.promise.widgets.LoadingWidget;
import com.ixrorel.promise.widgets.NetworkDisableWidget;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.android.material.appbar.AppBarLayout;
import com.google.gson.GsonBuilder;
import com.umeng.analytics.MobclickAgent;

import app.request.PersonTaskSaveAllRequest;
import app.request.TaskCreateStatusRequest;
import app.request.AllChildTasksRequest;

import app.recycler.EdgeSpacingDecoration;
import app.recycler.StartSpacingDecoration;

import app.bean.ActionResultBean;

import io.reactivex.rxjava3.core.Observable;

import java.util.ArrayList;
import java.util.List;

import app.dimen.CollectionUtils;
import app.dimen.DensityUtils;

import app.event.ModeHolder;
import app.event.ChildHolder;

import toast.ToastUtil;

import api.request.RecommendTaskRequest;

import app.http2.ExecuteTransformer;
import app.http2.HttpTool;
import app.http2.ResponseCallback;
import app.http2.DialogCallback;

import app.params.ResponseConsumer;

import app.response.ResponseDataBean;

import app.anim.ViewAnimators;
import app.anim.ViewAnimatorListener;

import app.binding.ChildBinder;
import app.binding.EmptyContentLayouts;
import app.binding.NetworkDisableLayouts;

import app.ui.drag.DragSortCallback;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;

import org.greenrobot.eventbus.EventBus;

import app.view.RecyclerViewHelper;

public class CreateTaskActivity extends BaseActivity {

    public SimpleDraweeView avatarView;
    public TextView nameView;
    public FrameLayout emptyContainer;
    public NoNestedRecyclerView recyclerView;
    public SubmitButton nextButton;

    public TopNavigationWidgets topNavigation;

    /**
     * The list that is edited, sent to other screens and serialized on save; its order sets the
     * weights written by buildSaveRequest.
     */
    public final ArrayList<DefaultTaskBean> tasks = new ArrayList<>();
    public TaskCreateAdapter adapter;

    public ChildDetailBean child;
    /**
     * Set from the intent. True picks recommended tasks over stored ones and changes the title,
     * the next-button text and the analytics labels.
     */
    public boolean isInitCreate;
    public boolean fromSetting;
    /**
     * Step mode: the back arrow is hidden, back presses and the back key are swallowed, and a
     * successful save opens the next step instead of finishing.
     */
    public boolean isStep;
    /**
     * Result of the create-permission request; null until loadActionResult succeeds, and
     * proceedToCustomize fetches it on demand while it is null.
     */
    public ActionResultBean actionResult;

    public CenterButton customizeButton;

    public ItemTouchHelper itemTouchHelper;

    /**
     * These four codes tell the returning screens apart in onActivityResult;
     * REQUEST_CODE_QUALIFICATIONS reuses the cached actionResult.
     */
    public static final int REQUEST_CODE_TASK_MARKET = 17;
    public static final int REQUEST_CODE_EDIT_TASK = 18;
    public static final int REQUEST_CODE_CUSTOMIZE_NAME = 19;
    public static final int REQUEST_CODE_QUALIFICATIONS = 20;
    @Override
    public int getLayoutId() {
        return R.layout.activity_create_task;
    }

    @Override
    public void initViews() {
        avatarView = findViewById(R.id.iv_avatar);
        nameView = findViewById(R.id.tv_name);
        topNavigation = findViewById(R.id.widgets_top_bar);
        emptyContainer = findViewById(R.id.layout_empty_container);
        recyclerView = findViewById(R.id.recycler);
        nextButton = findViewById(R.id.btn_next);
        customizeButton = findViewById(R.id.btn_create_customize_task);
    }

    @Override
    public boolean shouldInitData() {
        // Every request this screen sends reads child.getChildId(), so a missing child extra makes
        // this return false.
        child = getIntent().getParcelableExtra("child");
        isInitCreate = getIntent().getBooleanExtra("is_init_create", false);
        fromSetting = getIntent().getBooleanExtra("from_setting", false);
        isStep = getIntent().getBooleanExtra("isStep", false);
        return child != null;
    }

    @Override
    public void initData() {
        adapter = new TaskCreateAdapter(this);
        adapter.setItems(tasks);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        // The same 10dp value is reused as the horizontal edge spacing and the start spacing; 74dp
        // is passed as the other spacing argument to EdgeSpacingDecoration.
        int paddingHorizontal = DensityUtils.dpToPxInt(activity, 10);
        recyclerView.addItemDecoration(new EdgeSpacingDecoration(RecyclerView.VERTICAL, paddingHorizontal, DensityUtils.dpToPxInt(activity, 74)));
        recyclerView.addItemDecoration(new StartSpacingDecoration(RecyclerView.VERTICAL, paddingHorizontal));
        recyclerView.setAdapter(adapter);
        // DragSortCallback wraps the adapter so drags started through startDrag reorder rows; the
        // helper must be attached before the adapter's drag listener is wired in initListeners.
        itemTouchHelper = new ItemTouchHelper(new DragSortCallback(adapter));
        itemTouchHelper.attachToRecyclerView(recyclerView);
        if (child != null && child.getAvatars() != null) {
            ChildBinder.bindAvatar(child, avatarView);
        }
        nameView.setText(child != null ? child.getName() : "");
        if (isInitCreate) {
            ((TopNavigationWidgets) findViewById(R.id.widgets_top_bar)).setTitle("创建任务清单");
            nextButton.setText("下一步");
        } else {
            nextButton.setText("保存");
        }
        RecyclerViewHelper.setup(recyclerView);
        // In step mode the back arrow is hidden to match the blocked back key and back press.
        topNavigation.setBackHidden(isStep);
    }

    @Override
    public String getPageName() {
        return "任务清单";
    }

    @Override
    public void onDelayedInit() {
        if (isInitCreate) {
            loadRecommendTasks();
        } else {
            loadTasks();
        }
        loadActionResult(false);
    }

    @Override
    public void initListeners() {
        adapter.setListener(this::startDrag);
        adapter.setOnItemClickListener(recyclerView, this::handleTaskClick);
    }

    @Override
    public void finish() {
        // Logs the save event when the screen closes by any route, labelled by creation or
        // management mode.
        if (isInitCreate)
            MobclickAgent.onEvent(getApplicationContext(), "create_task_save", "建立");
        else
            MobclickAgent.onEvent(getApplicationContext(), "manage_task_save", "有修改");
        super.finish();
    }

    /**
     * Row clicks carry the clicked child view, so the view id tells edit from delete.
     */
    private void handleTaskClick(int viewType, View view, int position) {
        int id = view.getId();
        if (id == R.id.btn_edit) {
            // Task type 0 opens the standard editor and any other type opens the custom-task
            // editor. The position goes along so the result can be written back to the same index.
            Class activity = adapter.getItem(position).getTaskType() == 0 ? EditTaskActivity.class : CreateCustomizeTaskActivity.class;
            Intent intent = new Intent(this.activity, activity);
            intent.putExtra("position", position);
            intent.putExtra("task", tasks.get(position));
            startActivityForResult(intent, REQUEST_CODE_EDIT_TASK);
            overridePendingTransition(R.anim.anim_alpha_in, R.anim.anim_alpha_out);
            MobclickAgent.onEvent(getApplicationContext(), isInitCreate? "create_task_click" : "manage_task_click", "编辑");
        } else if (id == R.id.btn_delete) {
            // The bounds check drops stale positions, such as a second tap during the removal
            // animation.
            if (position >= 0 && position < tasks.size()) {
                boolean isLastElement = position == tasks.size() - 1;
                MobclickAgent.onEvent(getApplicationContext(),isInitCreate? "create_task_click" : "manage_task_click", "删除");
                tasks.remove(position);
                adapter.notifyItemRemoved(position);
                // After the last row is removed, the new last row is rebound so it can update any
                // look tied to being last.
                if (isLastElement) {
                    adapter.notifyItemChanged(tasks.size() - 1);
                }
                updateEmptyState();
            }
        }
    }

    /**
     * Runs on the stream inside saveTasks. It writes weights in place on the beans of the passed
     * list, which is the live tasks list. Weights count down from the size: with 3 tasks the first
     * gets 3, the second 2 and the last 1, so the top row carries the highest weight.
     */
    private PersonTaskSaveAllRequest buildSaveRequest(ArrayList arrayList) throws Throwable {
        // 设置权重
        int value = arrayList.size();
        for (int i = 0; i < arrayList.size(); i++) {
            ((DefaultTaskBean) arrayList.get(i)).setWeight(value);
            value--;
        }
        GsonBuilder gson = new GsonBuilder();
        // Only fields marked with Gson's @Expose are serialized, which keeps the JSON to the
        // annotated task fields.
        gson.excludeFieldsWithoutExposeAnnotation();
        PersonTaskSaveAllRequest request = new PersonTaskSaveAllRequest(true);
        request.addHeader("childId", child.getChildId());
        // The whole list travels as one JSON string in the "json" header next to the child id.
        request.addHeader("json", gson.create().toJson(arrayList));
        return request;
    }

    /**
     * Fetches whether a custom task may be created and caches it in actionResult. If the callback
     * reports isCancelable(), success moves straight on to proceedToCustomize, which is how an
     * on-demand fetch completes the navigation; failures show a toast only in that same case.
     */
    public final void loadActionResult(boolean showLoading) {
        TaskCreateStatusRequest request = new TaskCreateStatusRequest(true);
        disposables2.add(HttpTool.requestWithCallback(request, new DialogCallback<ActionResultBean>(showLoading) {
            @Override
            public void onSuccess(ActionResultBean data) {
                actionResult = data;
                if (data.getCanCreate()) {
                    // Switches the custom-task button icon once creation is allowed; the icon is
                    // never set back here.
                    customizeButton.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.icon_create_customize_task, 0, 0, 0);
                }
                if (isCancelable()) {
                    proceedToCustomize();
                }
            }

            @Override
            public void onFailure(int code, String message) {
                if (isCancelable()) {
                    ToastUtil.show(activity, message);
                }
            }
        }));
    }

    /**
     * Shows the empty view when the adapter has no data and removes the overlay once it has some.
     * The visibility checks skip rebuilding a widget that is already showing.
     */
    public final void updateEmptyState() {
        if (adapter.getDataCount() == 0) {
            if (emptyContainer.getVisibility() != View.VISIBLE) {
                showEmptyView();
            }
        } else {
            if (emptyContainer.getVisibility() == View.VISIBLE) {
                emptyContainer.setVisibility(View.GONE);
                emptyContainer.removeAllViews();
            }
        }
    }

    /**
     * While actionResult is unknown this only starts loadActionResult(true). When creation is
     * allowed it opens the name screen with the current tasks; otherwise it opens the
     * qualifications screen with the server's message and action.
     */
    public final void proceedToCustomize() {
        if (actionResult != null) {
            if (actionResult.getCanCreate()) {
                // 跳转到创建
                Intent intent = new Intent(this.activity, CreateCustomizeTaskNameActivity.class);
                intent.putExtra("task_array", tasks);
                startActivityForResult(intent, REQUEST_CODE_CUSTOMIZE_NAME);
                overridePendingTransition(R.anim.anim_alpha_in, R.anim.anim_alpha_out);
            } else {
                Intent intent = new Intent(this.activity, ShowCreateCustomizeQualificationsActivity.class);
                intent.putExtra("msg", actionResult.getMsg());
                intent.putExtra("action", actionResult.getAction());
                startActivityForResult(intent, REQUEST_CODE_QUALIFICATIONS);
                overridePendingTransition(R.anim.anim_alpha_in, R.anim.anim_alpha_out);
            }
        } else {
            loadActionResult(true);
        }
    }

    /**
     * Reverses enterSortMode. The app bar expands and the bottom menu slides up from its own
     * height to 0. The menu is made visible when the animation starts so the slide is seen. Nested
     * scrolling comes back on and the button label returns to its mode's text.
     */
    public final void exitSortMode() {
        AppBarLayout appBarLayout = findViewById(R.id.app_bar_layout);
        appBarLayout.setExpanded(true, true);
        View menu = findViewById(R.id.layout_bottom);
        ObjectAnimator animator = ViewAnimators.translationYWithDuration(menu, 250L, menu.getHeight(), 0.0F);
        animator.addListener(new ViewAnimatorListener(menu) {
            @Override
            public void onAnimationStart(Animator animation) {
                menu.setVisibility(View.VISIBLE);
            }
        });
        animator.start();
        adapter.setSelectMode(false);
        adapter.notifyDataSetChanged();
        // Nested scrolling is turned off during sort mode, presumably so a drag moves rows and not
        // the app bar.
        recyclerView.setNestedEnable(true);
        if (isInitCreate) {
            nextButton.setText("下一步");
        } else {
            nextButton.setText("保存");
        }
    }

    public final void loadTasks() {
        // The loading widget sits in the shared overlay until a callback replaces or clears it.
        showLoading();
        AllChildTasksRequest request = new AllChildTasksRequest(true);
        request.addHeader("childId", child.getChildId());
        disposables2.add(HttpTool.requestWithCallback(request, new ResponseCallback<ResponseDataBean<DefaultTaskBean>>() {
            @Override
            public void onStart(int random) {
                // On request start the overlay is cleared, which also removes the loading widget
                // placed just before.
                if (emptyContainer.getVisibility() == View.VISIBLE) {
                    emptyContainer.setVisibility(View.GONE);
                    emptyContainer.removeAllViews();
                }
            }

            @Override
            public void onSuccess(ResponseDataBean<DefaultTaskBean> data) {
                // A null or empty list is sent to onFailure with 404, so an account with no tasks
                // sees the empty view and not the retry screen.
                if (data.getList() == null || data.getList().size() == 0) {
                    onFailure(404, null);
                } else {
                    adapter.addAllItems(data.getList());
                    adapter.notifyDataSetChanged();
                    recyclerView.scheduleLayoutAnimation();
                }
            }

            @Override
            public void onFailure(int code, String message) {
                // 404 means no content; any other code shows the network-error view, whose retry
                // restarts loadTasks and its loading state.
                if (code == 404) {
                    showEmptyView();
                } else {
                    showErrorView(this::onRetry);
                }
            }

            private void onRetry(View view) {
                loadTasks();
            }

            @Override
            public void onProgress(int progress) {

            }
        }));

    }

    /**
     * Collapses the app bar and slides the bottom menu down by its own height, then makes it
     * invisible once the slide ends. The adapter is switched into select mode and fully rebound so
     * every row redraws for sorting, and the next button becomes the finish action.
     */
    public final void enterSortMode() {
        AppBarLayout appBarLayout = findViewById(R.id.app_bar_layout);
        appBarLayout.setExpanded(false, true);
        View menu = findViewById(R.id.layout_bottom);
        ObjectAnimator animator = ViewAnimators.translationYWithDuration(menu, 250L, 0.0F, menu.getHeight());
        animator.addListener(new ViewAnimatorListener(menu) {
            @Override
            public void onAnimationEnd(Animator animation) {
                menu.setVisibility(View.INVISIBLE);
            }
        });
        animator.start();
        adapter.setSelectMode(true);
        adapter.notifyDataSetChanged();
        recyclerView.setNestedEnable(false);
        nextButton.setText("完成");
    }

    public final void openTaskMarket() {
        Intent intent = new Intent(activity, TaskMarketActivity.class);
        // The current list goes along with the request, so the market screen receives what is
        // already chosen.
        intent.putExtra("task_array", tasks);
        startActivityForResult(intent, REQUEST_CODE_TASK_MARKET);
        MobclickAgent.onEvent(getApplicationContext(), isInitCreate?"create_task_click" : "manage_task_click", "添加");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == REQUEST_CODE_EDIT_TASK) {
                if (data == null)
                    return;
                // The position defaults to 0 when absent, and isValidIndex drops results whose
                // index no longer exists.
                int position = data.getIntExtra("position", 0);
                DefaultTaskBean task = data.getParcelableExtra("task");
                if (CollectionUtils.isValidIndex(position, tasks)) {
                    tasks.set(position, task);
                    // The payload true asks for a partial rebind of that row only.
                    adapter.notifyItemChanged(position, true);
                }
            } else if (requestCode == REQUEST_CODE_TASK_MARKET) {
                if (data == null)
                    return;
                List<DefaultTaskBean> taskBeans = data.getParcelableArrayListExtra("tasks");
                if (taskBeans == null || taskBeans.isEmpty())
                    return;
                for (DefaultTaskBean task : taskBeans) {
                    // Marks each incoming task with the extra label before it is added; the
                    // custom-name path below sets the same label.
                    task.setExtra("新增任务");
                }
                // New market tasks go to the top, so after saving they get the highest weights.
                tasks.addAll(0, taskBeans);
                adapter.notifyDataSetChanged();
                updateEmptyState();
            } else if (requestCode == REQUEST_CODE_CUSTOMIZE_NAME) {
                if (data == null)
                    return;
                DefaultTaskBean defaultTaskBean = data.getParcelableExtra("task");
                if (defaultTaskBean == null)
                    return;
                defaultTaskBean.setExtra("新增任务");
                tasks.add(0, defaultTaskBean);
                adapter.notifyDataSetChanged();
                updateEmptyState();
            } else if (requestCode == REQUEST_CODE_QUALIFICATIONS) {
                // Returning OK from the qualifications screen is taken as creation now being
                // allowed. The cached flag and the icon are updated, then the flow continues
                // straight to the name screen.
                customizeButton.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.icon_create_customize_task, 0, 0, 0);
                actionResult.setCanCreate(true);
                proceedToCustomize();
            }
            // Checked apart from the chain above: any OK result for request code 0 also passes OK
            // back and closes this screen.
            if (requestCode == 0) {
                setResult(Activity.RESULT_OK);
                finish();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Step mode ignores back entirely. Otherwise the first back press leaves sort mode and
        // only a second one leaves the screen.
        if (isStep) return;
        if (adapter != null && adapter.isSelectMode()) {
            exitSortMode();
            return;
        }
        super.onBackPressed();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 分步创建时屏蔽返回键
        if (isStep) {
            // In step mode the back key is reported as handled, and any other key returns false
            // without reaching the superclass.
            return keyCode == KeyEvent.KEYCODE_BACK;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_back) {
            finish();
        } else if (id == R.id.btn_create_customize_task) {
            proceedToCustomize();
        } else if (id == R.id.btn_add_new_task) {
            openTaskMarket();
        } else if (id == R.id.btn_next) {
            // The next button has two roles: in sort mode it ends sorting, and otherwise it saves.
            if (adapter.isSelectMode()) {
                exitSortMode();
            } else {
                saveTasks();
            }
        } else if (id == R.id.btn_task_order) {
            enterSortMode();
        }
    }

    /**
     * Called by the adapter from a row's drag handle, so a drag starts without waiting for a long
     * press.
     */
    private void startDrag(RecyclerView.ViewHolder viewHolder) {
        itemTouchHelper.startDrag(viewHolder);
    }

    public final void loadRecommendTasks() {
        showLoading();
        // isVisible() is passed as the request's constructor flag, where the other requests pass
        // true.
        RecommendTaskRequest request = new RecommendTaskRequest(isVisible());
        request.addHeader("childId", child.getChildId());
        disposables2.add(HttpTool.requestWithCallback(request, new ResponseCallback<List<DefaultTaskBean>>() {
            @Override
            public void onSuccess(List<DefaultTaskBean> list) {
                // Clears the loading or earlier overlay only on success; on failure the overlay is
                // replaced by the empty or error view instead.
                if (emptyContainer.getVisibility() == View.VISIBLE) {
                    emptyContainer.setVisibility(View.GONE);
                    emptyContainer.removeAllViews();
                }
                adapter.addAllItems(list);
                adapter.notifyDataSetChanged();
                recyclerView.scheduleLayoutAnimation();
            }

            @Override
            public void onFailure(int code, String message) {
                // The server message is shown before the empty or retry view.
                ToastUtil.show(activity, message);
                if (code == 404) {
                    showEmptyView();
                } else {
                    showErrorView(this::onRetry);
                }
            }

            private void onRetry(View view) {
                loadRecommendTasks();
            }

            @Override
            public void onStart(int i) {

            }

            @Override
            public void onProgress(int progress) {

            }
        }));
    }

    /**
     * Wraps the live list in an Observable, maps it through buildSaveRequest on the scheduler
     * chosen by SchedulerTransformer, executes the request, and handles results on the main
     * thread. The button's loading spinner is stopped in onStart and in the error handler.
     */
    public final void saveTasks() {
        nextButton.startLoading();
        disposables2.add(ExecuteTransformer.executeRequest(SchedulerTransformer.applyScheduler(Observable.just(tasks))
                .map(this::buildSaveRequest))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ResponseConsumer<>(new ResponseCallback<Void>() {
                    @Override
                    public void onSuccess(Void data) {
                        // Only when opened from settings, a ModeHolder(0) event is posted.
                        if (fromSetting)
                            EventBus.getDefault().post(new ModeHolder(0));
                        if (isStep) {
                            // In step mode the next step is opened with the same child and this
                            // screen stays open; otherwise OK is returned and the screen finishes.
                            CreateChildStepActivity.startStepForResult(activity,child);
                        } else {
                            setResult(Activity.RESULT_OK);
                            finish();
                        }
                        // A ChildHolder(4) event is posted after every successful save, in either
                        // mode.
                        EventBus.getDefault().post(new ChildHolder(4));
                    }

                    @Override
                    public void onFailure(int code, String message) {
                        ToastUtil.show(activity, message);
                    }

                    @Override
                    public void onStart(int progress) {
                        nextButton.stopLoading();
                    }

                    @Override
                    public void onProgress(int progress) {

                    }
                }), throwable -> {
                    ((Throwable) throwable).printStackTrace();
                    nextButton.stopLoading();
                    ToastUtil.show(activity, ((Throwable) throwable).getMessage());
                }));
    }

    /**
     * Each call builds a fresh empty widget and replaces whatever the overlay held. The -2 sizes
     * are WRAP_CONTENT and the widget is centred horizontally.
     */
    public final void showEmptyView() {
        EmptyContentWidget emptyView = new EmptyContentWidget(activity);
        FrameLayout.LayoutParams layoutParams = EmptyContentLayouts.layoutEmptyContent(emptyView, "没内容哦", -2, -2);
        layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
        emptyContainer.removeAllViews();
        emptyContainer.addView(emptyView, layoutParams);
        if (emptyContainer.getVisibility() != View.VISIBLE) {
            emptyContainer.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Like showEmptyView, but the widget is the network-error view, and the given listener is its
     * retry action.
     */
    public final void showErrorView(View.OnClickListener onClickListener) {
        NetworkDisableWidget errorView = new NetworkDisableWidget(activity);
        FrameLayout.LayoutParams layoutParams = NetworkDisableLayouts.layoutNetworkDisable(errorView, onClickListener, -2, -2);
        layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
        emptyContainer.removeAllViews();
        emptyContainer.addView(errorView, layoutParams);
        if (emptyContainer.getVisibility() != View.VISIBLE) {
            emptyContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Replaces the overlay content with a loading widget placed 30dp from the top. Success and
     * failure callbacks later clear it or swap in another widget.
     */
    public final void showLoading() {
        LoadingWidget loadingView = new LoadingWidget(activity);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(-2, -2);
        layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
        layoutParams.topMargin = DensityUtils.dpToPxInt(activity, 30);
        emptyContainer.removeAllViews();
        emptyContainer.addView(loadingView, layoutParams);
        if (emptyContainer.getVisibility() != View.VISIBLE) {
            emptyContainer.setVisibility(View.VISIBLE);
        }
    }
}
