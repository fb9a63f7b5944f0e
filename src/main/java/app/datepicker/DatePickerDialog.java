/*
 * Builds a full-width dialog pinned to the bottom of the screen, with year, month and day wheels
 * and an optional title. Builder setters only store values. create copies those values into the
 * wheels and wires the year and month wheels to keep the day wheel's year and month current, then
 * hooks up cancel and OK. OK reports the three wheels' current selections to
 * OnDateSelectedListener without dismissing. The listener is handed the dialog and is left to
 * close it.
 */
package app.datepicker;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.ixrorel.promise.R;
import com.zyyoona7.picker.ex.DayWheelView;
import com.zyyoona7.picker.ex.MonthWheelView;
import com.zyyoona7.picker.ex.YearWheelView;
import com.zyyoona7.wheel.WheelView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.dimen.DeviceUtils;

import androidx.appcompat.app.AppCompatDialog;

public class DatePickerDialog extends AppCompatDialog {
    public DatePickerDialog(@NonNull Context context, boolean cancelable, @Nullable OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    public DatePickerDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    public DatePickerDialog(@NonNull Context context) {
        super(context, 0);
    }

    public static class Builder<T> {

        public Context context;
        public String title;
        /**
         * Int fields that are never set stay 0, and create passes them to the wheels unchanged.
         */
        public int startYear, endYear;
        public int selectedYear, selectedMonth, selectedDay;
        /**
         * showDay only hides the day wheel; its selected day is still reported on OK.
         */
        public boolean showDay = true;
        public boolean cyclic;
        public OnDateSelectedListener listener;

        public Builder(Context context) {
            this.context = context;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setYearRange(int startYear, int endYear) {
            this.startYear = startYear;
            this.endYear = endYear;
        }


        public void setShowDay(boolean showDay) {
            this.showDay = showDay;
        }

        public void setCyclic(boolean cyclic) {
            this.cyclic = cyclic;
        }

        public void setSelectedDate(int selectedYear, int selectedMonth, int selectedDay) {
            this.selectedYear = selectedYear;
            this.selectedMonth = selectedMonth;
            this.selectedDay = selectedDay;
        }


        public void setListener(OnDateSelectedListener listener) {
            this.listener = listener;
        }

        /**
         * Static accessor for a builder's listener. It takes a raw Builder, so no type argument is
         * checked.
         */
        public static OnDateSelectedListener getListener(Builder builder) {
            return builder.listener;
        }

        public DatePickerDialog create() {
            final DatePickerDialog dialog = new DatePickerDialog(context, R.style.Dialog);
            ViewGroup viewGroup = (ViewGroup) View.inflate(context, R.layout.dialog_date_picker, null);
            // A null or empty title leaves whatever text the layout defines.
            if (!TextUtils.isEmpty(title)) {
                TextView textView = viewGroup.findViewById(R.id.tv_title);
                textView.setText(title);
            }

            final YearWheelView yearWheelView = viewGroup.findViewById(R.id.wv_year);
            final MonthWheelView monthWheelView = viewGroup.findViewById(R.id.wv_month);
            final DayWheelView dayWheelView = viewGroup.findViewById(R.id.wv_day);

            // The year bounds are given both through setYearRange and through the separate min and
            // max setters.
            yearWheelView.setYearRange(startYear, endYear);
            yearWheelView.setMinYear(startYear);
            yearWheelView.setMaxYear(endYear);
            yearWheelView.setSelectedYear(selectedYear);
            yearWheelView.setCyclic(cyclic);

            monthWheelView.setSelectedMonth(selectedMonth);
            monthWheelView.setCyclic(cyclic);

            dayWheelView.setVisibility(showDay ? View.VISIBLE : View.GONE);
            // The day wheel receives the starting year and month before its selected day, so the
            // day is set against that month.
            dayWheelView.setYear(selectedYear);
            dayWheelView.setMonth(selectedMonth);
            dayWheelView.setSelectedDay(selectedDay);
            dayWheelView.setCyclic(cyclic);

            // Scrolling the year or month wheel forwards the new value to the day wheel. Example:
            // moving the month wheel to 2 calls dayWheelView.setMonth(2), and the year wheel does
            // the same with its year.
            yearWheelView.setOnItemSelectedListener(new WheelView.OnItemSelectedListener<Integer>() {
                @Override
                public void onItemSelected(WheelView<Integer> wheelView, Integer data, int position) {
                    dayWheelView.setYear(data);

                }
            });
            monthWheelView.setOnItemSelectedListener(new WheelView.OnItemSelectedListener<Integer>() {
                @Override
                public void onItemSelected(WheelView<Integer> wheelView, Integer data, int position) {
                    dayWheelView.setMonth(data);
                }
            });

            viewGroup.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            viewGroup.findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // With no listener, OK does nothing. With one, the dialog still stays open
                    // unless the listener dismisses it.
                    if (listener != null) {
                        listener.onDateSelected(dialog, yearWheelView.getSelectedYear(), monthWheelView.getSelectedMonth(), dayWheelView.getSelectedDay());
                    }
                }
            });

            dialog.setCanceledOnTouchOutside(false);//点击外部不能取消
            dialog.setContentView(viewGroup);
            // Applies the DialogBottom animation style, the full display width in pixels and
            // bottom-centre gravity, committed through setAttributes.
            Window window = dialog.getWindow();
            if (window != null) {
                // 设置进入退出动画
                window.setWindowAnimations(R.style.DialogBottom);
                WindowManager.LayoutParams layoutParams = window.getAttributes();
                layoutParams.y = 0;// 对话框纵坐标位置
                // 设置对话框的占用宽度
                layoutParams.width = DeviceUtils.getDisplayMetrics(context).widthPixels;
                // 设置Gravity
                window.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
                window.setAttributes(layoutParams);
            }
            return dialog;
        }

    }

    /**
     * month and day are the values the month and day wheels return, so their base is whatever
     * those wheels use.
     */
    public interface OnDateSelectedListener {
        void onDateSelected(DatePickerDialog dialog, int year, int month, int day);
    }
}
