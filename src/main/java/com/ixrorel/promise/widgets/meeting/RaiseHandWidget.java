/*
 * Shows a raise-hand hint that counts down while visible. Making the view visible starts a
 * one-second ticker whose values are displayed as the countdown, and any other visibility cancels
 * it. The view starts out hidden.
 */
package com.ixrorel.promise.widgets.meeting;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.lifecycle.LifecycleObserver;

import com.ixrorel.promise.R;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;

import io.reactivex.rxjava3.core.Observable;

import io.reactivex.rxjava3.disposables.Disposable;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class RaiseHandWidget extends LinearLayout implements LifecycleObserver {

    public TextView countdownText;
    public Disposable countdown;

    public RaiseHandWidget(Context context) {
        this(context, null);
    }

    public RaiseHandWidget(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RaiseHandWidget(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(VERTICAL);
        setVisibility(GONE);
        LayoutInflater.from(context).inflate(R.layout.widget_raise_hand, this);
        countdownText = findViewById(R.id.tv_countdown);
    }

    /**
     * interval emits 0 and then 1, one second apart, and take(2) stops there. toRemaining maps
     * these to 2 and 1, so the text shows 2, then 1, and stays at 1.
     */
    public final void startCountdown() {
        countdown = Observable
                .interval(0, 1, TimeUnit.SECONDS)
                .take(2)
                .map(RaiseHandWidget::toRemaining)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        this::showCountdown,
                        Throwable::printStackTrace
                );
    }

    private void showCountdown(Long args) throws Throwable {
        countdownText.setText(String.format(Locale.CHINA, "举手请长按（%d）", args));
    }

    public static Long toRemaining(Long it) throws Throwable {
        return 2 - it;
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        if (visibility == VISIBLE) {
            startCountdown();
        } else {
            if (countdown != null) {
                countdown.dispose();
            }
        }
    }
}
