/*
 * Builds a vertical block with a bold title above a horizontally scrollable row of seven toggle
 * buttons labelled 周一 to 周日, used to pick weekdays. Every constructor runs init. init reads the
 * paddings and optional margins first, then creates weekContainer, and only after that calls the
 * add-day methods, because those methods read the paddings and add into weekContainer. A tap
 * toggles a button and reports its day index, 0 for 周一 through 6 for 周日, with 1 or 0 to the
 * listener. setWeek sets the same states from an array without reporting.
 */
package com.ixrorel.promise.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixrorel.promise.R;

import androidx.annotation.Nullable;

import app.dimen.DensityUtils;

public class EditTaskCycleWidget extends LinearLayout {


    //周一
    public TextView day1Button;
    public TextView day2Button;
    public TextView day3Button;
    public TextView day4Button;
    public TextView day5Button;
    public TextView day6Button;
    //周日
    public TextView day7Button;
    /**
     * Horizontal padding inside each day button, in pixels; init sets it to 10dp before any button
     * is made.
     */
    public int horizontalPadding;
    /**
     * Gap between a button's left drawable and its text, 8dp in pixels.
     */
    public int drawablePadding;

    /**
     * Receives each toggle; it may stay null.
     */
    public OnDayChangedListener onChangedListener;

    // 参数
    public int startMargin;
    /**
     * Right counterpart of startMargin, read from styleable index 0.
     */
    public int endMargin;

    public EditTaskCycleWidget(Context context) {
        super(context);
        init(context, null);
    }

    /**
     * 按下某天
     */
    private void onDayClicked(View view) {
        // Toggles first so the listener below receives the new state, not the old one.
        view.setSelected(!view.isSelected());
        int day = 1;
        // Maps the button id to a 0-based day, btn_day1 to 0 and btn_day7 to 6, so tapping an
        // unselected 周三 button sends (2, 1). Any other id returns without notifying, although the
        // toggle above has already happened.
        switch (view.getId()) {
            case R.id.btn_day1:
                day = 0;
                break;
            case R.id.btn_day2:
                day = 1;
                break;
            case R.id.btn_day3:
                day = 2;
                break;
            case R.id.btn_day4:
                day = 3;
                break;
            case R.id.btn_day5:
                day = 4;
                break;
            case R.id.btn_day6:
                day = 5;
                break;
            case R.id.btn_day7:
                day = 6;
                break;
            default:
                return;
        }
        // Without a listener set, the click only toggles the button. Checked is 1 for selected
        // and 0 for not.
        if (onChangedListener != null) {
            onChangedListener.onDayChanged(day, view.isSelected() ? 1 : 0);
        }
    }

    /**
     * 创建周一按钮
     *
     * @param context 上下文
     */
    public final void addDay1Button(Context context, LinearLayout.LayoutParams layoutParams) {
        // Needs weekContainer to exist, and init calls this only after creating it; the context is
        // used only to build the button.
        day1Button = createDayButton(context);
        day1Button.setId(R.id.btn_day1);
        day1Button.setText("周一");
        weekContainer.addView(day1Button, layoutParams);

    }

    /**
     * 创建周二按钮
     *
     * @param context 上下文
     */
    public final void addDay2Button(Context context, LinearLayout.LayoutParams layoutParams) {
        day2Button = createDayButton(context);
        day2Button.setId(R.id.btn_day2);
        day2Button.setText("周二");
        weekContainer.addView(day2Button, layoutParams);
    }

    /**
     * 创建周三按钮
     *
     * @param context 上下文
     */
    public final void addDay3Button(Context context, LinearLayout.LayoutParams layoutParams) {
        day3Button = createDayButton(context);
        day3Button.setId(R.id.btn_day3);
        day3Button.setText("周三");
        weekContainer.addView(day3Button, layoutParams);
    }

    /**
     * 创建周四按钮
     *
     * @param context 上下文
     */
    public final void addDay4Button(Context context, LinearLayout.LayoutParams layoutParams) {
        day4Button = createDayButton(context);
        day4Button.setId(R.id.btn_day4);
        day4Button.setText("周四");
        weekContainer.addView(day4Button, layoutParams);
    }

    /**
     * 创建周五按钮
     *
     * @param context 上下文
     */
    public final void addDay5Button(Context context, LinearLayout.LayoutParams layoutParams) {
        day5Button = createDayButton(context);
        day5Button.setId(R.id.btn_day5);
        day5Button.setText("周五");
        weekContainer.addView(day5Button, layoutParams);
    }

    /**
     * 创建周六按钮
     *
     * @param context 上下文
     */
    public final void addDay6Button(Context context, LinearLayout.LayoutParams layoutParams) {
        day6Button = createDayButton(context);
        day6Button.setId(R.id.btn_day6);
        day6Button.setText("周六");
        weekContainer.addView(day6Button, layoutParams);
    }

    /**
     * 创建周日按钮
     *
     * @param context 上下文
     */
    public final void addDay7Button(Context context, LinearLayout.LayoutParams layoutParams) {
        day7Button = createDayButton(context);
        day7Button.setId(R.id.btn_day7);
        day7Button.setText("周日");
        weekContainer.addView(day7Button, layoutParams);
    }

