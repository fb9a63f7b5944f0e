/*
 * Lets the user adjust one task's options in a panel that slides up from the bottom, then hands
 * the edited task back to the caller. The task, its list position, the child id and the
 * initial-create flag all come from the launching intent. initViews shows an option widget only
 * when its option is present and marked visible, and loadData then fills each widget's range and
 * value. Every listener from initListeners writes its change straight into the shared task object
 * and refreshes the subtitle. On save, a task from initial creation is returned at once; any other
 * task is first sent to the server and returned only after a successful reply.
 */
package com.ixrorel.promise.activities;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.ixrorel.promise.R;
import com.ixrorel.promise.beans.task.DefaultTaskBean;
import com.ixrorel.promise.beans.task.OptionBean;
import com.ixrorel.promise.library.BaseActivity;
import com.ixrorel.promise.library.view.SubmitButton;
import com.ixrorel.promise.widgets.EditTaskCycleWidget;
import com.ixrorel.promise.widgets.EditTaskOptionWidget;
import com.ixrorel.promise.widgets.TimingWidget;
import com.umeng.analytics.MobclickAgent;

import common.lib.app.request.UpdateTaskRequest;
import common.lib.app.utils.OptionFormatter;
import common.lib.basic.anim.AnimationEndListener;
import common.lib.basic.http.RequestManager;
import common.lib.basic.http.request.ApiRequest;
import common.lib.basic.utils.ToastUtil;
import d.g.b.f_2;

import java.util.Locale;

/**
 * 编辑任务
 */
public class EditTaskActivity extends BaseActivity {

    /**
     * Edited in place by every listener and returned whole in the result intent. It must be
     * non-null, since parseIntent reads its week array right away.
     */
    public DefaultTaskBean task;
    /**
     * Sent as the childId parameter of the update request; it is not used anywhere else here.
     */
    public String childId;

    public TextView titleView;
    public TextView subtitleView;
    public EditTaskOptionWidget rewardWidget;
    public EditTaskOptionWidget punishWidget;
    public EditTaskOptionWidget durationWidget;
    public EditTaskOptionWidget timeWidget;
    public EditTaskOptionWidget amountWidget;
    public EditTaskOptionWidget frequencyWidget;
    public EditTaskCycleWidget cycleWidget;
    public TimingWidget timingWidget;
    public SubmitButton submitButton;

    // 来源于初始创建
    public boolean initCreate;
    /**
     * Index of the task in the caller's list, echoed back unchanged in the result so the caller
     * can replace that entry; it defaults to 0.
     */
    public int position;

    @Override
    public int getContentViewId() {
        return R.layout.activity_edit_task;
    }

    @Override
    public void findViews() {
        titleView = findViewById(R.id.tv_title);
        subtitleView = findViewById(R.id.tv_subtitle);
        rewardWidget = findViewById(R.id.widget_option_reward);
        punishWidget = findViewById(R.id.widget_option_punish);
        durationWidget = findViewById(R.id.widget_option_duration);
        timeWidget = findViewById(R.id.widget_option_time);
        amountWidget = findViewById(R.id.widget_option_amount);
        frequencyWidget = findViewById(R.id.widget_option_frequency);
        cycleWidget = findViewById(R.id.widget_edit_task_cycle);
        timingWidget = findViewById(R.id.widget_timing);
        submitButton = findViewById(R.id.btn_ok);
    }

    @Override
    public boolean parseIntent() {
        position = getIntent().getIntExtra("position", 0);
        task = getIntent().getParcelableExtra("task");
        initCreate = getIntent().getBooleanExtra("is_init_create", false);
        childId = getIntent().getStringExtra("child_id");
        // The cycle widget and the day listener index the week array by day, so it is forced to
        // exactly seven entries. A null array becomes seven zeros, a shorter one is zero-padded
        // and a longer one is cut; for example {1,0,1} becomes {1,0,1,0,0,0,0}.
        if (task.getWeek() == null) {
            task.setWeek(new int[7]);
        }
        if (task.getWeek().length != 7) {
            int[] array = new int[7];
            for (int i = 0; i < Math.min(task.getWeek().length, 7); i++)
                array[i] = task.getWeek()[i];
            task.setWeek(array);
        }
        return true;
    }

