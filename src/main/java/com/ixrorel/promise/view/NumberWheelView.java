/*
 * Wheel of consecutive integers from minValue to maxValue, with optional tighter limits minNumber
 * and maxNumber inside that range. setRange fills the wheel through the parent's setData, so a
 * value's list position is its offset from minValue; the public setData is blocked. Selections
 * requested in code are ignored outside the range and pulled onto the limits. When the user
 * scrolls past a limit, onItemSelected snaps back to it. setRange has to run before anything is
 * selected.
 */
package com.ixrorel.promise.view;

import android.content.Context;
import android.util.AttributeSet;

import com.zyyoona7.wheel.WheelView;

import androidx.annotation.IntRange;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

public class NumberWheelView extends WheelView<Integer> {

    public int minValue;
    public int maxValue;

    /**
     * -1 marks a limit as unset; the boundary checks treat any value of 0 or below as no limit.
     */
    public int maxNumber = -1;
    public int minNumber = -1;

    public NumberWheelView(Context context) {
        this(context, null);
    }

    public NumberWheelView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NumberWheelView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setData(List<Integer> data) {
        throw new UnsupportedOperationException("You can not invoke setData method in YearWheelView.");
    }

    @Override
    public void onItemSelected(Integer newItemData, int position) {
        selectBoundaryNumber(newItemData);
    }

    public int getSelectedNumber() {
        return getSelectedItemData();
    }

    public void setSelectedNumber(int number) {
        selectNumber(number, false);
    }

    public void selectNumber(int number, boolean smoothScroll) {
        selectNumberInRange(number, smoothScroll, 0);
    }

    public void selectNumberInRange(int number, boolean smoothScroll, int smoothScrollTime) {
        // Numbers outside the wheel's own range are dropped silently, while numbers beyond a set
        // limit are moved onto that limit.
        if (number < minValue || number > maxValue) {
            return;
        }
        if (isAboveMaximum(number)) {
            number = maxNumber;
        } else if (isBelowMinimum(number)) {
            number = minNumber;
        }
        scrollToIndex(number, smoothScroll, smoothScrollTime);
    }

    public final void scrollToIndex(int number, boolean smoothScroll, int smoothScrollTime) {
        // The position is the offset from minValue, e.g. range 1 to 31 and number 15 give position
        // 14.
        setSelectedItemPosition(number - minValue, smoothScroll, smoothScrollTime);
    }

    public final void selectBoundaryNumber(int number) {
        if (isAboveMaximum(number)) {
            setSelectedNumber(maxNumber);
        } else if (isBelowMinimum(number)) {
            setSelectedNumber(minNumber);
        }
    }

    public final boolean isBelowMinimum(int number) {
        return number < minNumber && minNumber > 0;
    }

    public final boolean isAboveMaximum(int number) {
        return number > maxNumber && maxNumber > 0;
    }

    public void setRange(int min, int max) {
        minValue = min;
        maxValue = max;
        populateData();
        clampBounds();
    }

    public final void populateData() {
        List<Integer> numberData = new ArrayList<>(1);
        for (int i = minValue; i <= maxValue; i++) {
            numberData.add(i);
        }
        super.setData(numberData);
    }

    /**
     * With the -1 defaults and a range of 1 to 31, this leaves minNumber = 1 and maxNumber
     * unbounded until setMaxNumber is called.
     */
    public final void clampBounds() {
        if (maxNumber > maxValue) {
            maxNumber = maxValue;
        }
        if (minNumber < minValue) {
            minNumber = minValue;
        }
        if (maxNumber > 0 && maxNumber < minNumber) {
            maxNumber = minNumber;
        }
    }

    public void setMaxNumber(@IntRange(from = 0) int max) {
        // A limit above the range is capped to maxValue without rechecking the current selection;
        // otherwise the current item is pulled back if it now lies beyond the new limit.
        if (max > maxValue) {
            maxNumber = maxValue;
        } else {
            maxNumber = max;
            selectBoundaryNumber(getSelectedItemData());
        }
    }

    public void setMinNumber(@IntRange(from = 0) int min) {
        if (min < minValue) {
            minNumber = minValue;
        } else {
            minNumber = min;
            selectBoundaryNumber(getSelectedItemData());
        }
    }
}
