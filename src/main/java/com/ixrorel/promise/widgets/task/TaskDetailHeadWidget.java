/*
 * Fills the header card of a task detail screen: the task icon and name, the child, three animated
 * counters, an optional medal, and a state area that shows the check-in score, upload progress or
 * upload failure. setData stores the child, the task and the mode, and renders once both beans are
 * set. setDetailData then merges server detail into the task, animates the counters, renders again
 * and registers a review listener with ReviewResultList. That listener keeps only events with the
 * same child id and task id, and it posts state-area changes to the main thread through one shared
 * loadDisposable. Clicks leave through ActionListener, except the medal, which opens
 * TaskDetailMedalActivity; detaching removes the listener.
 */
package com.ixrorel.promise.widgets.task;

import app.util.TaskTextFormatter;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import app.common.RequestCallback;
import app.common.ReviewResultList;

import app.bean.ContentDraft;
import app.bean.TaskDetailBean;

import app.binding.ChildBinder;

import app.json.GsonProvider;

import app.dimen.TimeUtils;

import com.ixrorel.promise.R;
import com.ixrorel.promise.activities.task.TaskDetailMedalActivity;
import com.ixrorel.promise.beans.task.DefaultTaskBean;
import com.ixrorel.promise.beans.task.ReviewResultBean;
import com.ixrorel.promise.beans.task.TaskBean;
import com.ixrorel.promise.library.bean.ChildBean;
import com.ixrorel.promise.library.bean.ChildDetailBean;
import com.ixrorel.promise.library.view.Button;
import com.ixrorel.promise.library.view.SubmitButton;
import com.facebook.drawee.view.SimpleDraweeView;

import io.reactivex.rxjava3.core.Observable;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;

import io.reactivex.rxjava3.disposables.Disposable;

import java.util.Locale;

import user.UserManager;

public class TaskDetailHeadWidget extends FrameLayout implements View.OnClickListener {
    // 布局容器
    public LinearLayout notObtainedLayout;
    public ConstraintLayout systemTaskLayout;
    // 任务图标
    public SimpleDraweeView taskIconView;
    public TextView taskNameText;
    public TextView taskDescText;
    public Button joinButton;
    public SimpleDraweeView childAvatarView;
    public TextView childNameText;
    public TextView startTimeText;
    public TaskDetailNumberWidget number1Widget;
    public TaskDetailNumberWidget number2Widget;
    public TaskDetailNumberWidget number3Widget;
    public TextView number1DescText;
    public TextView number2DescText;
    public TextView number3DescText;
    public SimpleDraweeView medalView;
    public SubmitButton uploadButton;
    public TextView taskStopText;
    public TextView uploadFailText;
    // 实例
    public TaskBean latestTask;
    public TaskBean taskBean;
    /**
     * Each review callback disposes this before posting its own update, so only the update from
     * the most recently received callback reaches the views.
     */
    public Disposable loadDisposable;
    public RequestCallback<ReviewResultBean> reviewResultListener;
    // 状态
    public int taskMode;
    /**
     * Copied from the detail's hasTask value; it stays 0 until setDetailData runs, so modes 0 and
     * 1 start on the not-obtained layout.
     */
    public int completionState;
    // 数据
    public ChildDetailBean childBean;
    public TaskDetailBean detailData;
    // 事件回调
    public ActionListener clickListener;


    public TaskDetailHeadWidget(Context context) {
        this(context, null, 0);
    }

