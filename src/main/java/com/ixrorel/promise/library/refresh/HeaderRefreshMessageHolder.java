/*
 * A pull-to-refresh header that stacks a centred 20dp icon under a full-size coloured message
 * strip, and the strip stays hidden until showMessage is called. The OffsetController callbacks
 * drive it. onOffsetReset turns the icon with the pull distance and slides the header down by that
 * distance. setValue starts the loading animation on 2, and on 0 stops it and hides any message
 * that is showing. getValue reports the 50dp height that the rotation is scaled to.
 */
package com.ixrorel.promise.library.refresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixrorel.promise.library.R;

import ui.scroll.OffsetController;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.dimen.DensityUtils;

/**
 * 带有消息提示的头部加载提示
 */
public class HeaderRefreshMessageHolder extends FrameLayout implements OffsetController {

    /**
     * 50dp in px. It is the offset for one full icon turn and the value that getValue returns.
     */
    public int headerHeight = 0;
    public ImageView refreshIcon;
    public Animation loadingAnimation;
    public TextView messageView;

    public HeaderRefreshMessageHolder(@NonNull Context context) {
        // Both shorter constructors delegate to the three-argument one with style 0, so the child
        // views are built exactly once.
        this(context, null, 0);
    }

    public HeaderRefreshMessageHolder(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context,attrs, 0);
    }

    public HeaderRefreshMessageHolder(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        headerHeight = DensityUtils.dpToPxInt(context, 50);

        int padding = DensityUtils.dpToPxInt(context, 20);
        refreshIcon = new ImageView(context);
        refreshIcon.setImageResource(R.drawable.icon_refresh_loading);
        refreshIcon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        LayoutParams params = new LayoutParams(padding, padding);
        params.gravity = Gravity.CENTER;
        addView(refreshIcon, params);

        // The message strip is added after the icon, so it is drawn on top and, when visible,
        // covers the whole header including the icon.
        messageView = new TextView(context);
        messageView.setTextSize(15);
        messageView.setTextColor(0xFFFFFFFF);
        messageView.setBackgroundColor(0xFFFF912A);
        messageView.setGravity(Gravity.CENTER);
        // INVISIBLE rather than GONE keeps the strip laid out at full size, so showing it later
        // only changes its visibility.
        messageView.setVisibility(INVISIBLE);
        addView(messageView, new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT));

        loadingAnimation = AnimationUtils.loadAnimation(context, R.anim.anim_loading);
    }

    @Override
    public void setValue(int value) {
        switch (value){
            case 0:
                refreshIcon.clearAnimation();
                // State 0 hides the message along with stopping the animation, so text shown
                // during one refresh does not linger into the next pull.
                if(messageView.getVisibility() == VISIBLE)
                    messageView.setVisibility(INVISIBLE);
                break;
            case 2:
                refreshIcon.startAnimation(loadingAnimation);
                break;
        }
    }

    @Override
    public void onOffsetReset(int offset) {
        // With headerHeight 150px, an offset of 75 gives 180 degrees. Offsets at or beyond
        // headerHeight leave the rotation where it was.
        if (offset < headerHeight)
            refreshIcon.setRotation(offset / (float) headerHeight * 360);
        // An offset of 0 puts the header's bottom at its top edge, which hides it above; an offset
        // equal to the height shows it fully.
        setTranslationY(-getHeight() + offset);
    }

    @Override
    public int getValue() {
        return headerHeight;
    }

    /**
     * 显示消息提示
     * @param message 消息内容
     */
    public void showMessage(String message){
        // The text is replaced even if the strip is already visible, and it stays visible until
        // setValue(0) hides it.
        messageView.setText(message);
        if(messageView.getVisibility() != VISIBLE){
            messageView.setVisibility(VISIBLE);
        }
    }
}
