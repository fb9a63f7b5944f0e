/*
 * Top bar whose title fades in as content scrolls. The title starts fully transparent, and each
 * offset update sets its alpha to the offset divided by the bar's height.
 */
package com.ixrorel.promise.widgets;

import android.content.Context;
import android.util.AttributeSet;

import com.ixrorel.promise.library.widgets.TopNavigationWidgets;

import ui.scroll.OffsetListener;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * 滚动后的顶部栏
 */
public class ScrollTopWidget extends TopNavigationWidgets implements OffsetListener {

    public ScrollTopWidget(@NonNull Context context) {
        super(context);
        titleView.setAlpha(0);
    }

    public ScrollTopWidget(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        titleView.setAlpha(0);
    }

    @Override
    public void onOffsetChanged(int newOffset) {
        // For example, a height of 120 and an offset of 60 give alpha 0.5; offsets past the height
        // give values above 1.
        titleView.setAlpha((float) newOffset / getHeight());
    }

    @Override
    public void onOffsetReset(int offset) {
    }
}
