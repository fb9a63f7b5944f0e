/*
 * Frame holding a single centred ProgressBar; every constructor ends in initView, so creation from
 * code and from XML gives the same child.
 */
package com.ixrorel.basic.recycler.view;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import app.dimen.DensityUtils;

import androidx.annotation.RequiresApi;

public class LoadingView extends FrameLayout {
    public LoadingView(Context context) {
        super(context);
        this.initView(context);
    }

    public LoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.initView(context);
    }

    public LoadingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.initView(context);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public LoadingView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        this.initView(context);
    }

    /**
     * Final, so a subclass cannot change what runs during construction.
     */
    public final void initView(Context context) {
        // 35 dp converted to pixels for both sides, giving a square spinner at any screen density.
        int height = (int) DensityUtils.dpToPx(context, 35);
        LayoutParams layoutParams = new LayoutParams(height, height);
        layoutParams.gravity = Gravity.CENTER;
        ProgressBar progressBar = new ProgressBar(context);
        // Index 0 places it beneath any children added later.
        this.addView(progressBar, 0, layoutParams);
    }
}
