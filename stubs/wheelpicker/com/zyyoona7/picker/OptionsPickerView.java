// Stand-in for the zyyoona7 picker (library not served by any registry): three linked wheels (e.g. province, city, district).
package com.zyyoona7.picker;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.zyyoona7.wheel.WheelView;

import java.util.ArrayList;
import java.util.List;

/**
 * With linkage data the second wheel lists options2.get(first selection) and the third wheel
 * options3.get(first selection).get(second selection); they follow the wheels before them.
 */
public class OptionsPickerView<T> extends LinearLayout {

    private final WheelView<T> optionsWv1;
    private final WheelView<T> optionsWv2;
    private final WheelView<T> optionsWv3;
    private List<List<T>> linkageData2;
    private List<List<List<T>>> linkageData3;

    public OptionsPickerView(Context context) {
        this(context, null);
    }

    public OptionsPickerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public OptionsPickerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(HORIZONTAL);
        optionsWv1 = new WheelView<>(context);
        optionsWv2 = new WheelView<>(context);
        optionsWv3 = new WheelView<>(context);
        addView(optionsWv1, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        addView(optionsWv2, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        addView(optionsWv3, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        optionsWv1.setOnItemSelectedListener(new WheelView.OnItemSelectedListener<T>() {
            @Override
            public void onItemSelected(WheelView<T> wheelView, T data, int position) {
                updateSecond();
            }
        });
        optionsWv2.setOnItemSelectedListener(new WheelView.OnItemSelectedListener<T>() {
            @Override
            public void onItemSelected(WheelView<T> wheelView, T data, int position) {
                updateThird();
            }
        });
    }

    public void setLinkageData(List<T> data1, List<List<T>> data2, List<List<List<T>>> data3) {
        linkageData2 = data2;
        linkageData3 = data3;
        optionsWv1.setData(data1);
        optionsWv2.setVisibility(data2 == null ? GONE : VISIBLE);
        optionsWv3.setVisibility(data3 == null ? GONE : VISIBLE);
        updateSecond();
    }

    private void updateSecond() {
        int first = optionsWv1.getSelectedItemPosition();
        if (linkageData2 != null) {
            optionsWv2.setData(first < linkageData2.size() ? linkageData2.get(first) : new ArrayList<T>());
        }
        updateThird();
    }

    private void updateThird() {
        int first = optionsWv1.getSelectedItemPosition();
        int second = optionsWv2.getSelectedItemPosition();
        if (linkageData3 != null) {
            List<T> third = new ArrayList<>();
            if (first < linkageData3.size() && linkageData3.get(first) != null && second < linkageData3.get(first).size()) {
                third = linkageData3.get(first).get(second);
            }
            optionsWv3.setData(third);
        }
    }

    public void setVisibleItems(int visibleItems) {
        optionsWv1.setVisibleItems(visibleItems);
        optionsWv2.setVisibleItems(visibleItems);
        optionsWv3.setVisibleItems(visibleItems);
    }

    public void setShowDivider(boolean showDivider) {
        optionsWv1.setShowDivider(showDivider);
        optionsWv2.setShowDivider(showDivider);
        optionsWv3.setShowDivider(showDivider);
    }

    public void setDividerColor(int dividerColor) {
        optionsWv1.setDividerColor(dividerColor);
        optionsWv2.setDividerColor(dividerColor);
        optionsWv3.setDividerColor(dividerColor);
    }

    public void setOpt1SelectedPosition(int position) {
        optionsWv1.setSelectedItemPosition(position);
    }

    public void setOpt2SelectedPosition(int position) {
        optionsWv2.setSelectedItemPosition(position);
    }

    public void setOpt3SelectedPosition(int position) {
        optionsWv3.setSelectedItemPosition(position);
    }

    public int getOpt1SelectedPosition() {
        return optionsWv1.getSelectedItemPosition();
    }

    public int getOpt2SelectedPosition() {
        return optionsWv2.getSelectedItemPosition();
    }

    public int getOpt3SelectedPosition() {
        return optionsWv3.getSelectedItemPosition();
    }

    public T getOpt1SelectedData() {
        return optionsWv1.getSelectedItemData();
    }

    public T getOpt2SelectedData() {
        return optionsWv2.getSelectedItemData();
    }

    public T getOpt3SelectedData() {
        return optionsWv3.getSelectedItemData();
    }
}
