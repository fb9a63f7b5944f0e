/*
 * An overlay with a semi-transparent black background and a looping Lottie loading animation
 * centred in it. The animation follows the view: shown or re-attached while visible plays it, and
 * any other visibility pauses it. Detaching from the window cancels it. setVisibleWithFade
 * animates alpha over 250 ms, switching visibility at the start of a fade-in and at the end of a
 * fade-out, so both fades can be seen.
 */
package com.ixrorel.promise.widgets;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.airbnb.lottie.LottieAnimationView;
import com.ixrorel.promise.R;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.anim.PassthroughAnimatorListener;
import app.anim.ViewAnimators;

import app.dimen.DensityUtils;

public class LoadingWhiteWidget extends FrameLayout {

    public LottieAnimationView animationView;

    public LoadingWhiteWidget(@NonNull Context context) {
        this(context, null, 0);
    }

    public LoadingWhiteWidget(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }


    public LoadingWhiteWidget(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        setBackgroundColor(getResources().getColor(R.color.color_black_50));

        animationView = new LottieAnimationView(context);
        animationView.setAnimation("anim/logo_loading_white.json");
        animationView.setImageAssetsFolder("anim/images");
        // A repeat count of -1 is Lottie's infinite value, so the animation loops until it is
        // paused or cancelled.
        animationView.setRepeatCount(-1);
        // The animation is a fixed 120×50 dp box centred in the overlay.
        LayoutParams layoutParams = new LayoutParams(DensityUtils.dpToPxInt(context, 120), DensityUtils.dpToPxInt(context, 50));
        layoutParams.gravity = Gravity.CENTER;
        addView(animationView, layoutParams);
    }

    public void setVisibleWithFade(boolean isShow) {
        ObjectAnimator objectAnimator;
        // Visibility is set at the start of the fade-in so the view shows while alpha rises from 0
        // to 1. That call goes through the override below and starts the Lottie animation.
        if (isShow) {
            objectAnimator = ViewAnimators.alphaWithDuration(this, 250L, 0.0f, 1.0f);
            objectAnimator.addListener(new PassthroughAnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    setVisibility(View.VISIBLE);
                }
            });

        } else {
            // INVISIBLE is applied only when the fade-out ends, so the fade can be seen. INVISIBLE
            // keeps the view's layout space, unlike GONE.
            objectAnimator = ViewAnimators.alphaWithDuration(this, 250L, 1.0f, 0.0f);
            objectAnimator.addListener(new PassthroughAnimatorListener() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    setVisibility(View.INVISIBLE);
                }
            });
        }

        objectAnimator.start();
    }

    @Override
    public void clearAnimation() {
        // Stops the Lottie playback, then clears view animations on both the child and this view.
        animationView.cancelAnimation();
        animationView.clearAnimation();
        super.clearAnimation();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Detaching cancelled the animation, so it is restarted here, but only if the view is
        // still visible.
        if (View.VISIBLE == getVisibility()) {
            animationView.playAnimation();
        }
    }

    @Override
    public void onDetachedFromWindow() {
        // Cancelled before the superclass detaches, so nothing keeps animating off screen.
        animationView.cancelAnimation();
        animationView.clearAnimation();
        super.onDetachedFromWindow();
    }

    @Override
    public void setVisibility(int visibility) {
        // Repeating the current visibility returns early, unless the view is visible and the
        // animation is not running, so the animation is started whenever the view is shown.
        if (visibility == getVisibility() && (View.VISIBLE != visibility || animationView.isAnimating())) {
            return;
        }
        super.setVisibility(visibility);
        if (View.VISIBLE == visibility) {
            animationView.playAnimation();
        } else {
            // INVISIBLE and GONE both pause the animation rather than cancelling it.
            animationView.pauseAnimation();
        }
    }
}
