/*
 * Adds a replay overlay over the base video player each time onPlaybackStarted is called, unless
 * the last overlay is still attached. Tapping the overlay fades it out over 300 ms, calls play as
 * the fade begins and removes the overlay when the fade ends, which lets the next call add a fresh
 * one.
 */
package com.ixrorel.promise.widgets.hobby;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import app.anim.ViewAnimatorListener;
import app.anim.ViewAnimators;
import app.dimen.DensityUtils;

import com.ixrorel.promise.R;
import com.ixrorel.promise.beans.university.ContentNormalDetailBean;
import com.ixrorel.promise.library.view.CenterButton;
import com.ixrorel.promise.widgets.VideoPlayerWidget;

public class HobbyVideoPlayerWidget extends VideoPlayerWidget {

    public ContentNormalDetailBean detailBean;
    /**
     * The replay overlay last added. The end is reported again when the ended player is paused or
     * played (leaving the screen, a replay), and one overlay is enough.
     */
    public CenterButton replayButton;

    public HobbyVideoPlayerWidget(Context context) {
        super(context);
    }

    public HobbyVideoPlayerWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HobbyVideoPlayerWidget(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setBaseDetailBean(ContentNormalDetailBean baseDetailBean) {
        this.detailBean = baseDetailBean;
    }

    @Override
    public void onPlaybackStarted() {
        // Once the click handler removes the overlay its parent is no longer this view, so a new
        // overlay is built instead of reusing the removed one.
        if (replayButton != null && replayButton.getParent() == this) {
            return;
        }
        CenterButton button = new CenterButton(getContext());
        replayButton = button;
        // Semi-transparent black backdrop covering the whole player behind the text and icon.
        button.setBackgroundColor(0xb3000000);
        button.setTextSize(13);
        button.setTextColor(Color.WHITE);
        button.setText("重播");
        button.setCompoundDrawablePadding(DensityUtils.dpToPxInt(getContext(), 8));
        button.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.btn_video_replay, 0, 0, 0);
        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Fades the tapped overlay from 1 to 0 over 300 ms; playback resumes at the start
                // of the fade, and the overlay is removed only at its end.
                ObjectAnimator animator = ViewAnimators.alphaWithDuration(v, 300, 1, 0);
                animator.addListener(new ViewAnimatorListener(v) {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        play();
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        removeView(v);
                    }
                });
                animator.start();
            }
        });
        // Starts invisible and fades in from 0 to 1 over 300 ms after being added at full size.
        button.setAlpha(0);
        addView(button, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT
        ));
        ViewAnimators.alphaWithDuration(button, 300, 0, 1).start();
    }
}
