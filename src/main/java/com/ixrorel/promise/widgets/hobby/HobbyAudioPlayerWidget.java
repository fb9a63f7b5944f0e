/*
 * Adds a replay overlay to AudioPlayerWidget. When onReady runs, a translucent replay button the
 * size of the player fades in over it. Tapping the button fades it out, starts playback as the
 * fade begins, and removes the button when the fade ends.
 */
package com.ixrorel.promise.widgets.hobby;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.ixrorel.promise.R;
import com.ixrorel.promise.beans.university.ContentNormalDetailBean;
import com.ixrorel.promise.library.view.CenterButton;
import com.ixrorel.promise.widgets.AudioPlayerWidget;

import app.anim.ViewAnimators;
import app.anim.ViewAnimatorListener;

import app.dimen.DensityUtils;

public class HobbyAudioPlayerWidget extends AudioPlayerWidget {

    public ContentNormalDetailBean baseDetailBean;

    public HobbyAudioPlayerWidget(Context context) {
        super(context);
    }

    public HobbyAudioPlayerWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HobbyAudioPlayerWidget(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onReady() {
        final CenterButton replayButton = new CenterButton(getContext());
        // 0xB3000000 is black with alpha 0xB3, about 70% opaque, so the player behind the button
        // is dimmed.
        replayButton.setBackgroundColor(0xB3000000);
        replayButton.setTextSize(13);
        replayButton.setTextColor(Color.WHITE);
        replayButton.setText("重播");
        replayButton.setCompoundDrawablePadding(DensityUtils.dpToPxInt(getContext(), 8));
        replayButton.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.btn_video_replay, 0, 0, 0);
        replayButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ObjectAnimator replayAnim = ViewAnimators.alphaWithDuration(replayButton, 300, 1, 0);
                replayAnim.addListener(new ViewAnimatorListener(replayButton) {

                    @Override
                    public void onAnimationStart(Animator animation) {
                        // play() runs at the start of the 300 ms fade, so audio begins while the
                        // button is still fading.
                        play();
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // Removing the faded button keeps an invisible view from staying over the
                        // player and catching taps.
                        removeView(replayButton);
                    }
                });
                replayAnim.start();
            }
        });
        // Starting at alpha 0 lets the fade-in below begin from fully transparent instead of
        // showing the button at full opacity first.
        replayButton.setAlpha(0);

        // -1 is MATCH_PARENT for both width and height, so the button covers the whole player.
        addView(replayButton, new FrameLayout.LayoutParams(-1, -1));
        ObjectAnimator anim = ViewAnimators.alphaWithDuration(replayButton,
                300, 0, 1);
        anim.start();

    }

    public void setBaseDetailBean(ContentNormalDetailBean detailBean) {
        this.baseDetailBean = detailBean;
    }
}