    @Override
    public void initViews() {
        titleView.setText(task.getTitle());
        updateSubtitle();
        // Reward and punish widgets are always editable when shown, unlike the four widgets below,
        // whose editability comes from their option.
        if (task.getRewardOption() != null && task.getRewardOption().isVisible())
            rewardWidget.setEditable(true);
        else
            rewardWidget.setVisibility(View.GONE);
        if (task.getPunishOption() != null && task.getPunishOption().isVisible())
            punishWidget.setEditable(true);
        else
            punishWidget.setVisibility(View.GONE);
        // When neither score option is shown, the score heading and its layout are hidden too, so
        // no empty section is left.
        if ((task.getRewardOption() == null || !task.getRewardOption().isVisible()) &&
                (task.getPunishOption() == null || !task.getPunishOption().isVisible())) {
            findViewById(R.id.tv_title_integral).setVisibility(View.GONE);
            findViewById(R.id.tv_layout_integral).setVisibility(View.GONE);
        }
        // These four widgets are only ever switched to visible here; if their option is missing or
        // hidden, they keep the visibility the layout gives them.
        if (task.getDurationOption() != null && task.getDurationOption().isVisible()) {
            durationWidget.setVisibility(View.VISIBLE);
            durationWidget.setEditable(task.getDurationOption().isEditable());
        }
        if (task.getTimeOption() != null && task.getTimeOption().isVisible()) {
            timeWidget.setVisibility(View.VISIBLE);
            timeWidget.setEditable(task.getTimeOption().isEditable());
        }

        if (task.getAmountOption() != null && task.getAmountOption().isVisible()) {
            amountWidget.setVisibility(View.VISIBLE);
            amountWidget.setEditable(task.getAmountOption().isEditable());
        }

        if (task.getFrequencyOption() != null && task.getFrequencyOption().isVisible()) {
            frequencyWidget.setVisibility(View.VISIBLE);
            frequencyWidget.setEditable(task.getFrequencyOption().isEditable());
        }


        // Slides the content in from the bottom; finish plays the matching slide-out.
        Animation animation = AnimationUtils.loadAnimation(activity, R.anim.anim_bottom_in);
        findViewById(R.id.layout_content).startAnimation(animation);
    }

    @Override
    public void loadData() {
        // Reward, punish and frequency use a fixed step of 1, while duration, time and amount take
        // the step stored in their option.
        if (task.getRewardOption() != null) {
            OptionBean optionBean = task.getRewardOption();
            rewardWidget.setRange(optionBean.getMinValue(), optionBean.getMaxValue(), 1F);
            rewardWidget.setValue(optionBean.getValue());
        }
        if (task.getPunishOption() != null) {
            OptionBean optionBean = task.getPunishOption();
            punishWidget.setRange(optionBean.getMinValue(), optionBean.getMaxValue(), 1F);
            punishWidget.setValue(optionBean.getValue());
        }
        if (task.getDurationOption() != null) {
            OptionBean optionBean = task.getDurationOption();
            durationWidget.setRange(optionBean.getMinValue(), optionBean.getMaxValue(), optionBean.getStep());
            durationWidget.setValue(optionBean.getValue());
        }
        if (task.getTimeOption() != null) {
            OptionBean optionBean = task.getTimeOption();
            timeWidget.setRange(optionBean.getMinValue(), optionBean.getMaxValue(), optionBean.getStep());
            timeWidget.setValue(optionBean.getValue());
        }
        if (task.getAmountOption() != null) {
            OptionBean optionBean = task.getAmountOption();
            amountWidget.setRange(optionBean.getMinValue(), optionBean.getMaxValue(), optionBean.getStep());
            amountWidget.setValue(optionBean.getValue());
        }
        if (task.getFrequencyOption() != null) {
            OptionBean optionBean = task.getFrequencyOption();
            frequencyWidget.setRange(optionBean.getMinValue(), optionBean.getMaxValue(), 1F);
            frequencyWidget.setValue(optionBean.getValue());
        }
        // Unlike the options, week and timing are always set; by this point parseIntent has
        // already made week seven entries long.
        cycleWidget.setWeek(task.getWeek());
        timingWidget.setTime(task.getTiming());
    }

