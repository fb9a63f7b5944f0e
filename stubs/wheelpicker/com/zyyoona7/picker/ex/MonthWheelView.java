// Stand-in for the zyyoona7 picker (library not served by any registry): a wheel of the months 1 to 12.
package com.zyyoona7.picker.ex;

import android.content.Context;
import android.util.AttributeSet;

import com.zyyoona7.wheel.WheelView;

import java.util.ArrayList;
import java.util.List;

public class MonthWheelView extends WheelView<Integer> {

    public MonthWheelView(Context context) {
        this(context, null);
    }

    public MonthWheelView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MonthWheelView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        List<Integer> months = new ArrayList<>(12);
        for (int month = 1; month <= 12; month++) {
            months.add(month);
        }
        super.setData(months);
    }

    @Override
    public void setData(List<Integer> data) {
        throw new UnsupportedOperationException("The months are fixed.");
    }

    /**
     * @param month 1 to 12; other values are ignored
     */
    public void setSelectedMonth(int month) {
        setSelectedItemPosition(month - 1);
    }

    public int getSelectedMonth() {
        Integer month = getSelectedItemData();
        return month == null ? 1 : month;
    }
}
