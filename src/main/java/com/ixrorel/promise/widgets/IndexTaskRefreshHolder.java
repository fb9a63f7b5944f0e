/*
 * Builds a pull-to-refresh header from a full-width background image triggerDistance (350 dp) tall
 * and a 20 dp loading icon 90 dp from the top. While pulling, onPull moves the whole header down
 * by the distance and turns the icon in step. onStateChanged starts or clears a looping animation
 * on the icon. onScroll slides the background image up with the page. getRefreshHeight reports
 * headerHeight, 60 dp, which is also the pull distance for one full turn of the icon.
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

import com.ixrorel.promise.R;
import com.ixrorel.promise.library.bean.CoverBean;
import com.facebook.drawee.view.SimpleDraweeView;

import app.core.base.scroll.RefreshHeaderView;
import app.core.base.scroll.ScrollListener;
import app.dimen.DensityUtils;

public class IndexTaskRefreshHolder extends FrameLayout implements RefreshHeaderView, ScrollListener {

    /**
     * headerHeight and triggerDistance are px values set once in initViews from 60 dp and 350 dp.
     */
    public int headerHeight = 0;
    public int triggerDistance;
    public float initialTranslationY;

    public SimpleDraweeView headImage;
    public ImageView loadingIcon;
    public Animation loadingAnimation;

    public IndexTaskRefreshHolder(@NonNull Context context) {
        super(context);
        initViews(context);
    }

    public IndexTaskRefreshHolder(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public IndexTaskRefreshHolder(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    private void initViews(Context context) {
        headerHeight = (int) DensityUtils.dpToPx(context, 60);
        triggerDistance = (int) DensityUtils.dpToPx(context, 350);
        // Captured once before any pull, so onPull offsets from the starting translation instead
        // of adding up.
        initialTranslationY = this.getTranslationY();
        addHeadImage(context);
        addLoadingIcon(context);
        loadingAnimation = AnimationUtils.loadAnimation(context, R.anim.anim_loading);
    }

    @Override
    public int getRefreshHeight() {
        return headerHeight;
    }

    @Override
    public void onStateChanged(int newState) {

        // State 2 starts the loop animation loaded from R.anim.anim_loading, state 0 clears it,
        // and state 1 or any other value changes nothing.
        switch (newState) {
            case 0:
                loadingIcon.clearAnimation();
                break;
            case 1:
                break;
            case 2:
                loadingIcon.startAnimation(loadingAnimation);
                break;
            default:
        }
    }

    @Override
    public void onPull(int distance) {
        // The icon turns one full circle over the first headerHeight px. With a 60 dp header, a 30
        // dp pull gives 180°. At or past headerHeight the rotation keeps its last value.
        if (distance < headerHeight) {
            loadingIcon.setRotation((float) distance / headerHeight * 360f);
        }
        // Unlike the rotation, the translation follows every distance, so the header keeps
        // tracking the finger past headerHeight.
        this.setTranslationY(initialTranslationY + distance);

    }

    @Override
    public void onScroll(int scrollY) {
        // Moves the image up one px per px scrolled. Once scrollY reaches triggerDistance, updates
        // stop and the image keeps its last offset.
        if (scrollY < triggerDistance) {
            headImage.setTranslationY(-scrollY);
        }
    }

    /**
     * 添加头部图
     */
    private void addHeadImage(Context context) {
        headImage = new SimpleDraweeView(context);
        headImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        headImage.getHierarchy().b(R.drawable.bg_page_index_task_header);
        headImage.getHierarchy().e(getResources().getDrawable(R.drawable.shape_default_refresh_head));
        // The image height equals triggerDistance, the scroll range over which onScroll moves it.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, triggerDistance);
        addView(headImage, layoutParams);
    }

    /**
     * 设置头部图
     */
    public void setHeadImage(CoverBean coverBean) {
        // With no cover, the default header drawable is set as the placeholder and the URI is
        // cleared, so the placeholder is what shows.
        if (coverBean != null && headImage != null) {
            headImage.setImageURI(coverBean.getUrl());
        } else {
            if (headImage != null && headImage.getHierarchy() != null) {
                headImage.getHierarchy().setPlaceholderImage(getResources().getDrawable(R.drawable.bg_page_index_task_header));
                headImage.setImageURI((String) null);
            }
        }
    }

    /**
     * 添加下拉图标
     */
    private void addLoadingIcon(Context context) {
        int size = (int) DensityUtils.dpToPx(context, 20);
        loadingIcon = new ImageView(context);
        loadingIcon.setImageResource(R.drawable.icon_refresh_loading);
        loadingIcon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(size, size);
        layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
        // 90 dp down, horizontally centred in the header.
        layoutParams.topMargin = (int) DensityUtils.dpToPx(context, 90);
        addView(loadingIcon, layoutParams);
    }
}
