/*
 * A text view that follows a scroll offset by translating itself: onOffsetChanged moves it up by
 * the offset, and onOffsetReset applies the offset as a positive translation.
 */
package com.ixrorel.promise.widgets.task;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import ui.scroll.OffsetListener;

public class TaskOrderTipsWidget extends AppCompatTextView implements OffsetListener {

    public TaskOrderTipsWidget(Context context) {
        this(context, null, 0);
    }

    public TaskOrderTipsWidget(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TaskOrderTipsWidget(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onOffsetChanged(int offsetY) {
        setTranslationY(-offsetY);
    }

    @Override
    public void onOffsetReset(int offsetY) {
        setTranslationY(offsetY);
    }
}
