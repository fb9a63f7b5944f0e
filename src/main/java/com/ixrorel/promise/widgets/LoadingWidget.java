/*
 * A loading view with a looping Lottie animation in a centred 120×50 dp box. Playback starts when
 * the view is built. After that it follows visibility and attachment: VISIBLE plays it, any other
 * visibility pauses it, and detaching cancels it. There is no background, fade or early return on
 * a repeated visibility.
 */
package com.ixrorel.promise.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.airbnb.lottie.LottieAnimationView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.dimen.DensityUtils;

/**
 * 加载视图
 */

public class LoadingWidget extends FrameLayout {

    public LottieAnimationView animationView;

    public LoadingWidget(@NonNull Context context) {
        super(context);
        initView(context);
    }

    public LoadingWidget(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public LoadingWidget(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public final void initView(Context context) {
        animationView = new LottieAnimationView(context);
        animationView.setAnimation("anim/home_loading.json");
        animationView.setRepeatCount(-1);
        // Playback starts at construction, before the view is attached.
        animationView.playAnimation();
        LayoutParams layoutParams = new LayoutParams(DensityUtils.dpToPxInt(context, 120), DensityUtils.dpToPxInt(context, 50));
        layoutParams.gravity = Gravity.CENTER;
        addView(animationView, layoutParams);
    }

    @Override
    public void clearAnimation() {
        // The superclass is not called, so only the Lottie child's animations are stopped and
        // cleared, not a view animation set on this FrameLayout.
        animationView.cancelAnimation();
        animationView.clearAnimation();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Detaching cancelled the animation, so re-attaching restarts it only while the view is
        // visible.
        if (View.VISIBLE == getVisibility()) {
            animationView.playAnimation();
        }
    }

    @Override
    public void onDetachedFromWindow() {
        animationView.cancelAnimation();
        animationView.clearAnimation();
        super.onDetachedFromWindow();
    }

    @Override
    public void setVisibility(int visibility) {
        // No early return: setting VISIBLE again calls playAnimation again, even when the view is
        // already visible.
        super.setVisibility(visibility);

        if (View.VISIBLE == visibility) {
            animationView.playAnimation();
        } else {
            animationView.pauseAnimation();
        }
    }
}
