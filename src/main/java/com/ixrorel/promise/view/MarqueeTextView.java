/*
 * Scrolls its own content with a Scroller under a linear interpolator. startScroll() moves the
 * content one view width to the right, then posts roundRunnable after firstDelay ms. The runnable
 * runs one round of textWidth + width pixels over rndDuration ms. computeScroll() waits for the
 * round to finish, then either stops or repositions and posts the next round. The paused and first
 * flags decide when computeScroll acts.
 */
package com.ixrorel.promise.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;
import android.widget.Scroller;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

/**
 * A one-line text that scrolls from right to left. Each round enters from the right edge and
 * leaves at the left and takes the round duration; the first round starts after the first delay.
 * Mode SCROLL_FOREVER (100) repeats the rounds, SCROLL_ONCE (101) stops after one.
 */
public class MarqueeTextView extends AppCompatTextView {

    public static final int SCROLL_FOREVER = 100;
    public static final int SCROLL_ONCE = 101;

    private Scroller scroller;
    private int rndDuration = 10000;
    private int scrollMode = SCROLL_FOREVER;
    private int firstDelay = 1000;
    /**
     * paused stays true until startScroll(). first is true while a round is pending; during that
     * time the idle Scroller reports finished and must not count as a completed round.
     */
    private boolean paused = true;
    private boolean first = true;

    public MarqueeTextView(Context context) {
        this(context, null);
    }

    public MarqueeTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setSingleLine();
        setEllipsize(null);
    }

    public void setRndDuration(int duration) {
        this.rndDuration = duration;
    }

    public void setScrollMode(int mode) {
        this.scrollMode = mode;
    }

    public void setScrollFirstDelay(int delay) {
        this.firstDelay = delay;
    }

    public void start() {
        startScroll();
    }

    public void stop() {
        stopScroll();
    }

    /**
     * Starts the rounds from the right edge.
     */
    public void startScroll() {
        // Removing pending callbacks keeps a second start() from posting two rounds.
        removeCallbacks(roundRunnable);
        paused = false;
        first = true;
        // Horizontal scrolling lets the single line lay out past the view's width, so the whole
        // text can scroll through.
        setHorizontallyScrolling(true);
        if (scroller == null) {
            scroller = new Scroller(getContext(), new LinearInterpolator());
            setScroller(scroller);
        }
        scroller.abortAnimation();
        // A scrollX of -width shifts the content right by a full width, so the text starts just
        // outside the right edge.
        scrollTo(-getWidth(), 0);
        postDelayed(roundRunnable, firstDelay);
    }

    /**
     * Stops and puts the text back at its start.
     */
    public void stopScroll() {
        removeCallbacks(roundRunnable);
        paused = true;
        if (scroller != null) {
            scroller.abortAnimation();
        }
        resetScroll();
    }

    public void resetScroll() {
        scrollTo(0, 0);
        invalidate();
    }

    private final Runnable roundRunnable = new Runnable() {
        @Override
        public void run() {
            if (paused || scroller == null) {
                return;
            }
            first = false;
            int textWidth = getText() == null || TextUtils.isEmpty(getText()) ? 0
                    : (int) getPaint().measureText(getText().toString());
            int start = -getWidth();
            // Example: width 300 and text 500 wide. The round scrolls from -300 by 800 to 500,
            // where the text's right end reaches the left edge, over 10000 ms by default.
            scroller.startScroll(start, 0, textWidth + getWidth(), 0, rndDuration);
            invalidate();
        }
    };

    @Override
    public void computeScroll() {
        super.computeScroll();
        // Skipping while first is set stops the aborted, already finished Scroller from being
        // taken as the end of the round that is still waiting to start.
        if (scroller == null || paused || first) {
            return;
        }
        if (scroller.isFinished()) {
            // With SCROLL_ONCE, stopScroll() puts the text back at its resting position. Every
            // other mode repeats.
            if (scrollMode == SCROLL_ONCE) {
                stopScroll();
            } else {
                first = true;
                scrollTo(-getWidth(), 0);
                // The next round is posted without firstDelay, so repeats follow at once. first is
                // set again so the wait is not taken as a finished round.
                post(roundRunnable);
            }
        }
    }
}
