/*
 * Fades the navigation bar in as the translation reported through HeaderOffsetListener grows.
 * Below 180 dp it is fully transparent, from 210 dp it is fully opaque, and it changes linearly in
 * between; vertical offsets are ignored.
 */
package com.ixrorel.promise.widgets;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import android.content.Context;
import android.util.AttributeSet;

import com.ixrorel.promise.library.widgets.TopNavigationWidgets;

import app.dimen.DensityUtils;
import common.core.app.ui.listener.HeaderOffsetListener;

/**
 * 首页导航栏
 */
public class IndexTopNavigationWidgets extends TopNavigationWidgets implements HeaderOffsetListener {

    /**
     * Both are set in pixels by initDimens; fadeDistance is the 30 dp fade span truncated to int,
     * and fadeStartOffset is where the fade starts.
     */
    public int fadeDistance;
    public float fadeStartOffset;

    public IndexTopNavigationWidgets(@NonNull Context context) {
        super(context);
        initDimens(context, null);
    }

    public IndexTopNavigationWidgets(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initDimens(context, attrs);
    }

    public IndexTopNavigationWidgets(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initDimens(context, attrs);
    }

    private void initDimens(@NonNull Context context, @Nullable AttributeSet attrs) {
        fadeDistance = (int) DensityUtils.dpToPx(context, 30);
        fadeStartOffset = DensityUtils.dpToPx(context, 180);
    }

    @Override
    public void onOffsetChanged(int verticalOffset) { }

    @Override
    public void onTranslationChanged(int translationDiff) {
        // Example at density 2: start 360, span 60; translationDiff 390 gives (390 − 360) / 60 =
        // 0.5, 300 gives −1 clamped to 0, 500 gives 2.33 clamped to 1.
        float f = (translationDiff - fadeStartOffset) / fadeDistance;
        if (f < 0)
            f = 0;
        else if (f > 1)
            f = 1;
        // 透明度变化
        if (getAlpha() != f) {
            setAlpha(f);
        }
    }
}
