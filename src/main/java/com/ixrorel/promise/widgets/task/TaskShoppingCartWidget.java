/*
 * A cart bar that shows how many tasks are selected and forwards taps: a tap anywhere on the bar
 * calls onCartClicked, and the confirm button calls onConfirmClicked.
 */
package com.ixrorel.promise.widgets.task;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.ixrorel.promise.R;

import java.util.Locale;

public class TaskShoppingCartWidget extends ConstraintLayout {

    public SelectionListener listener;
    public TextView countText;

    public TaskShoppingCartWidget(Context context) {
        this(context, null, 0);
    }

    public TaskShoppingCartWidget(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TaskShoppingCartWidget(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setBackgroundResource(R.drawable.shape_color_334054_r28);
        LayoutInflater.from(context).inflate(R.layout.widget_task_shopping_cart, this);
        countText = findViewById(R.id.tv_number);
        // Uses View's own click listener; the SelectionListener overload below only stores the
        // callback that these handlers read.
        setOnClickListener(this::onWidgetClicked);
        findViewById(R.id.btn_ok).setOnClickListener(this::onConfirmButtonClicked);
    }

    private void onWidgetClicked(View view) {
        if (listener != null) {
            listener.onCartClicked();
        }
    }

    private void onConfirmButtonClicked(View view) {
        if (listener != null) {
            listener.onConfirmClicked();
        }
    }

    /**
     * Overloads View.setOnClickListener with a different parameter type; with null, taps are
     * ignored.
     */
    public void setOnClickListener(SelectionListener listener) {
        this.listener = listener;
    }

    /**
     * Example: a count of 3 shows 已选择 3 项任务.
     */
    public void setTaskCount(int count) {
        countText.setText(String.format(Locale.CHINA, "已选择 %d 项任务", count));
    }

    public interface SelectionListener {

        void onCartClicked();

        void onConfirmClicked();
    }
}
