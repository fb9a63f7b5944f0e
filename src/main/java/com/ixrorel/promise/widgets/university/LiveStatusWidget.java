/*
 * Shows a status badge: a 15 dp looping Lottie icon followed by a white 14 sp label, centred with
 * 6 dp side padding. setStatus picks either the live look (animated icon, live background) or the
 * replay look (static icon, replay background). The animation starts on attach and is cancelled on
 * detach, so it never runs off-screen.
 */
package com.ixrorel.promise.widgets.university;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.dimen.DensityUtils;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieDrawable;
import com.ixrorel.promise.R;

import androidx.annotation.Nullable;

public class LiveStatusWidget extends LinearLayout {

    public TextView statusText;
    public LottieAnimationView statusAnimation;

    public LiveStatusWidget(Context context) {
        this(context, null, 0);
    }

    public LiveStatusWidget(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LiveStatusWidget(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setGravity(Gravity.CENTER);
        int hp = DensityUtils.dpToPxInt(context, 6);
        setPadding(hp, 0, hp, 0);
        statusAnimation = new LottieAnimationView(context);
        // Repeats without end until cancelAnimation in onDetachedFromWindow.
        statusAnimation.setRepeatCount(LottieDrawable.INFINITE);

        addView(
                statusAnimation,
                new LinearLayout.LayoutParams(
                        DensityUtils.dpToPxInt(context, 15),
                        DensityUtils.dpToPxInt(context, 15)
                )
        );
        statusText = new TextView(context);
        statusText.setTextColor(Color.WHITE);
        statusText.setTextSize(14);
        LayoutParams textLayoutParams = new LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT
        );
        // 4 dp gap between the icon and the label.
        textLayoutParams.leftMargin = DensityUtils.dpToPxInt(context, 4);
        addView(statusText, textLayoutParams);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Restarts here because detaching cancelled it.
        statusAnimation.playAnimation();
    }

    @Override
    public void onDetachedFromWindow() {
        statusAnimation.cancelAnimation();
        super.onDetachedFromWindow();
    }

    public void setStatus(boolean isLive) {
        // The replay branch swaps the animation for a static image, so only the live state
        // animates.
        statusText.setText(isLive ? "live" : "回放");
        if (isLive) {
            statusAnimation.setAnimation("anim/college_live.json");
            statusAnimation.playAnimation();
            setBackgroundResource(R.drawable.shape_bg_widget_live_status_live);
        } else {
            statusAnimation.setImageResource(R.drawable.icon_live_status_replay);
            setBackgroundResource(R.drawable.shape_bg_widget_live_status_replay);
        }
    }
}
