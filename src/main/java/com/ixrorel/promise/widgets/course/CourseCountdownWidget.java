/*
 * Shows a days/hours/minutes countdown to a target time. startCountdown replaces any running
 * ticker with a once-per-second RxJava interval. Each tick is handled on the main thread by
 * updateCountdown, which works out the remaining time from System.currentTimeMillis() instead of
 * counting ticks. The subscription is disposed on a new start or when an observed Lifecycle
 * reaches ON_DESTROY.
 */
package com.ixrorel.promise.widgets.course;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import com.ixrorel.promise.R;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;

import io.reactivex.rxjava3.core.Observable;

import io.reactivex.rxjava3.disposables.Disposable;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class CourseCountdownWidget extends LinearLayout implements LifecycleObserver {

    /**
     * Target in epoch milliseconds, because it is compared with System.currentTimeMillis().
     */
    public long targetTime;
    public Disposable subscription;

    public TextView dayText;
    public TextView hourText;
    public TextView minuteText;

    public static final long DAY_MILLIS = 24 * 60 * 60 * 1000;
    public static final long HOUR_MILLIS = 60 * 60 * 1000;
    public static final long MINUTE_MILLIS = 60 * 1000;

    public CourseCountdownWidget(@NonNull Context context) {
        this(context, null);
    }

    public CourseCountdownWidget(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CourseCountdownWidget(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setBackgroundColor(0xFF334054);
        setGravity(Gravity.CENTER);
        LayoutInflater.from(context).inflate(R.layout.widget_course_countdown, this);

        dayText = findViewById(R.id.tv_day);
        hourText = findViewById(R.id.tv_hour);
        minuteText = findViewById(R.id.tv_minute);
    }

    public void startCountdown(long targetTime) {
        // Disposing the old subscription first keeps a single ticker writing to the text views.
        if (subscription != null)
            subscription.dispose();
        this.targetTime = targetTime;
        // The interval emits at once and then every second on its default scheduler; observeOn
        // moves each tick to the main thread because the handler updates views.
        subscription = Observable.interval(0, 1, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::updateCountdown, Throwable::printStackTrace);
    }

    private void updateCountdown(Long time) throws Throwable {
        long residue = targetTime - System.currentTimeMillis();
        // Once the target has passed, the views keep their last values while the interval keeps
        // running.
        if (residue < 0)
            return;
        // Example: 90,061,000 ms left shows 01 day, 01 hour (3,661,000 / 3,600,000) and 01 minute
        // (61,000 / 60,000); seconds are not shown.
        dayText.setText(String.format(Locale.CHINA, "%02d", residue / DAY_MILLIS));
        hourText.setText(String.format(Locale.CHINA, "%02d", residue % DAY_MILLIS / HOUR_MILLIS));
        minuteText.setText(String.format(Locale.CHINA, "%02d", residue % HOUR_MILLIS / MINUTE_MILLIS));
    }

    /**
     * Runs only after this widget has been added as an observer to a Lifecycle.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    private void onDestroy() {
        if (subscription != null)
            subscription.dispose();
    }
}
