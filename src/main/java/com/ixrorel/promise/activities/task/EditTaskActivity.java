/*
 * Lets the user adjust a task received through the intent and then hands the edited task back to
 * the caller. shouldInitData reads the task and pads its week list to seven entries. initData
 * decides which option widgets are shown and editable. onDelayedInit loads ranges and current
 * values into the widgets. initListeners connects handlers that write each change straight into
 * the shared task field and rebuild the subtitle. save returns the task with its position, and
 * finish plays a bottom-out animation before the activity really closes.
 */
package com.ixrorel.promise.activities.task;

import app.anim.AnimationCallback;
import app.util.TaskTextFormatter;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.ixrorel.promise.R;
import com.ixrorel.promise.beans.task.DefaultTaskBean;
import com.ixrorel.promise.beans.task.OptionBean;
import com.ixrorel.promise.library.BaseActivity;
import com.ixrorel.promise.widgets.EditTaskCycleWidget;
import com.ixrorel.promise.widgets.EditTaskOptionWidget;
import com.ixrorel.promise.widgets.TimingWidget;
import com.umeng.analytics.MobclickAgent;

import java.util.Locale;

import toast.ToastUtil;

/**
 * The task field is the only data the handlers change, and save passes that same object back to
 * the caller.
 */
public class EditTaskActivity extends BaseActivity {

    public TextView titleView;
    public TextView subtitleView;

    public EditTaskOptionWidget rewardWidget;
    public EditTaskOptionWidget punishWidget;
    public EditTaskOptionWidget timeWidget;
    public EditTaskOptionWidget amountWidget;
    public EditTaskOptionWidget frequencyWidget;
    public EditTaskOptionWidget durationWidget;

    public EditTaskCycleWidget cycleWidget;

    public TimingWidget timingWidget;

    public CheckBox checkBox;

    /**
     * Echoed back unchanged by save next to the task. It defaults to 0 when the intent has no
     * "position" extra.
     */
    public int position;
    /**
     * Edited in place by every change handler below, then returned by save.
     */
    public DefaultTaskBean task;

    @Override
    public int getLayoutId() {
        return R.layout.activity_edit_task;
    }

    @Override
    public boolean shouldInitData() {
        Intent intent = getIntent();
        position = intent.getIntExtra("position", 0);
        task = getIntent().getParcelableExtra("task");
        // Nothing below can run without a task, so the activity shows an error toast, finishes,
        // and returns false.
        if (task == null) {
            ToastUtil.show(activity, "数据错误");
            finish();
            return false;
        }
        // 将周期初始化
        if (task.getWeekList() == null) {
            // A missing week list becomes seven zeros, so weekChanged can index it by day.
            task.setWeekList(new int[7]);
        }
        // Any other length is forced to exactly 7. A 5-entry list keeps its five values and gains
        // two zeros; a 9-entry list keeps only its first seven. The Math.min bound stops the copy
        // from reading past a shorter array.
        if (task.getWeekList().length != 7) {
            int[] weeks = new int[7];
            for (int i = 0; i < Math.min(task.getWeekList().length, 7); i++) {
                weeks[i] = task.getWeekList()[i];
            }
            task.setWeekList(weeks);
        }
        return true;
    }

    @Override
    public void initViews() {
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
        checkBox = findViewById(R.id.checkbox);
    }

