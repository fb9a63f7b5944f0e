/*
 * A pager tab title that only blends its text colour between the normal and selected colours as
 * the pager scrolls; selecting or deselecting a tab changes nothing further.
 */
package com.ixrorel.promise.view;

import android.content.Context;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.SimplePagerTitleView;

import net.lucode.hackware.magicindicator.buildins.ArgbEvaluatorHolder;

public class ColorAndSizePagerTitleView extends SimplePagerTitleView {


    public ColorAndSizePagerTitleView(Context context) {
        super(context);
    }

    @Override
    public void onSelected(int index, int totalCount) {
    }

    @Override
    public void onEnter(int index, int totalCount, float enterPercent, boolean leftToRight) {
        // enterPercent 0 gives the normal colour and 1 the selected colour, with ARGB
        // interpolation in between.
        setTextColor(ArgbEvaluatorHolder.eval(enterPercent, mNormalColor, mSelectedColor));
    }

    @Override
    public void onDeselected(int index, int totalCount) {
    }

    @Override
    public void onLeave(int index, int totalCount, float leavePercent, boolean leftToRight) {
        // Mirror of onEnter: leavePercent 0 keeps the selected colour and 1 reaches the normal
        // colour.
        setTextColor(ArgbEvaluatorHolder.eval(leavePercent, mSelectedColor, mNormalColor));

    }
}
