/*
 * Plays a looping Lottie loading animation from the asset anim/home_loading.json inside a 120 × 50
 * dp child. Every constructor builds the child and starts playback, so it animates as soon as it
 * exists, until clearAnimation stops it.
 */
package com.ixrorel.promise.widgets;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieDrawable;

import app.dimen.DensityUtils;

/**
 * 页面加载动画视图
 */
public class LoadingWidgets extends FrameLayout {

    public LottieAnimationView lottieView; // 动画视图

    public LoadingWidgets(@NonNull Context context) {
        super(context);
        initAnimation(context);
    }

    public LoadingWidgets(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initAnimation(context);
    }

    public LoadingWidgets(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAnimation(context);
    }

    private void initAnimation(Context context) {
        lottieView = new LottieAnimationView(context);
        lottieView.setAnimation("anim/home_loading.json");
        // Repeats forever, so only clearAnimation ends the playback.
        lottieView.setRepeatCount(LottieDrawable.INFINITE);
        lottieView.playAnimation();
        addView(
                lottieView,
                new LayoutParams((int) DensityUtils.dpToPx(context, 120), (int) DensityUtils.dpToPx(context, 50))
        );
    }

    /**
     * Cancels the Lottie playback and clears view animation on the child only; no view animation
     * on this container itself is cleared here.
     */
    @Override
    public void clearAnimation() {
        lottieView.cancelAnimation();
        lottieView.clearAnimation();
    }
}
