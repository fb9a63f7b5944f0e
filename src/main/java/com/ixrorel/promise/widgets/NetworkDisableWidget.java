/*
 * Builds a centered vertical column for a no-network state: an icon, a line of tip text and a
 * refresh button, added in that order by initViews from every constructor. The widget stores its
 * own click listener and calls it only from the refresh button. setText replaces the tip line once
 * the views exist.
 */
package com.ixrorel.promise.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ixrorel.promise.R;
import com.ixrorel.promise.library.view.Button;

import app.dimen.DensityUtils;

public class NetworkDisableWidget extends LinearLayout {

    /**
     * Set through setOnClickListener and read only when the refresh button is tapped, so while it
     * is null a tap does nothing.
     */
    public View.OnClickListener clickListener;
    /**
     * Created by addTipView, so it stays null until initViews has run.
     */
    public TextView tipText;

    public NetworkDisableWidget(@NonNull Context context) {
        super(context);
        initViews(context);
    }

    /**
     * Passes the tapped button, not this widget, to the stored listener.
     */
    private void onRefreshClicked(View view) {
        if (clickListener != null) {
            clickListener.onClick(view);
        }
    }

    /**
     * The button is 130 x 45 dp with a 30 dp gap above it. addView appends it, so it sits last
     * when this runs after the other two helpers.
     */
    public final void addRefreshButton(@NonNull Context context) {
        Button button = new Button(context);
        button.setBackgroundResource(R.drawable.shape_btn_white_stroke_4d334054_r25);
        button.setText("刷新");
        button.setTextSize(15);
        button.setTextColor(0x80334054);
        button.setGravity(Gravity.CENTER);
        button.setOnClickListener(this::onRefreshClicked);
        LinearLayout.LayoutParams layoutParams = new LayoutParams(DensityUtils.dpToPxInt(context, 130), DensityUtils.dpToPxInt(context, 45));
        layoutParams.topMargin = DensityUtils.dpToPxInt(context, 30);
        addView(button, layoutParams);
    }

    public final void addIconView(@NonNull Context context) {
        ImageView iconView = new ImageView(context);
        iconView.setImageResource(R.drawable.icon_network_enable);
        addView(iconView);
    }

    /**
     * Each call creates a new TextView and points tipText at it. The 20 dp top margin separates it
     * from the icon above.
     */
    public final void addTipView(@NonNull Context context) {
        tipText = new TextView(context);
        tipText.setText("请检查网络设置");
        tipText.setTextSize(15);
        tipText.setTextColor(0x80334054);
        LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams.topMargin = DensityUtils.dpToPxInt(context, 20);
        addView(tipText, layoutParams);
    }

    /**
     * Orientation and gravity are set before any child is added. The add order fixes the
     * top-to-bottom order as icon, tip, button. A second call would append a second set of all
     * three.
     */
    public final void initViews(@NonNull Context context) {
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        addIconView(context);
        addTipView(context);
        addRefreshButton(context);
    }

    public NetworkDisableWidget(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public NetworkDisableWidget(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    /**
     * Does not call the superclass, so the widget itself is not made clickable here. The listener
     * is kept only for the refresh button.
     */
    @Override
    public void setOnClickListener(OnClickListener l) {
        this.clickListener = l;
    }

    /**
     * Needs tipText, which every constructor creates through initViews before this can be called.
     */
    public final void setText(CharSequence charSequence) {
        tipText.setText(charSequence);
    }

}
