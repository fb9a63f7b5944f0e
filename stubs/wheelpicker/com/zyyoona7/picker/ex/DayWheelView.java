// Stand-in for the zyyoona7 picker (library not served by any registry): a wheel of the days of one month.
package com.zyyoona7.picker.ex;

import android.content.Context;
import android.util.AttributeSet;

import com.zyyoona7.wheel.WheelView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class DayWheelView extends WheelView<Integer> {

    private int year;
    /** 1 to 12. */
    private int month;

    public DayWheelView(Context context) {
        this(context, null);
    }

    public DayWheelView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DayWheelView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        Calendar today = Calendar.getInstance();
        year = today.get(Calendar.YEAR);
        month = today.get(Calendar.MONTH) + 1;
        updateDays();
    }

    public void setYear(int year) {
        this.year = year;
        updateDays();
    }

    /**
     * @param month 1 to 12
     */
    public void setMonth(int month) {
        this.month = month;
        updateDays();
    }

    /**
     * Lists the days of the month; a selected day past its end becomes the last day.
     */
    private void updateDays() {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, Math.max(1, Math.min(month, 12)) - 1, 1);
        int days = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        List<Integer> dayList = new ArrayList<>(days);
        for (int day = 1; day <= days; day++) {
            dayList.add(day);
        }
        int selected = getSelectedItemPosition();
        super.setData(dayList);
        setSelectedItemPosition(Math.min(selected, days - 1));
    }

    @Override
    public void setData(List<Integer> data) {
        throw new UnsupportedOperationException("The days come from setYear and setMonth.");
    }

    /**
     * @param day 1 to the last day of the month; other values are ignored
     */
    public void setSelectedDay(int day) {
        setSelectedItemPosition(day - 1);
    }

    public int getSelectedDay() {
        Integer day = getSelectedItemData();
        return day == null ? 1 : day;
    }
}
