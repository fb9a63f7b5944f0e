/*
 * A counter stacked in a FrameLayout: a full-height minus button at the left, a full-height plus
 * button at the right, and between them a value label framed by thin lines above and below. Each
 * button calls setValue with value minus or plus one. setValue enables plus only while the next
 * value stays within maxValue, and minus only while the next value stays at or above 1. The label
 * text comes from the formatter, so setMax and setOnEventChangedListener belong before the first
 * setValue.
 */
package com.ixrorel.promise.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.ixrorel.promise.R;
import com.ixrorel.promise.library.view.ImageButton;

import app.dimen.DensityUtils;

/**
 * 计数控件
 */
public class ReviewTaskQuantityWidget extends FrameLayout {

    public ImageButton addButton;
    public ImageButton reduceButton;
    public TextView valueText;
    /**
     * Width of each button, also used as the left and right margin of the label and both lines so
     * they fit between the buttons.
     */
    public int buttonWidth;
    /**
     * 0 until setMax is called, which keeps the plus button disabled.
     */
    public int maxValue;

    /**
     * Stored as given by setValue and never clamped; only button enablement depends on it.
     */
    public int value;

    public QuantityFormatter formatter;

    public ReviewTaskQuantityWidget(Context context) {
        super(context);
        initViews(context);
    }

    public ReviewTaskQuantityWidget(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public ReviewTaskQuantityWidget(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    /**
     * 创建减少按钮
     */
    public final void createReduceButton(Context context) {
        reduceButton = new ImageButton(context);
        reduceButton.setImageDrawable(getResources().getDrawable(R.drawable.btn_page_score_reducing, null));
        reduceButton.setOnClickListener(this::onReduceClicked);

        // Full height at the left edge, FrameLayout's default position.
        LayoutParams layoutParams = new LayoutParams(buttonWidth, ViewGroup.LayoutParams.MATCH_PARENT);
        addView(reduceButton, layoutParams);
    }

    /**
     * 创建值展示
     */
    public final void createValueText(Context context) {
        valueText = new TextView(context);
        valueText.setTextSize(15);
        valueText.setTextColor(0xFF334054);
        valueText.setGravity(Gravity.CENTER);

        LayoutParams layoutParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        layoutParams.gravity = Gravity.CENTER;
        // Margins equal to the button width keep the label between the two buttons.
        layoutParams.leftMargin = layoutParams.rightMargin = buttonWidth;
        addView(valueText, layoutParams);
    }

    /**
     * 创建底部分割线
     */
    public final void createBottomDivider(Context context) {
        View divider = new View(context);
        divider.setBackgroundColor(0x4D334054);

        LayoutParams layoutParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtils.dpToPxInt(context, 1));
        layoutParams.leftMargin = layoutParams.rightMargin = buttonWidth;
        // Bottom gravity places this line under the label.
        layoutParams.gravity = Gravity.BOTTOM;
        addView(divider, layoutParams);
    }

    /**
     * 创建增加按钮
     */
    public final void createAddButton(Context context) {
        addButton = new ImageButton(context);
        addButton.setImageDrawable(getResources().getDrawable(R.drawable.btn_page_score_add, null));
        addButton.setOnClickListener(this::onAddClicked);

        LayoutParams layoutParams = new LayoutParams(buttonWidth, ViewGroup.LayoutParams.MATCH_PARENT);
        // END gravity moves the plus button to the right edge.
        layoutParams.gravity = Gravity.END;
        addView(addButton, layoutParams);
    }

    /**
     * 创建顶部分割线
     */
    public final void createTopDivider(Context context) {
        View divider = new View(context);
        divider.setBackgroundColor(0x4D334054);

        // With no gravity set, FrameLayout puts this line at the top.
        LayoutParams layoutParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtils.dpToPxInt(context, 1));
        layoutParams.leftMargin = layoutParams.rightMargin = buttonWidth;
        addView(divider, layoutParams);
    }

    public final void initViews(Context context) {
        // Set first because every create method uses it for sizes and margins.
        buttonWidth = DensityUtils.dpToPxInt(context, 54);

        // 创建控件
        createReduceButton(context);

        createTopDivider(context);

        createValueText(context);

        createBottomDivider(context);

        createAddButton(context);
    }

    public void setMax(int max) {
        // Does not refresh the buttons; the new maximum takes effect at the next setValue.
        this.maxValue = max;
    }

    /**
     * 设置值
     *
     * @param value 值
     */
    public void setValue(int value) {
        this.value = value;
        // Example with max 3: value 3 disables plus since 4 > 3, value 1 disables minus since 0 <
        // 1, and value 2 enables both.
        addButton.setEnabled(value + 1 <= maxValue);
        reduceButton.setEnabled((value - 1) >= 1);
        // Without a formatter the label keeps its previous text.
        if (formatter != null)
            valueText.setText(formatter.format(value));
    }

    /**
     * 减少
     */
    private void onReduceClicked(View view) {
        setValue(value - 1);
    }

    /**
     * 增加
     */
    private void onAddClicked(View view) {
        setValue(value + 1);
    }

    public void setOnEventChangedListener(QuantityFormatter formatter) {
        this.formatter = formatter;
    }

    public interface QuantityFormatter {
        String format(int value);
    }
}
