/*
 * Custom-drawn view that shows a time of day. While time is negative it draws a centred add icon;
 * otherwise it draws a clock icon with the formatted time below it. Tapping opens
 * AlarmPickerDialog, preset to the current value or 18:00. Picking a time stores it as
 * milliseconds since midnight, and deleting resets it to -1; either way the view redraws and
 * timeChangedListener is notified. setTime changes the value from code without notifying the
 * listener.
 */
package com.ixrorel.promise.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import app.datepicker.DatePickerDialog;
import app.dimen.DensityUtils;
import app.dimen.TimeUtils;

import com.ixrorel.promise.R;

import androidx.annotation.Nullable;

public class TimingWidget extends View {

    // 时间
    public int time = -1;
    public Bitmap addIcon;
    public Bitmap timeIcon;
    public Paint paint;
    public Rect textBounds = new Rect();
    /**
     * Pixel gap (5dp) between the clock icon and the text in drawTime.
     */
    public int gap;

    public TimingWidget(Context context) {
        super(context);
        initView(context);
    }

    public TimingWidget(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public TimingWidget(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public final void initView(Context context) {
        gap = DensityUtils.dpToPxInt(context, 5);
        paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setTextSize(DensityUtils.spToPx(context, 13.0F));
        paint.setColor(0xB3334054);
        paint.setAntiAlias(true);
        // Both icons are decoded once here and reused on every draw.
        addIcon = BitmapFactory.decodeResource(getResources(), R.drawable.icon_push_time_add);
        timeIcon = BitmapFactory.decodeResource(getResources(), R.drawable.icon_push_time);

        setOnClickListener(this::showTimePicker);
    }

    private void showTimePicker(View view) {
        // 未设置时默认 18:00
        int time = this.time == -1 ? 60 * 18 : this.time / 60000;
        // Worked example: a stored time of 30,600,000 ms becomes 510 minutes, which the picker
        // receives as selectedTime. When unset, the picker receives 1080.
        AlarmPickerDialog.Builder builder = new AlarmPickerDialog.Builder(getContext());
        builder.selectedTime = time;
        builder.cyclic = true;
        builder.listener = new AlarmPickerDialog.OnAlarmSelectListener() {
            @Override
            public void onTimeSelected(DatePickerDialog pickerDialog, int hour, int minute) {
                // Converts back to milliseconds since midnight. For 8:30 this is (8 * 60 + 30) *
                // 60000 = 30,600,000.
                TimingWidget.this.time = (hour * 60 + minute) * 60000;
                // postInvalidate schedules a redraw and may be called from any thread.
                postInvalidate();
                if (timeChangedListener != null) {
                    timeChangedListener.onTimeChanged(TimingWidget.this.time);
                }
            }

            @Override
            public void onDelete() {
                // Returns to the unset state, so onDraw shows the add icon again and the listener
                // receives -1.
                TimingWidget.this.time = -1;
                postInvalidate();
                if (timeChangedListener != null) {
                    timeChangedListener.onTimeChanged(TimingWidget.this.time);
                }
            }
        };
        builder.create().show();
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Any negative value counts as unset, not only -1.
        if (time < 0) {
            // Shifting right by one halves the leftover space, which centres the bitmap on both
            // axes.
            canvas.drawBitmap(addIcon, (getWidth() - addIcon.getWidth()) >> 1, (getHeight() - addIcon.getHeight()) >> 1, paint);
        } else {
            drawTime(canvas);
        }

    }

    public final void drawTime(Canvas canvas) {
        String text = TimeUtils.formatDuration(time / 60);
        paint.getTextBounds(text, 0, text.length(), textBounds);
        // Centres the icon, gap and text as one block. Example: height 100, icon 40, gap 5 and
        // text 15 give top 20, the icon from 20 to 60, and the text baseline at 80.
        int top = (getHeight() - timeIcon.getHeight() - gap - textBounds.height()) >> 1;
        canvas.drawBitmap(timeIcon, (getWidth() - timeIcon.getWidth()) >> 1, top, paint);

        // drawText takes a baseline y, so adding the text bounds height places the text just below
        // the gap.
        canvas.drawText(text, (getWidth() - textBounds.width()) >> 1, top + timeIcon.getHeight() + gap + textBounds.height(), paint);
    }

    public void setTime(int time) {
        // Skips the redraw when the value is unchanged. Unlike the picker path, it never calls
        // timeChangedListener.
        if(this.time == time)return;
        this.time = time;
        postInvalidate();
    }

    public TimeChangedListener timeChangedListener;

    public void setOnTimeChangedListener(TimeChangedListener timeChangedListener) {
        this.timeChangedListener = timeChangedListener;
    }

    // 时间选择接口
    public interface TimeChangedListener {
        void onTimeChanged(int time);
    }
}