    @Override
    public void initData() {
        // 任务名称
        titleView.setText(task.getName());
        // 摘要
        refreshSummary();
        // Reward and punish are either shown as editable or removed with GONE. The requirement
        // widgets below instead take their editability from isCanEdit.
        if (task.getReward() != null && task.getReward().isShow()) {
            rewardWidget.setEditable(true);
        } else {
            rewardWidget.setVisibility(View.GONE);
        }
        if (task.getPunish() != null && task.getPunish().isShow()) {
            punishWidget.setEditable(true);
        } else {
            punishWidget.setVisibility(View.GONE);
        }
        // When neither reward nor punish is shown, the integral heading and its layout are hidden
        // as well. The condition repeats the two checks above.
        if (!(task.getReward() != null && task.getReward().isShow())
                && !(task.getPunish() != null && task.getPunish().isShow())) {
            findViewById(R.id.tv_title_integral).setVisibility(View.GONE);
            findViewById(R.id.tv_layout_integral).setVisibility(View.GONE);
        }
        // The four requirement widgets are only ever switched to VISIBLE here. When their option
        // is absent or not shown, their visibility stays as the layout defines it.
        if (task.getDurationRequire() != null && task.getDurationRequire().isShow()) {
            durationWidget.setVisibility(View.VISIBLE);
            durationWidget.setEditable(task.getDurationRequire().isCanEdit());
        }
        if (task.getTimeRequire() != null && task.getTimeRequire().isShow()) {
            timeWidget.setVisibility(View.VISIBLE);
            timeWidget.setEditable(task.getTimeRequire().isCanEdit());
        }
        if (task.getQuantityRequire() != null && task.getQuantityRequire().isShow()) {
            amountWidget.setVisibility(View.VISIBLE);
            amountWidget.setEditable(task.getQuantityRequire().isCanEdit());
        }
        if (task.getFrequency() != null && task.getFrequency().isShow()) {
            frequencyWidget.setVisibility(View.VISIBLE);
            frequencyWidget.setEditable(task.getFrequency().isCanEdit());
        }
        // 将所有视图显示动画显示
        Animation animation = AnimationUtils.loadAnimation(activity, R.anim.anim_bottom_in);
        // Entry animation for the content layout; finish plays the matching bottom-out animation
        // on the same view.
        findViewById(R.id.layout_content).startAnimation(animation);
    }

    @Override
    public void onDelayedInit() {
        // 设置可编辑的范围
        if (task.getReward() != null) {
            OptionBean optionBean = task.getReward();
            // Reward, punish and frequency use a fixed step of 1, while duration, time and
            // quantity take the step from their bean. Ranges and values are set whenever the bean
            // is non-null, even if initData hid the widget.
            rewardWidget.setRange(optionBean.getMin(), optionBean.getMax(), 1);
            rewardWidget.setValue(optionBean.getValue());
        }
        if (task.getPunish() != null) {
            OptionBean optionBean = task.getPunish();
            punishWidget.setRange(optionBean.getMin(), optionBean.getMax(), 1);
            punishWidget.setValue(optionBean.getValue());
        }
        if (task.getDurationRequire() != null) {
            OptionBean optionBean = task.getDurationRequire();
            durationWidget.setRange(optionBean.getMin(), optionBean.getMax(), optionBean.getStep());
            durationWidget.setValue(optionBean.getValue());
        }
        if (task.getTimeRequire() != null) {
            OptionBean optionBean = task.getTimeRequire();
            timeWidget.setRange(optionBean.getMin(), optionBean.getMax(), optionBean.getStep());
            timeWidget.setValue(optionBean.getValue());
        }
        if (task.getQuantityRequire() != null) {
            OptionBean optionBean = task.getQuantityRequire();
            amountWidget.setRange(optionBean.getMin(), optionBean.getMax(), optionBean.getStep());
            amountWidget.setValue(optionBean.getValue());
        }
        if (task.getFrequency() != null) {
            OptionBean optionBean = task.getFrequency();
            frequencyWidget.setRange(optionBean.getMin(), optionBean.getMax(), 1);
            frequencyWidget.setValue(optionBean.getValue());
        }
        // The week list always has 7 entries at this point because shouldInitData normalized it.
        cycleWidget.setWeek(task.getWeekList());
        timingWidget.setTime(task.getRemindTime());
        // A stored value of 1 checks the box and any other value leaves it unchecked.
        // integralChanged writes the flag back as 1 or 0.
        checkBox.setChecked(task.getUploadResource() == 1);
    }

    @Override
    public void initListeners() {
        // Each option handler stores the new value and returns a formatted label for it. The
        // cycle, timing and checkbox handlers return nothing.
        rewardWidget.setOnEventChangedListener(this::rewardChanged);
        punishWidget.setOnEventChangedListener(this::punishChanged);
        durationWidget.setOnEventChangedListener(this::durationChanged);
        timeWidget.setOnEventChangedListener(this::timeChanged);
        amountWidget.setOnEventChangedListener(this::amountChanged);
        frequencyWidget.setOnEventChangedListener(this::frequencyChanged);
        cycleWidget.setOnChangedListener(this::weekChanged);
        timingWidget.setOnTimeChangedListener(this::timingChanged);
        checkBox.setOnCheckedChangeListener(this::integralChanged);
    }

    @Override
    public String getPageName() {
        return "编辑系统任务";
    }

