/*
 * A pull-to-refresh header that holds a single 20dp icon centred in a FrameLayout and is driven
 * through the OffsetController callbacks. onOffsetReset turns the icon in step with the pull
 * distance and slides the whole header down by the same distance. setValue starts or stops the
 * loading animation, and getValue reports the 70dp height that the rotation is scaled to. init has
 * to run before any callback, because all three callbacks use the fields it sets.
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

import ui.scroll.OffsetController;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.dimen.DensityUtils;

/**
 * 下拉刷新头部
 */
public class HeaderRefreshHolder extends FrameLayout implements OffsetController {

    /**
     * Set by init to 70dp in px. getValue returns it, and onOffsetReset treats it as the offset at
     * which the icon completes one full turn.
     */
    public int headerHeight = 0;
    public ImageView refreshIcon;
    public Animation loadingAnimation;

    public HeaderRefreshHolder(@NonNull Context context) {
        super(context);
        init(context);
    }

    public HeaderRefreshHolder(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public HeaderRefreshHolder(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public final void init(Context context) {
        headerHeight = DensityUtils.dpToPxInt(context, 70);

        int padding = DensityUtils.dpToPxInt(context, 20);
        refreshIcon = new ImageView(context);
        refreshIcon.setImageResource(R.drawable.icon_refresh_loading);
        refreshIcon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        // The 20dp value is used as the icon's width and height, not as padding.
        LayoutParams params = new LayoutParams(padding, padding);
        params.gravity = Gravity.CENTER;
        addView(refreshIcon, params);

        loadingAnimation = AnimationUtils.loadAnimation(context, R.anim.anim_loading);
    }

    @Override
    public void setValue(int value) {
        // Only two values act: 2 starts loadingAnimation on the icon and 0 clears it. Any other
        // value leaves the icon unchanged.
        switch (value){
            case 0:
                refreshIcon.clearAnimation();
                break;
            case 2:
                refreshIcon.startAnimation(loadingAnimation);
                break;
        }
    }

    @Override
    public void onOffsetReset(int offset) {
        // Below headerHeight the rotation is proportional to the offset: with headerHeight 210px,
        // an offset of 105 gives 180 degrees. At or past headerHeight, the last rotation is kept.
        if (offset < headerHeight)
            refreshIcon.setRotation(offset / (float) headerHeight * 360);
        // At offset 0 the header sits just above its own top edge, and it then moves down pixel
        // for pixel; with height 210 and offset 50, translationY is -160.
        setTranslationY(-getHeight() + offset);
    }

    @Override
    public int getValue() {
        return headerHeight;
    }
}
