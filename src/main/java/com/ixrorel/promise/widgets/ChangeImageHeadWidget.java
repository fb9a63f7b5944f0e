/*
 * Header with a 350 dp cover image and a 20 dp loading icon placed 90 dp from the top, all sized
 * from dp when built. As an OffsetListener it moves the image up with the scroll offset. As an
 * OffsetController it reports a 60 dp threshold, turns the icon in step with the value below that
 * threshold, and shifts the whole widget by the value. It also starts the spin for state 2 and
 * stops it for state 0. setHeadImage loads a cover's big image or falls back to the placeholder.
 */
package com.ixrorel.promise.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.facebook.drawee.drawable.ScalingUtils;

import com.ixrorel.promise.R;
import com.ixrorel.promise.library.bean.CoverBean;
import com.facebook.drawee.view.SimpleDraweeView;

import app.dimen.DensityUtils;

import ui.scroll.OffsetController;
import ui.scroll.OffsetListener;

public class ChangeImageHeadWidget extends FrameLayout implements OffsetController, OffsetListener {

    /**
     * Stays 0 until initViews replaces it with 60 dp in pixels, which onOffsetReset divides by.
     */
    public int threshold = 0;
    public int imageHeight;
    public float initialTranslationY;
    public SimpleDraweeView headImage;
    public ImageView loadingIcon;
    public Animation loadingAnimation;

    public ChangeImageHeadWidget(@NonNull Context context) {
        super(context);
        initViews(context);
    }

    public ChangeImageHeadWidget(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public ChangeImageHeadWidget(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    @Override
    public int getValue() {
        return threshold;
    }

    @Override
    public void setValue(int value) {
        // Only 0 and 2 are acted on; any other value leaves the icon's animation as it was.
        switch (value) {
            case 0:
                loadingIcon.clearAnimation();
                break;
            case 2:
                loadingIcon.startAnimation(loadingAnimation);
                break;
        }
    }

    @Override
    public void onOffsetReset(int value) {
        // Example at 2 px per dp: the threshold is 120 px, so a value of 60 gives 60 / 120 × 360 =
        // 180 degrees; the float casts stop integer division from giving 0; from the threshold on,
        // the last rotation is kept.
        if (value < threshold) {
            loadingIcon.setRotation((float) value / (float) threshold * 360);
        }
        // The whole widget follows the value, measured from the translation it had when it was
        // built.
        setTranslationY(initialTranslationY + value);
    }

    @Override
    public void onOffsetChanged(int offset) {
        // Once offset reaches imageHeight, the last translation is kept and the image stops
        // moving.
        if (offset < imageHeight) {
            headImage.setTranslationY(-offset);
        }
    }

    public final void initHeadImage(Context context) {
        headImage = new SimpleDraweeView(context);
        headImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        headImage.getHierarchy().setPlaceholderImage(R.drawable.bg_page_index_task_header);
        headImage.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.CENTER_CROP);
        headImage.getHierarchy().setFailureImage(R.drawable.bg_page_index_task_header, ScalingUtils.ScaleType.CENTER_CROP);

        // Uses imageHeight, so initViews must set it before calling this.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, imageHeight);
        addView(headImage, layoutParams);
    }

    public final void initLoadingIcon(Context context) {
        int size = DensityUtils.dpToPxInt(context, 20);
        loadingIcon = new ImageView(context);
        loadingIcon.setImageResource(R.drawable.icon_refresh_loading);
        loadingIcon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(size, size);
        layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
        layoutParams.topMargin = DensityUtils.dpToPxInt(context, 90);
        addView(loadingIcon, layoutParams);
    }

    public final void initViews(Context context) {
        threshold = DensityUtils.dpToPxInt(context, 60);
        imageHeight = DensityUtils.dpToPxInt(context, 350);
        // Read before any offset is applied, so it is the base that onOffsetReset adds to.
        initialTranslationY = getTranslationY();
        initHeadImage(context);
        // Added after the image, so the icon draws on top of it.
        initLoadingIcon(context);
        loadingAnimation =
                AnimationUtils.loadAnimation(context, R.anim.anim_loading);
    }

    /**
     * A null coverBean resets the placeholder and clears the URI, so the header falls back to the
     * default background.
     */
    public void setHeadImage(CoverBean coverBean) {
        if (coverBean != null && headImage != null) {
            headImage.setImageURI(coverBean.getBig());
            return;
        }
        if (headImage != null && headImage.getHierarchy() != null) {
            headImage.getHierarchy().setPlaceholderImage(getResources().getDrawable(R.drawable.bg_page_index_task_header));
            headImage.setImageURI((String) null);
        }
    }
}
