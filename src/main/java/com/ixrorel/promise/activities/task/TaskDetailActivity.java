/*
 * Shows one task's details in a fragment chosen by task type, covering it with a loading overlay
 * until the fragment reports back through TaskDetailCallback. onDataLoaded reveals the fragment
 * with a circular animation and hides the overlay and the toolbar. onLoadError shows a retry
 * message instead. A valid result for request code 4 replaces taskBean and integralDetail and
 * forwards the new task to the fragment. finish turns a stored integralDetail into EventBus
 * updates before closing.
 */
package com.ixrorel.promise.activities.task;

import android.animation.Animator;
import android.app.Activity;
import android.content.Intent;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.widget.FrameLayout;

import app.binding.EmptyContentLayouts;
import app.dimen.DeviceUtils;
import app.event.ChildHolder;
import app.event.ModeHolder;
import app.taskdetail.BaseTaskFragment;
import app.taskdetail.TaskDetailCallback;
import app.taskdetail.TaskDetailFragment;
import app.taskdetail.StandardTaskDetailFragment;

import com.ixrorel.promise.R;
import com.ixrorel.promise.beans.task.TaskBean;
import com.ixrorel.promise.library.BaseActivity;
import com.ixrorel.promise.library.bean.ChildDetailBean;
import com.ixrorel.promise.library.bean.IntegralDetailBean;
import com.ixrorel.promise.view.AutoClearAnimationFrameLayout;
import com.ixrorel.promise.widgets.EmptyContentWidget;
import com.ixrorel.promise.widgets.LoadingWidget;

import androidx.annotation.Nullable;

import org.greenrobot.eventbus.EventBus;

public class TaskDetailActivity extends BaseActivity implements View.OnClickListener, TaskDetailCallback {


    public AutoClearAnimationFrameLayout contentContainer;

    public TaskBean taskBean;
    public ChildDetailBean childBean;
    public BaseTaskFragment contentFragment;

    public IntegralDetailBean integralDetail;

    public int position;
    /**
     * The only request code onActivityResult acts on; results for any other code are ignored.
     */
    public static final int REQUEST_CODE2 = 4;

    @Override
    public int getLayoutId() {
        return R.layout.activity_task_detail;
    }

    @Override
    public boolean shouldInitData() {
        taskBean = getIntent().getParcelableExtra("task_bean");
        childBean = getIntent().getParcelableExtra("child_bean");
        position = getIntent().getIntExtra("position", 0);
        // Returns false when there is no "task_bean" extra. child_bean may be absent, in which
        // case null is passed to the fragment.
        return taskBean != null;
    }

    @Override
    public void initViews() {
        contentContainer = findViewById(R.id.layout_empty_container);
    }

    @Override
    public void initData() {
        // The overlay stays until onDataLoaded hides it or onLoadError replaces it.
        showLoading();
        // Task type 0 gets StandardTaskDetailFragment; every other type gets TaskDetailFragment.
        if (taskBean.getTaskType() == 0) {
            contentFragment = StandardTaskDetailFragment.newInstance(childBean, taskBean);
        } else {
            contentFragment = TaskDetailFragment.newInstance(childBean, taskBean);
        }
        // commitNow attaches the fragment synchronously, so contentFragment is added by the time
        // initData returns.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.layout_container, contentFragment)
                .commitNow();
    }

    @Override
    public void onDelayedInit() {

    }

    @Override
    public void initListeners() {
    }

    @Override
    public void onClick(View v) {
        // Every click routed to this activity finishes it.
        finish();
    }

    @Override
    public String getPageName() {
        return "任务落地页";
    }

    /**
     * 数据加载完毕
     */
    @Override
    public void onDataLoaded() {

        DisplayMetrics displayMetrics = DeviceUtils.getDisplayMetrics(activity);
        // The reveal is centered horizontally (width >> 1 halves it) and one third down the
        // screen, and grows from radius 0 to the full screen height. On a 1080×2340 screen the
        // center is (540, 780), the final radius is 2340, and the reveal runs for 800 ms.
        int x = displayMetrics.widthPixels >> 1;
        int y = displayMetrics.heightPixels / 3;
        int startR = 0;
        int r = displayMetrics.heightPixels;
        Animator animator = ViewAnimationUtils.createCircularReveal(findViewById(R.id.layout_container),
                x, y, startR, r);
        animator.setDuration(800);
        animator.start();

        // The overlay and toolbar are hidden right after the reveal starts.
        contentContainer.setVisibility(View.GONE);
        findViewById(R.id.top_toolbar).setVisibility(View.GONE);
    }

    @Override
    public void onLoadError(int messageCode, String message) {
        // The displayed text is always 请重试; messageCode and message are not used.
        showError("请重试");
    }

    public final void showError(String message) {
        EmptyContentWidget emptyContentWidget = new EmptyContentWidget(activity);
        FrameLayout.LayoutParams params = EmptyContentLayouts.layoutEmptyContent(emptyContentWidget, message,
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;
        contentContainer.removeAllViews();
        contentContainer.addView(emptyContentWidget, params);
        if (contentContainer.getVisibility() != View.VISIBLE) {
            contentContainer.setVisibility(View.VISIBLE);
        }
    }

    public final void showLoading() {
        LoadingWidget loadingWidget = new LoadingWidget(activity);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT
                , FrameLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;
        contentContainer.removeAllViews();
        contentContainer.addView(loadingWidget, params);
        if (contentContainer.getVisibility() != View.VISIBLE) {
            contentContainer.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result is used only if the code is 4, the result is RESULT_OK, data is non-null and
        // both extras are present. A partial result leaves every field unchanged.
        if (requestCode == REQUEST_CODE2 && resultCode == Activity.RESULT_OK && data != null) {
            TaskBean resultTask = data.getParcelableExtra("task_bean");
            IntegralDetailBean resultIntegral = data.getParcelableExtra("integral_detail");
            if (resultTask != null && resultIntegral != null) {
                taskBean = resultTask;
                integralDetail = resultIntegral;
                contentFragment.onTaskUpdated(resultTask);
            }
        }
    }

    @Override
    public void finish() {
        // Events are posted only after a result stored integralDetail. ModeHolder(0) is always
        // posted in that case. ChildHolder(1, …) follows only when a child exists, after the new
        // integral data has been copied into it.
        if (integralDetail != null && position >= 0) {
            EventBus.getDefault().post(new ModeHolder(0));
            if (childBean != null) {
                childBean.setChildIntegralData(integralDetail);
                EventBus.getDefault().post(new ChildHolder(1, childBean));
            }
        }
        // The activity closes whether or not any events were posted.
        super.finish();
    }
}
