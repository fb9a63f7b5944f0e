// Stand-in for the zyyoona7 picker (library not served by any registry): a wheel of years that keeps the selection between a min and max year.
package com.zyyoona7.picker.ex;

import android.content.Context;
import android.util.AttributeSet;

import com.zyyoona7.wheel.WheelView;

import java.util.ArrayList;
import java.util.List;

public class YearWheelView extends WheelView<Integer> {

    private int startYear = 1900;
    private int endYear = 2100;
    /** -1 means no bound. */
    private int minYear = -1;
    private int maxYear = -1;

    public YearWheelView(Context context) {
        this(context, null);
    }

    public YearWheelView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public YearWheelView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        updateYears();
    }

    /**
     * The wheel lists the years from start to end.
     */
    public void setYearRange(int start, int end) {
        startYear = start;
        endYear = end;
        updateYears();
    }

    private void updateYears() {
        List<Integer> years = new ArrayList<>();
        for (int year = startYear; year <= endYear; year++) {
            years.add(year);
        }
        super.setData(years);
    }

    @Override
    public void setData(List<Integer> data) {
        throw new UnsupportedOperationException("The years come from setYearRange.");
    }

    public void setMinYear(int minYear) {
        this.minYear = minYear;
        keepInBounds(getSelectedYear());
    }

    public void setMaxYear(int maxYear) {
        this.maxYear = maxYear;
        keepInBounds(getSelectedYear());
    }

    public void setSelectedYear(int year) {
        if (year < startYear || year > endYear) {
            return;
        }
        if (maxYear >= 0 && year > maxYear) {
            year = maxYear;
        } else if (minYear >= 0 && year < minYear) {
            year = minYear;
        }
        setSelectedItemPosition(year - startYear);
    }

    public int getSelectedYear() {
        Integer year = getSelectedItemData();
        return year == null ? startYear : year;
    }

    @Override
    protected void onItemSelected(Integer data, int position) {
        keepInBounds(data);
    }

    private void keepInBounds(int year) {
        if (maxYear >= 0 && year > maxYear) {
            setSelectedYear(maxYear);
        } else if (minYear >= 0 && year < minYear) {
            setSelectedYear(minYear);
        }
    }
}
