/*
 * Builds an alarm time picker: a Builder collects a cyclic flag, an initial time and a listener,
 * and create() inflates a layout with an hour wheel (0–23) and a minute wheel (0–59) and places it
 * in a DatePickerDialog. The cancel, delete and OK buttons each dismiss that dialog, and delete
 * and OK notify the listener first. OK passes the wheel values read at click time. The Builder
 * setters return void, so each is called in its own statement before create().
 */
package com.ixrorel.promise.widgets;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatDialog;

import com.ixrorel.promise.R;
import com.ixrorel.promise.view.NumberWheelView;


import app.datepicker.DatePickerDialog;

/**
 * 响铃时间选择器
 *
 */
public class AlarmPickerDialog extends AppCompatDialog {

    public AlarmPickerDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    public AlarmPickerDialog(@NonNull Context context, boolean cancelable, @Nullable DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    public AlarmPickerDialog(@NonNull Context context) {
        // Theme id 0 lets AppCompatDialog fall back to the dialog theme set in the context's
        // theme.
        super(context, 0);
    }

    public static class Builder {

        public Context context;
        public boolean cyclic;
        /**
         * Initial time in minutes, which create() splits into an hour and a minute; 0 or less
         * leaves both wheels at their default selection.
         */
        public int selectedTime;
        public OnAlarmSelectListener listener;

        public Builder(Context context) {
            this.context = context;
        }

        /**
         * 是否循环选择
         *
         * @param cyclic 是否循环选择
         */
        public void setCyclic(boolean cyclic) {
            this.cyclic = cyclic;
        }

        /**
         * 监听器
         *
         * @param listener 监听器
         */
        public void setListener(OnAlarmSelectListener listener) {
            this.listener = listener;
        }

        /**
         * 初始选择的时间
         *
         * @param time 初始选择的时间
         */
        public void setTime(int time) {
            this.selectedTime = time;
        }

        public DatePickerDialog create() {
            final DatePickerDialog dialog = new DatePickerDialog(context);
            ViewGroup viewGroup = (ViewGroup) View.inflate(context, R.layout.dialog_alarm_select_picker, null);
            final NumberWheelView hourWheel = viewGroup.findViewById(R.id.wv_hour);
            final NumberWheelView minuteWheel = viewGroup.findViewById(R.id.wv_minute);

            hourWheel.setRange(0, 23);
            hourWheel.setCyclic(cyclic);

            minuteWheel.setRange(0, 59);
            minuteWheel.setCyclic(cyclic);

            // Example: 615 gives hour 615 / 60 % 60 = 10 and minute 615 % 60 = 15, i.e. 10:15; a
            // time of 0 (midnight) skips this block and is treated as unset.
            if (selectedTime > 0) {
                hourWheel.setSelectedNumber(selectedTime / 60 % 60);
                minuteWheel.setSelectedNumber(selectedTime % 60);
            }
            viewGroup.findViewById(R.id.btn_cancel).setOnClickListener(v -> onCancelClick(dialog, v));
            viewGroup.findViewById(R.id.btn_delete).setOnClickListener(v -> {
                onDeleteClick(dialog, v);
            });
            viewGroup.findViewById(R.id.btn_ok).setOnClickListener(v -> {
                onOkClick(dialog, hourWheel, minuteWheel, v);
            });
            dialog.setCanceledOnTouchOutside(false);
            dialog.setContentView(viewGroup);
            return dialog;
        }

        /**
         * 删除点击
         *
         * @param dialog 对应的弹窗
         * @param view   触发的视图
         */
        private void onDeleteClick(DatePickerDialog dialog, View view) {
            // The listener is optional; with none set, the dialog still closes.
            if (listener != null)
                listener.onDelete();
            dialog.dismiss();
        }

        /**
         * 点击
         *
         * @param dialog 对应的弹窗
         * @param view   触发的视图
         */
        private void onOkClick(DatePickerDialog dialog, NumberWheelView hourWheel, NumberWheelView minuteWheel, View view) {
            // Hour and minute are read from the wheels when OK is clicked, so any scrolling done
            // after create() is included.
            if (listener != null)
                listener.onTimeSelected(dialog, hourWheel.getSelectedNumber(), minuteWheel.getSelectedNumber());
            dialog.dismiss();
        }

        /**
         * Cancel only dismisses the dialog; the listener gets no callback.
         */
        public static void onCancelClick(DatePickerDialog dialog, View view) {
            dialog.dismiss();
        }

        public static void onDismissClick(DatePickerDialog dialog, View view) {
            dialog.dismiss();
        }
    }

    public interface OnAlarmSelectListener {

        /**
         * Receives the dialog plus the chosen hour (0–23) and minute (0–59); the dialog is
         * dismissed right after this returns.
         */
        void onTimeSelected(DatePickerDialog dialog, int hour, int minute);

        void onDelete();
    }

}