    public TaskDetailHeadWidget(@androidx.annotation.NonNull Context context, @androidx.annotation.Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TaskDetailHeadWidget(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setBackgroundResource(R.drawable.bg_mask_r12_white);

        // The two-argument inflate attaches the layout to this widget as its root.
        LayoutInflater.from(context).inflate(R.layout.widget_task_detial_head, this);

        notObtainedLayout = findViewById(R.id.layout_not_obtained);

        taskIconView = findViewById(R.id.iv_task_icon);
        taskNameText = findViewById(R.id.tv_task_name);
        taskDescText = findViewById(R.id.tv_task_desc);
        joinButton = findViewById(R.id.btn_join_my);

        systemTaskLayout = findViewById(R.id.layout_system_task);

        childAvatarView = findViewById(R.id.iv_avatar);
        childNameText = findViewById(R.id.tv_child_name);
        startTimeText = findViewById(R.id.tv_start_time);
        number1Widget = findViewById(R.id.tv_number1);
        number2Widget = findViewById(R.id.tv_number2);
        number3Widget = findViewById(R.id.tv_number3);
        number1DescText = findViewById(R.id.tv_number1_desc);
        number2DescText = findViewById(R.id.tv_number2_desc);
        number3DescText = findViewById(R.id.tv_number3_desc);
        medalView = findViewById(R.id.iv_medal);
        View stateLayout = findViewById(R.id.layout_task_state);
        uploadButton = findViewById(R.id.btn_upload_ing);
        taskStopText = findViewById(R.id.tv_task_stop);
        uploadFailText = findViewById(R.id.tv_upload_fail);

        // All three clickable views route to onClick, which tells them apart by view id.
        medalView.setOnClickListener(this);
        joinButton.setOnClickListener(this);
        stateLayout.setOnClickListener(this);

        // Default units are days, times and points; setDetailData resets counter 2's unit by mode.
        number1Widget.setUnit("天");
        number2Widget.setUnit("次");
        number3Widget.setUnit("分");

    }

    public void setData(ChildDetailBean childBean, TaskBean taskBean, int taskMode) {
        this.childBean = childBean;
        this.taskBean = taskBean;
        this.taskMode = taskMode;
        // refreshView dereferences taskBean without a check, so rendering waits until both beans
        // are set; otherwise the fields are only stored.
        if (this.childBean != null && this.taskBean != null) {
            refreshView();
        }
    }

    public void setDefaultTask(DefaultTaskBean taskBean) {
        // 任务描述
        taskDescText.setText(TaskTextFormatter.format(taskBean));
    }

    /**
     * With a record and a non-zero score, taskResult 1 gives a plus sign and any other value a
     * minus: score 5 shows "已打卡 +5 分" or "已打卡 -5 分". A score of 0 shows just "已打卡", and no record
     * shows "任务打卡".
     */
    public final void refreshScoreText() {
        if (taskBean.getRecord() != null) {
            if (taskBean.getRecord() != null) {
                if (taskBean.getRecord().getScore() != 0) {
                    taskStopText.setText(String.format(
                            Locale.CHINA,
                            "已打卡 %s 分",
                            taskBean.getRecord().getTaskResult() == 1 ? "+" + taskBean.getRecord().getScore() : "-" + taskBean.getRecord().getScore()));
                } else {
                    taskStopText.setText("已打卡");
                }
            }
        } else {
            taskStopText.setText("任务打卡");
        }
    }

    /**
     * Removing the previous listener first keeps repeated setDetailData calls from stacking
     * listeners on the singleton.
     */
    public final void registerReviewListener() {
        if (reviewResultListener != null)
            ReviewResultList.getInstance().removeListener(reviewResultListener);
        reviewResultListener = new RequestCallback<ReviewResultBean>() {
            @Override
            public void onError(ContentDraft requestKey, Throwable error) {
                // The draft summary must be TaskBean JSON. Like the other callbacks, this
                // matches on child id and task id. Setting latestTask enables retry in
                // onClick.
                TaskBean errorTaskBean = GsonProvider.createGson().fromJson(requestKey.getSummary(), TaskBean.class);
                // 只处理当前任务
                if (!isIgnorableTask(errorTaskBean)) {
                    latestTask = errorTaskBean;
                    if (loadDisposable != null)
                        loadDisposable.dispose();
                    loadDisposable = Observable.just(requestKey)
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(this::showUploadFailed, Throwable::printStackTrace);
                }
            }

            // An event is ignored when the widget has no child or no task, when the event's child
            // id is null or differs, or when the task ids differ. The comparison calls equals on
            // the event's task id, so that id must be non-null.
            private boolean isIgnorableTask(TaskBean taskBean) {
                if (childBean == null)
                    return true;
                return !(taskBean.getChildId() != null && taskBean.getChildId().equals(childBean.getChildId())
                        && TaskDetailHeadWidget.this.taskBean != null && taskBean.getTaskId().equals(TaskDetailHeadWidget.this.taskBean.getTaskId()));
            }

            @Override
            public void onSuccess(ContentDraft requestKey, ReviewResultBean resultBean) {
                // The result bean goes to isIgnorableTask directly as a TaskBean, so a success is
                // matched on its own ids without parsing the draft summary.
                if (isIgnorableTask(resultBean))
                    return;
                // 上传完成
                latestTask = null;
                if (loadDisposable != null)
                    loadDisposable.dispose();
                // The result replaces the widget's task, so showTaskStopped's refreshScoreText
                // reads the new record and score.
                taskBean = resultBean;
                loadDisposable = Observable.just(requestKey)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(this::showTaskStopped, Throwable::printStackTrace);

            }

            @Override
            public void onProgress(ContentDraft requestKey, float progress) {
                // The summary is parsed again on every progress event to find which child and task
                // the upload belongs to.
                TaskBean uploadingTaskBean = GsonProvider.createGson().fromJson(requestKey.getSummary(), TaskBean.class);
                // 判断不处理的
                if (isIgnorableTask(uploadingTaskBean))
                    return;
                // 刷新任务进度
                if (loadDisposable != null)
                    loadDisposable.dispose();
                loadDisposable = Observable.just(progress)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(this::showUploadProgress, Throwable::printStackTrace);

            }

            // Nothing happens at submission start; the loading look begins with the first matching
            // progress event.
            @Override
            public void onSubscribe(Disposable d, ContentDraft requestKey) {

            }

            private void showUploadFailed(ContentDraft requestKey) throws Throwable {
                uploadButton.setVisibility(INVISIBLE);
                uploadFailText.setVisibility(VISIBLE);
                taskStopText.setVisibility(INVISIBLE);
                uploadButton.stopLoading();
            }

            private void showUploadProgress(Float progress) throws Throwable {
                // The state area switches to loading only while the upload button is not yet
                // visible, so only the first of a run of progress events changes the views.
                if (uploadButton.getVisibility() != VISIBLE) {
                    uploadButton.setVisibility(VISIBLE);
                    uploadFailText.setVisibility(INVISIBLE);
                    taskStopText.setVisibility(INVISIBLE);
                    uploadButton.startLoading();
                }
            }

            private void showTaskStopped(ContentDraft requestKey) throws Throwable {
                uploadButton.setVisibility(INVISIBLE);
                uploadFailText.setVisibility(INVISIBLE);
                taskStopText.setVisibility(VISIBLE);
                uploadButton.stopLoading();
                refreshScoreText();
            }
        };
        // The listener is added only when the widget's child owns the task. This line dereferences
        // taskBean and childBean.getChildId(), so setData must have supplied both.
        if (childBean != null && childBean.getChildId().equals(taskBean.getChildId()))
            ReviewResultList.getInstance().addListener(reviewResultListener);
    }

    public final void refreshView() {
        // 控制显示隐藏
        switch (taskMode) {
            case 0:
            case 1:
                if (completionState == 0) {
                    notObtainedLayout.setVisibility(VISIBLE);
                    systemTaskLayout.setVisibility(GONE);
                } else {
                    notObtainedLayout.setVisibility(GONE);
                    systemTaskLayout.setVisibility(VISIBLE);
                    number1DescText.setText("已坚持");
                    number2DescText.setText("上榜");
                    number3DescText.setText("共获得");
                }
                break;
            case 2:
                // In mode 2 this runs after setDetailData has shown the medal, so the medal always
                // ends up hidden in that mode.
                notObtainedLayout.setVisibility(GONE);
                systemTaskLayout.setVisibility(VISIBLE);
                number1DescText.setText("已坚持");
                number2DescText.setText("连续打卡");
                number3DescText.setText("共获得");
                // 隐藏勋章
                medalView.setVisibility(GONE);
                break;
            default:
                break;
        }
        // 显示数据
        if (childBean != null && childBean.getAvatars() != null) {
            ChildBinder.bindAvatar(childBean, childAvatarView);
            childNameText.setText(childBean.getName());
        }
        if (taskBean.getCovers() != null)
            taskIconView.setImageURI(taskBean.getCovers().getUrl());
        taskNameText.setText(taskBean.getName());
        // 设置按钮文字
        if (childBean != null)
            joinButton.setText(String.format(Locale.CHINA, "添加到%s的任务", childBean.getName()));
        else if (UserManager.getInstance().getCurrentChild() != null)
            joinButton.setText(String.format(Locale.CHINA, "添加到%s的任务", UserManager.getInstance().getCurrentChild().getName()));
        else
            joinButton.setText("添加任务");
        // The state text is recomputed at the end of every render.
        refreshScoreText();
    }

    public void updateTaskBean(TaskBean taskBean) {
        // Only the state text follows the new task; the icon and name keep the old task's values
        // until refreshView runs again.
        this.taskBean = taskBean;
        refreshScoreText();
    }

    public void setDetailData(TaskDetailBean data) {
        // A null detail is ignored; otherwise taskBean must already be set, because the record is
        // copied into it.
        if (data == null) {
            return;
        }
        this.detailData = data;
        this.taskBean.setRecord(data.getRecord());
        // Must be set before the refreshView call below reads it to choose a layout.
        completionState = data.getHasTask();
        // 设置数字动画
        number1Widget.animateToValue(data.getTaskDay(), 300);
        number3Widget.animateToValue(data.getTaskIntegral(), 400);
        // Mode 2 shows consecutive check-in days in days; other modes show the on-list count in
        // times.
        if (taskMode == 2) {
            // 连续打卡
            number2Widget.animateToValue(data.getSuccessiveDay(), 350);
            number2Widget.setUnit("天");
        } else {
            number2Widget.animateToValue(data.getOnListCount(), 350);
            number2Widget.setUnit("次");
        }
        // The medal view shows whenever a pendant exists, but the image is set only when hasMedal
        // is true; otherwise the view keeps its current image.
        if (data.getPendant() != null) {
            medalView.setVisibility(VISIBLE);
            if (data.getHasMedal()) {
                medalView.setImageURI(data.getPendant().getCovers().getOrigin());
            }
        } else {
            medalView.setVisibility(GONE);
        }
        // The begin time is shown as a year-month-day date followed by 起.
        startTimeText.setText(String.format(Locale.CHINA, "%s起", TimeUtils.formatDateWithPattern(data.getBeginTime(), "yyyy年M月d日")));
        // Rendering comes before listener registration, so refreshView's state text is in place
        // before any review event can change it.
        refreshView();
        registerReviewListener();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_join_my:
                // The choice depends on UserManager's current child, not on the widget's
                // childBean.
                if (UserManager.getInstance().getCurrentChild() == null) {
                    // 没有当前孩子
                    if (clickListener != null)
                        clickListener.onAddTaskWithoutChild();
                } else {
                    if (clickListener != null)
                        clickListener.onAddTaskWithChild();
                }
                break;
            case R.id.iv_medal:
                // 显示任务勋章
                Intent recordDetailIntent = new Intent(getContext(), TaskDetailMedalActivity.class);
                recordDetailIntent.putExtra("child_bean", childBean);
                recordDetailIntent.putExtra("task_bean", taskBean);
                // Reads detailData without a check; setDetailData is the only code here that shows
                // the medal, and it sets detailData first.
                recordDetailIntent.putExtra("medal_bean", detailData.getPendant());
                getContext().startActivity(recordDetailIntent);
                break;
            case R.id.layout_task_state:
                // A retry needs the failure text to be visible, latestTask to be set and a
                // listener. Otherwise control falls through to onTaskStateClick with the current
                // task.
                if (uploadFailText.getVisibility() == VISIBLE) {
                    // 上传失败
                    if (latestTask != null && clickListener != null) {
                        clickListener.onRetryUpload();
                        break;
                    }
                }
                if (clickListener != null)
                    clickListener.onTaskStateClick(taskBean);
                break;
            default:
                break;
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Unregistering stops ReviewResultList from calling into a view that is no longer
        // attached.
        if (reviewResultListener != null)
            ReviewResultList.getInstance().removeListener(reviewResultListener);
    }

    public void setClickListener(ActionListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * Receives the header's user actions; the widget has no default handling for any of them.
     */
    public interface ActionListener {
        void onAddTaskWithoutChild();

        void onAddTaskWithChild();

        void onTaskStateClick(TaskBean taskBean);

        void onRetryUpload();
    }
}
