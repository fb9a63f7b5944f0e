/*
 * An icon view that follows an AppBarLayout's vertical offset and also responds to refresh start
 * and end callbacks. While idle, onOffsetChanged turns the icon in proportion to the offset,
 * reaching one full turn at 50dp. onRefreshStart sets the refreshing flag and starts the loading
 * animation, which freezes the offset-driven rotation. onRefreshEnd clears the flag and the
 * animation. init must run first, because every callback uses the icon and animation it creates.
 */
package com.ixrorel.promise.library.refresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.ixrorel.promise.library.R;
import com.google.android.material.appbar.AppBarLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.dimen.DensityUtils;

import refresh.RefreshListener;

/**
 * 下拉刷新控件
 */
public class HeaderRefreshView extends FrameLayout implements AppBarLayout.OnOffsetChangedListener, RefreshListener {

    /**
     * True between onRefreshStart and onRefreshEnd. While it is set, offset changes are ignored,
     * so they do not alter the icon's rotation during the loading animation.
     */
    public boolean refreshing;

    /**
     * 50dp in px: the offset at which the icon reaches 360 degrees, and the cap for larger
     * offsets.
     */
    public int maxOffset = 0;

    public ImageView refreshIcon;

    public Animation loadingAnimation;

    public HeaderRefreshView(@NonNull Context context) {
        super(context);
        init(context);
    }

    public HeaderRefreshView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public HeaderRefreshView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public final void init(Context context) {
        maxOffset = DensityUtils.dpToPxInt(context, 50);

        int padding = DensityUtils.dpToPxInt(context, 20);
        refreshIcon = new ImageView(context);
        refreshIcon.setImageResource(R.drawable.icon_refresh_loading);
        refreshIcon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        LayoutParams params = new LayoutParams(padding, padding);
        params.gravity = Gravity.CENTER;
        addView(refreshIcon, params);

        loadingAnimation = AnimationUtils.loadAnimation(context,R.anim.anim_loading);
    }

    @Override
    public void onRefreshEnd() {
        refreshing = false;
        refreshIcon.clearAnimation();
    }

    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int i) {
        if (refreshing)
            return;
        // Only the upper bound is clamped. With maxOffset 150, an offset of 75 gives 180 degrees
        // and 300 is clamped to 150, giving 360. AppBarLayout reports negative offsets while
        // collapsing, and these pass through as negative rotations.
        if (i > maxOffset)
            i = maxOffset;
        refreshIcon.setRotation((float) i / maxOffset * 360);
    }

    @Override
    public void onRefreshStart() {
        refreshing = true;
        refreshIcon.startAnimation(loadingAnimation);
    }

}
