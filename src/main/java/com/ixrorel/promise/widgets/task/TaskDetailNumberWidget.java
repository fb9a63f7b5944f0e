/*
 * Shows a number followed by a unit, with the number drawn larger and colored, in a bold font
 * taken from the app's assets. animateToValue stores the new target in value at once and runs a
 * 250 ms animator whose ValueUpdater draws the in-between numbers, then redraws the exact target
 * when it ends. Every redraw appends the current unit field, and setUnit redraws 0 without
 * changing value.
 */
package com.ixrorel.promise.widgets.task;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import app.anim.PassthroughAnimatorListener;
import app.display.NumberFormatter;

import java.util.Locale;

/**
 * 记录任务的数字
 */
public class TaskDetailNumberWidget extends AppCompatTextView {



    /**
     * Target of the latest animateToValue call; it is set before the animation runs, so it can
     * differ from the number on screen.
     */
    public long value;
    public String unit;

    public TaskDetailNumberWidget(Context context) {
        super(context);
        applyFont(context);
    }

    public TaskDetailNumberWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyFont(context);
    }

    public TaskDetailNumberWidget(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyFont(context);
    }

    /**
     * Called by each constructor; if the font cannot be loaded, the stack trace is printed and the
     * default typeface stays.
     */
    public final void applyFont(Context context) {
        try {
            setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/DIN-Bold.otf"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Maps the animator's 0 to 1 fraction onto the numeric range. Example: from 100 to 300, delta
     * is 200, and at fraction 0.5 it draws 100 + (long)(200 * 0.5) = 200; the cast truncates
     * toward zero.
     */
    public class ValueUpdater implements ValueAnimator.AnimatorUpdateListener {

        public long startValue;
        public long delta;

        public ValueUpdater(long startValue, long endValue) {
            this.startValue = startValue;
            this.delta = endValue - startValue;
        }

        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            long currentTime = startValue + (long) (delta * (Float) animation.getAnimatedValue());
            setDisplayValue(currentTime);
        }
    }

    /**
     * For number text of length n, characters 0 to n get the accent color and 22dp size, and n to
     * the end (the unit) gets 13dp; the true flag makes both sizes density-independent.
     */
    private void setDisplayValue(long value) {
        String numberString = NumberFormatter.formatCompact(value);
        String text = String.format(
                Locale.CHINA,
                "%s%s",
                numberString,
                unit
        );
        SpannableString spannableString = new SpannableString(text);
        spannableString.setSpan(
                new ForegroundColorSpan(Color.parseColor("#FF9331")),
                0,
                numberString.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        );
        spannableString.setSpan(new AbsoluteSizeSpan(22, true),
                0,
                numberString.length(),
                Spannable.SPAN_INCLUSIVE_EXCLUSIVE
        );
        spannableString.setSpan(new AbsoluteSizeSpan(13, true),
                numberString.length(),
                text.length(),
                Spannable.SPAN_INCLUSIVE_EXCLUSIVE
        );
        setText(spannableString);
    }

    /**
     * An equal target returns early. A running animation is not cancelled, but its end listener
     * reads the value field, so the newest target is what stays drawn.
     */
    public void animateToValue(long value, long delay) {
        long originTime = this.value;
        if (originTime == value)
            return;
        this.value = value;
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(0F, 1F);
        valueAnimator.addUpdateListener(new ValueUpdater(originTime, value));
        valueAnimator.addListener(new PassthroughAnimatorListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                setDisplayValue(TaskDetailNumberWidget.this.value);
            }
        });
        valueAnimator.setDuration(250);
        if (delay > 0) {
            valueAnimator.setStartDelay(delay);
        }
        valueAnimator.start();
    }

    public void setUnit(String unit) {
        this.unit = unit;
        setDisplayValue(0);
    }
}
