/*
 * Shows a bold title with a QuantityWidget placed 10dp below it in a ConstraintLayout. init
 * creates the title, optionally restyles and labels it from layout attributes, then creates the
 * quantity widget and applies constraints. That order matters because applyConstraints reads both
 * views' ids and minHeight. The public setters forward straight to the quantity widget.
 */
package com.ixrorel.promise.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;

import com.ixrorel.promise.R;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.dimen.DensityUtils;

public class EditTaskOptionWidget extends ConstraintLayout {
    public TextView titleView;
    public QuantityWidget quantityWidget;

    /**
     * Fixed height of the quantity widget in pixels, 30dp; it is set in init before
     * applyConstraints uses it.
     */
    public int minHeight;

    public EditTaskOptionWidget(@NonNull Context context) {
        super(context);
        init(context, null);
    }

    /**
     * 生成选项
     *
     * @param context 上下文
     */
    public final void initQuantity(Context context) {
        quantityWidget = new QuantityWidget(context);
        quantityWidget.setId(R.id.widget_quantity);
        addView(quantityWidget);
    }

    public final void initTitle(Context context) {
        titleView = new TextView(context);
        titleView.setId(R.id.tv_title);
        titleView.setTextColor(0xff334054);
        titleView.setTextSize(16);
        titleView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        addView(titleView);
    }

    /**
     * 应用约束
     *
     * @param context 上下文
     */
    public final void applyConstraints(Context context) {
        // A fresh ConstraintSet holds only the quantity widget's constraints; the title gets none,
        // so ConstraintLayout places it at the top-left.
        ConstraintSet constraintSet = new ConstraintSet();

        // Ties the top of the quantity widget to the bottom of the title with a 10dp margin.
        constraintSet.connect(
                quantityWidget.getId(),
                ConstraintSet.TOP, titleView.getId(), ConstraintSet.BOTTOM,
                DensityUtils.dpToPxInt(context, 10)
        );

        constraintSet.constrainWidth(
                quantityWidget.getId(),
                ConstraintSet.WRAP_CONTENT
        );
        constraintSet.constrainHeight(
                quantityWidget.getId(),
                minHeight
        );

        // applyTo writes the constraints onto children already added, so both views must be in the
        // layout by now.
        constraintSet.applyTo(this);
    }

    public final void init(@NonNull Context context, @Nullable AttributeSet attrs) {
        minHeight = DensityUtils.dpToPxInt(context, 30);
        initTitle(context);
        if (attrs != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.EditTaskOptionWidget);
            if (typedArray != null) {
                // When the boolean attribute at index 0 is true, the title is muted: the same
                // color at 0x80 alpha, 14sp and normal weight instead of 16sp bold.
                if (typedArray.getBoolean(0, false)) {
                    titleView.setTextColor(0x80334054);
                    titleView.setTextSize(14);
                    titleView.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                }
                // Without a text attribute the title stays empty.
                String text = typedArray.getString(1);
                if (text != null) {
                    titleView.setText(text);
                }
                typedArray.recycle();
            }

        }
        initQuantity(context);
        applyConstraints(context);
    }

    public EditTaskOptionWidget(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public EditTaskOptionWidget(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    /**
     * Every forwarder needs quantityWidget, which each constructor creates through init.
     */
    public void setRange(float min, float max, float step) {
        quantityWidget.setRange(min, max, step);
    }

    public void setEditable(boolean editable) {
        quantityWidget.setEditable(editable);
    }

    public void setOnEventChangedListener(QuantityWidget.ValueFormatter valueFormatter) {
        quantityWidget.setOnEventChangedListener(valueFormatter);
    }

    public void setValue(float value) {
        quantityWidget.setValue(value);
    }
}
