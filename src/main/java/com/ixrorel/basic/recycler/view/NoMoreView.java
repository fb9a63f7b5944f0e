/*
 * Frame holding one fixed grey line of text, shown as an end-of-list footer. Every constructor
 * calls initView, so the text is present however the view is created.
 */
package com.ixrorel.basic.recycler.view;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import app.dimen.DensityUtils;

import androidx.annotation.RequiresApi;

public class NoMoreView extends FrameLayout {

    public NoMoreView(Context context) {
        super(context);
        this.initView(context);
    }

    public NoMoreView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.initView(context);
    }

    public NoMoreView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.initView(context);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public NoMoreView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        this.initView(context);
    }

    public final void initView(Context context) {
        int height = (int) DensityUtils.dpToPx(context, 50);
        // Full width and 50 dp tall, converted to pixels for the current density.
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, height);
        layoutParams.gravity = Gravity.CENTER;

        TextView textView = new TextView(context);
        // Text and colour are hard-coded, so changing them means editing this method.
        textView.setTextColor(Color.parseColor("#999999"));
        textView.setText("没有更多了");
        // The single-argument setTextSize reads 13 as scaled pixels, so the text follows the
        // user's font size setting.
        textView.setTextSize(13);
        this.addView(textView, 0, layoutParams);
    }
}