    /**
     * 生成按钮
     *
     * @param context 上下文
     */
    public final TextView createDayButton(Context context) {
        // Reads horizontalPadding and drawablePadding at creation, so changing those fields later
        // does not restyle existing buttons.
        TextView dayButton = new TextView(context);
        dayButton.setTextSize(13);
        dayButton.setPadding(horizontalPadding, 0, horizontalPadding, 0);
        dayButton.setCompoundDrawablePadding(drawablePadding);
        // The text color is a color state list and the left drawable is a selector, so both follow
        // the selected state set by onDayClicked and setWeek.
        dayButton.setTextColor(getResources().getColorStateList(R.color.shape_bg_widget_switch_text));
        dayButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.selector_edit_task_cycle, 0, 0, 0);
        dayButton.setBackgroundResource(R.drawable.shape_btn_widget_edit_task_date);
        dayButton.setGravity(Gravity.CENTER);
        // All seven buttons share one handler, which tells the days apart by view id.
        dayButton.setOnClickListener(this::onDayClicked);
        return dayButton;
    }

    /**
     * 生成标题
     *
     * @param context 上下文
     */
    public final View createTitleView(Context context) {
        TextView titleView = new TextView(context);
        titleView.setId(R.id.tv_title);
        titleView.setTextColor(0xff334054);
        titleView.setTextSize(16);
        titleView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        titleView.setText("在一周中的哪几天");

        return titleView;
    }

    /**
     * Row holding the seven buttons; it is null until init runs.
     */
    public LinearLayout weekContainer;

    /**
     * 初始化
     */
    public final void init(Context context, @Nullable AttributeSet attrs) {
        setOrientation(VERTICAL);

        // Computed before the buttons are created, because createDayButton reads these fields.
        horizontalPadding = DensityUtils.dpToPxInt(context, 10);
        drawablePadding = DensityUtils.dpToPxInt(context, 8);

        if (attrs != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.EditTaskCycleWidget);
            // Dimensions are truncated to int; index 1 feeds startMargin and index 0 feeds
            // endMargin, and a missing attribute leaves 0.
            startMargin = (int) typedArray.getDimension(1, 0);
            endMargin = (int) typedArray.getDimension(0, 0);
            typedArray.recycle();
        }

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT
        );
        // The same values are used below as the button row's padding, so the title and the first
        // button line up.
        layoutParams.leftMargin = startMargin;
        layoutParams.rightMargin = endMargin;
        addView(createTitleView(context), layoutParams);

        weekContainer = new LinearLayout(context);
        // The divider is an empty GradientDrawable sized 12dp wide by 1px. With
        // SHOW_DIVIDER_MIDDLE this puts a 12dp gap between neighbouring buttons, with none before
        // the first or after the last.
        weekContainer.setShowDividers(SHOW_DIVIDER_MIDDLE);
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setSize(DensityUtils.dpToPxInt(context, 12), 1);
        weekContainer.setDividerDrawable(gradientDrawable);
        weekContainer.setPadding(startMargin, 0, endMargin, 0);

        // Each button gets its own LayoutParams with wrap-content width and this fixed 32dp
        // height.
        int btnHeight = DensityUtils.dpToPxInt(context, 32);

        addDay1Button(context, new LayoutParams(
                LayoutParams.WRAP_CONTENT, btnHeight
        ));
        addDay2Button(context, new LayoutParams(
                LayoutParams.WRAP_CONTENT, btnHeight
        ));
        addDay3Button(context, new LayoutParams(
                LayoutParams.WRAP_CONTENT, btnHeight
        ));
        addDay4Button(context, new LayoutParams(
                LayoutParams.WRAP_CONTENT, btnHeight
        ));
        addDay5Button(context, new LayoutParams(
                LayoutParams.WRAP_CONTENT, btnHeight
        ));
        addDay6Button(context, new LayoutParams(
                LayoutParams.WRAP_CONTENT, btnHeight
        ));
        addDay7Button(context, new LayoutParams(
                LayoutParams.WRAP_CONTENT, btnHeight
        ));

        // 滚动栏
        LayoutParams scrollParams = new LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT
        );
        scrollParams.topMargin = DensityUtils.dpToPxInt(context, 10);
        // The HorizontalScrollView lets the seven buttons scroll sideways when together they are
        // wider than the widget; its scroll bar is hidden.
        HorizontalScrollView scrollView = new HorizontalScrollView(context);
        scrollView.setHorizontalScrollBarEnabled(false);
        scrollView.addView(weekContainer, scrollParams);

        addView(scrollView, new LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT
        ));

    }

    /**
     * 生成初始数据
     *
     * @param week 周内的日期
     */
    public void setWeek(int[] week) {
        // week must hold at least seven entries, index 0 for 周一 through 6 for 周日, matching
        // onDayClicked; any nonzero value selects. setSelected does not run the click handler, so
        // the listener is not called.
        day1Button.setSelected(week[0] != 0);
        day2Button.setSelected(week[1] != 0);
        day3Button.setSelected(week[2] != 0);
        day4Button.setSelected(week[3] != 0);
        day5Button.setSelected(week[4] != 0);
        day6Button.setSelected(week[5] != 0);
        day7Button.setSelected(week[6] != 0);
    }

    public EditTaskCycleWidget(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public EditTaskCycleWidget(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    /**
     * Replaces any previous listener; null stops notifications.
     */
    public void setOnChangedListener(OnDayChangedListener onChangedListener) {
        this.onChangedListener = onChangedListener;
    }

    /**
     * Callback fired after a user tap has toggled a day button.
     */
    public interface OnDayChangedListener {
        /**
         * 日期更改
         *
         * @param day     星期
         * @param checked 是否被选中，1：选中，0：未选中
         */
        void onDayChanged(int day, int checked);
    }
}