    @Override
    public void initListeners() {
        // Each listener stores the new value in the task, refreshes the subtitle, logs an
        // analytics event and returns the text the widget shows. Score values are cut to int and
        // printed with no decimals, so 3.0 is shown as "3分".
        rewardWidget.setOnEventChangedListener(value -> {
            task.getRewardOption().setValue((int) value);
            updateSubtitle();
            MobclickAgent.onEvent(getApplicationContext(), "edit_task_click", "奖励分");
            return String.format(Locale.CHINA, "%.0f分", value);
        });
        punishWidget.setOnEventChangedListener(value -> {
            task.getPunishOption().setValue((int) value);
            updateSubtitle();
            MobclickAgent.onEvent(getApplicationContext(), "edit_task_click", "惩罚分");
            return String.format(Locale.CHINA, "%.0f分", value);
        });
        durationWidget.setOnEventChangedListener(value -> {
            // Duration, amount and frequency keep the raw float value, while reward, punish and
            // time are truncated to int.
            task.getDurationOption().setValue(value);
            updateSubtitle();
            MobclickAgent.onEvent(getApplicationContext(), "edit_task_click", "时长");
            return OptionFormatter.format(task.getDurationOption());
        });
        // Time is stored as an int and formatted from that int, rather than from the whole option
        // as duration and amount are.
        timeWidget.setOnEventChangedListener(value -> {
            task.getTimeOption().setValue((int) value);
            updateSubtitle();
            MobclickAgent.onEvent(getApplicationContext(), "edit_task_click", "时间");
            return OptionFormatter.format((int) task.getTimeOption().getValue());
        });
        amountWidget.setOnEventChangedListener(value -> {
            task.getAmountOption().setValue(value);
            updateSubtitle();
            MobclickAgent.onEvent(getApplicationContext(), "edit_task_click", "数量");
            return OptionFormatter.format(task.getAmountOption());
        });
        frequencyWidget.setOnEventChangedListener(value -> {
            task.getFrequencyOption().setValue(value);
            updateSubtitle();
            MobclickAgent.onEvent(getApplicationContext(), "edit_task_click", "频次");
            return OptionFormatter.format(task.getFrequencyOption());
        });
        // Here position is the day index sent by the cycle widget, and it shadows the field; it
        // indexes the seven-entry week array.
        cycleWidget.setOnChangedListener((position, value) -> {
            task.getWeek()[position] = value;
            updateSubtitle();
            MobclickAgent.onEvent(getApplicationContext(), "edit_task_click", "周期");
        });
        // A timing change only updates the task: there is no subtitle refresh and no analytics
        // event.
        timingWidget.setOnTimeChangedListener(time -> task.setTiming(time));
    }

    /**
     * Every call first plays the slide-out animation and only runs the real finish once it ends.
     * The fade pair then replaces the default window transition.
     */
    @Override
    public void finish() {
        Animation animation = AnimationUtils.loadAnimation(activity, R.anim.anim_bottom_out);
        animation.setAnimationListener(new AnimationEndListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                EditTaskActivity.super.finish();
                overridePendingTransition(R.anim.anim_alpha_in, R.anim.anim_alpha_out);
            }
        });
        findViewById(R.id.layout_content).startAnimation(animation);
    }

    @Override
    public void onBackPressed() {
        MobclickAgent.onEvent(getApplicationContext(), "edit_task_save", "取消-虚拟键");
        super.onBackPressed();

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_close:
                MobclickAgent.onEvent(getApplicationContext(), "edit_task_save", "取消-按钮");
                finish();
                break;
            case R.id.btn_ok:
                // A task from initial creation is not saved to the server here; it goes straight
                // back to the caller. The save event is logged in both branches.
                if (initCreate)
                    sendResultAndFinish();
                else
                    submitTask();
                MobclickAgent.onEvent(getApplicationContext(), "edit_task_save", "保存");
                break;
        }
    }

    /**
     * Serializes the whole edited task to JSON and sends it, together with the child id, in an
     * update request. The submit button shows its loading state while the request runs.
     */
    private void submitTask() {
        f_2 builder = new f_2();
        builder.e();
        submitButton.showLoading();
        ApiRequest request = new UpdateTaskRequest();
        request.addParams("childId", childId);
        request.addParams("json", builder.a().a(task));
        request.setOnResponseListener(new ApiRequest.OnResponseListener<DefaultTaskBean>() {
            @Override
            public void onWillComplete(boolean isStart) {
                submitButton.hideLoading();
            }

            @Override
            public void onSuccess(DefaultTaskBean data) {
                // The task returned by the server is not used; the locally edited task is what
                // goes back to the caller.
                sendResultAndFinish();
            }

            @Override
            public void onFailure(int code, String message) {
                // On failure the screen stays open with the edits intact, so the user can press
                // save again.
                ToastUtil.show(activity, message);
            }
        });
        disposables.b(RequestManager.getInstance().execute(request));
    }

    /**
     * Returns the edited task and its original position with RESULT_OK, then runs the animated
     * finish.
     */
    private void sendResultAndFinish() {
        Intent intent = new Intent();
        intent.putExtra("position", position);
        intent.putExtra("task", task);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    /**
     * The subtitle summarizes the whole task, so it is recomputed after every option or day
     * change.
     */
    private void updateSubtitle() {
        subtitleView.setText(OptionFormatter.format(task));
    }
}
