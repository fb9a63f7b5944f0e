/*
 * A horizontal stepper made of a minus button, a value label and a plus button. Clicking a button
 * calls setValue with value minus or plus step. setValue enables each button only if the widget is
 * editable and the next step stays within minValue and maxValue. The label text comes from
 * valueFormatter, so callers set the range, editability and formatter before the first setValue.
 */
package com.ixrorel.promise.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.ixrorel.promise.R;

import app.dimen.DensityUtils;

/**
 * 数量增减
 */
public class QuantityWidget extends LinearLayout {

    public TextView valueText;
    /**
     * Stored as given by setValue; the range only decides which buttons are enabled and does not
     * clamp this value.
     */
    public float value;
    public float minValue;
    public float maxValue;
    public int buttonSize;
    public float step;
    public ImageView addButton;
    public ImageView reduceButton;
    /**
     * False by default, so every setValue disables both buttons until setEditable(true) is called.
     */
    public boolean editable;

    public ValueFormatter valueFormatter;

    public QuantityWidget(Context context) {
        super(context);
        initViews(context);
    }

    public QuantityWidget(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public QuantityWidget(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    public final void createReduceButton(Context context) {
        reduceButton = new ImageView(context);
        reduceButton.setBackgroundResource(R.drawable.shape_bg_widget_add_reduce_btn_reduce);
        reduceButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                setValue(value - step);
            }
        });
        // buttonSize must already be set, which initViews does before calling the create methods.
        addView(reduceButton, new LayoutParams(buttonSize, buttonSize));
    }

    public final void createValueText(Context context) {
        valueText = new TextView(context);
        valueText.setTextSize(13);
        valueText.setTextColor(0xFF334054);
        valueText.setGravity(Gravity.CENTER);
        valueText.setBackgroundResource(R.drawable.shape_bg_widget_add_reduce_center);
        // The label is 60 dp wide and as tall as the buttons.
        LayoutParams layoutParams = new LayoutParams(DensityUtils.dpToPxInt(context, 60), buttonSize);
        layoutParams.gravity = Gravity.CENTER;
        addView(valueText, layoutParams);
    }

    public final void createAddButton(Context context) {
        addButton = new ImageView(context);
        addButton.setBackgroundResource(R.drawable.shape_bg_widget_add_reduce_btn_add);
        addButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                setValue(value + step);
            }
        });
        addView(addButton, new LayoutParams(buttonSize, buttonSize));
    }

    public final void initViews(Context context) {
        // Computed first because the three create methods size their views with it.
        buttonSize = DensityUtils.dpToPxInt(context, 30);

        setOrientation(HORIZONTAL);

        // Adding in this order puts minus, label and plus from left to right.
        createReduceButton(context);
        createValueText(context);
        createAddButton(context);
    }

    /**
     * 设置范围
     *
     * @param min  最小值
     * @param max  最大值
     * @param step 步进值
     */
    public void setRange(float min, float max, float step) {
        this.minValue = min;
        this.maxValue = max;
        this.step = step;
    }

    /**
     * 设置是否可编辑
     *
     * @param editable 是否可编辑
     */
    public void setEditable(boolean editable) {
        this.editable = editable;
        // Both buttons follow the flag directly here; the range checks apply again at the next
        // setValue.
        addButton.setEnabled(editable);
        reduceButton.setEnabled(editable);

    }

    /**
     * 设置值
     */
    public void setValue(float value) {
        this.value = value;
        // Example: with range 1 to 5, step 1 and value 5, plus is disabled since 6 > 5 and minus
        // stays enabled since 4 >= 1.
        addButton.setEnabled(editable && value + step <= maxValue);
        reduceButton.setEnabled(editable && (this.value - step) >= minValue);
        // Without a formatter the label keeps its previous text.
        if (valueFormatter != null)
            valueText.setText(valueFormatter.format(value));
    }

    /**
     * Sets the formatter that setValue uses for the label text.
     */
    public void setOnEventChangedListener(ValueFormatter valueFormatter) {
        this.valueFormatter = valueFormatter;
    }

    public interface ValueFormatter {
        String format(float value);
    }
}