    @Override
    public void finish() {
        // The real finish is delayed until the bottom-out animation ends. Closing, saving and the
        // subclass's successful save all reach the activity's end through this path.
        Animation animation = AnimationUtils.loadAnimation(activity, R.anim.anim_bottom_out);
        animation.setAnimationListener(new AnimationCallback() {
            @Override
            public void onAnimationEnd(Animation animation) {
                // Qualified super call: it skips this override, so the animation is not started
                // again recursively.
                EditTaskActivity.super.finish();
                // A fade transition replaces the default window transition once the real finish
                // has run.
                EditTaskActivity.this.overridePendingTransition(R.anim.anim_alpha_in,
                        R.anim.anim_alpha_out);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationStart(Animation animation) {
            }
        });
        findViewById(R.id.layout_content).startAnimation(animation);
    }

    @Override
    public void onBackPressed() {
        // Logs a cancel event before the default back handling.
        MobclickAgent.onEvent(getApplicationContext(), "edit_task_save", "取消-虚拟键");
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Close logs a cancel event and finishes without setResult, so the caller receives
        // RESULT_CANCELED and no data.
        if (id == R.id.btn_close) {
            MobclickAgent.onEvent(getApplicationContext(), "edit_task_save", "取消-按钮");
            finish();
        } else if (id == R.id.btn_ok) {
            // save runs before the event is logged. In EditTaskCanSaveActivity save only starts a
            // request, so the event fires before the server answers.
            save();
            MobclickAgent.onEvent(getApplicationContext(), "edit_task_save", "保存");
        }
    }

    /**
     * Sends the original position and the edited task back with RESULT_OK, then runs the animated
     * finish. EditTaskCanSaveActivity overrides this.
     */
    public void save() {
        // 将数据传递给父视图
        Intent intent = new Intent();
        intent.putExtra("position", position);
        intent.putExtra("task", task);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    private String rewardChanged(float value) {
        // The float is cast to int, so any fraction is dropped: 3.7 is stored as 3. The label is
        // the value formatted with %.0f followed by 分.
        task.getReward().setValue((int) value);
        refreshSummary();
        MobclickAgent.onEvent(getApplicationContext(), "edit_task_click", "奖励分");
        return String.format(Locale.CHINA, "%.0f分", value);
    }

    private String punishChanged(float value) {
        task.getPunish().setValue((int) value);
        refreshSummary();
        MobclickAgent.onEvent(getApplicationContext(), "edit_task_click", "惩罚分");
        return String.format(Locale.CHINA, "%.0f分", value);
    }

    private String durationChanged(float value) {
        // Duration keeps the full float. Its label is built from the updated bean, so it reflects
        // what was stored.
        task.getDurationRequire().setValue(value);
        refreshSummary();
        MobclickAgent.onEvent(getApplicationContext(), "edit_task_click", "时长");
        return TaskTextFormatter.formatOption(task.getDurationRequire());
    }

    private String timeChanged(float value) {
        // Time is stored as an int, and its label is built by reading that stored value back from
        // the bean.
        task.getTimeRequire().setValue((int) value);
        refreshSummary();
        MobclickAgent.onEvent(getApplicationContext(), "edit_task_click", "时间");
        return TaskTextFormatter.formatTime((int) task.getTimeRequire().getValue());
    }

    private String amountChanged(float value) {
        task.getQuantityRequire().setValue(value);
        refreshSummary();
        MobclickAgent.onEvent(getApplicationContext(), "edit_task_click", "数量");
        return TaskTextFormatter.formatOption(task.getQuantityRequire());
    }

    private String frequencyChanged(float value) {
        task.getFrequency().setValue(value);
        refreshSummary();
        MobclickAgent.onEvent(getApplicationContext(), "edit_task_click", "频次");
        return TaskTextFormatter.formatOption(task.getFrequency());
    }

    private void weekChanged(int index, int value) {
        // The index goes straight into the 7-entry list, so any index outside 0–6 throws
        // ArrayIndexOutOfBoundsException.
        task.getWeekList()[index] = value;
        refreshSummary();
        MobclickAgent.onEvent(getApplicationContext(), "edit_task_click", "周期");
    }

    private void timingChanged(int time) {
        // Unlike the option handlers, this handler and integralChanged neither refresh the
        // subtitle nor log an event.
        task.setRemindTime(time);
    }

    private void integralChanged(CompoundButton buttonView, boolean isChecked) {
        task.setUploadResource(isChecked ? 1 : 0);
    }

    /**
     * Rebuilds the whole subtitle from the task. initData calls it once, and every option or week
     * change calls it again.
     */
    public final void refreshSummary() {
        subtitleView.setText(TaskTextFormatter.formatSummary(task));
    }

}
