/*
 * Wraps a Banner pager that a BannerController fills, keeping the pager's visibility in line with
 * what the controller reports. initView inflates the layout, builds the controller on the pager
 * and routes the controller's callback to dispatchVisibility. That method shows or hides the pager
 * and then informs the optional listener. loadBanner relies on the controller created during
 * construction.
 */
package com.ixrorel.promise.widgets.university;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;

import app.common.BannerController;

import com.ixrorel.promise.R;
import com.to.aboomy.pager2banner.Banner;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * 导航栏轮播图
 */
public class UniversityNavigationBannerWidget extends ConstraintLayout {

    public interface OnVisibilityChangeListener {
        /**
         * view发生改变
         */
        void onVisibilityChanged(boolean isVisible);
    }

    public BannerController bannerController;
    public Banner bannerView;
    public OnVisibilityChangeListener visibilityListener;

    public UniversityNavigationBannerWidget(@NonNull Context context) {
        this(context, null);
    }

    public UniversityNavigationBannerWidget(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public final void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.layout_task_detail_banner, this);
        bannerView = findViewById(R.id.banner_view);
        bannerController = new BannerController(context, bannerView);
        bannerController.setListener(this::dispatchVisibility);
    }

    private void dispatchVisibility(boolean isVisible) {
        // GONE rather than INVISIBLE, so the pager takes no space when the controller reports
        // nothing to show.
        if (isVisible) {
            bannerView.setVisibility(VISIBLE);
        } else {
            bannerView.setVisibility(GONE);
        }
        if (visibilityListener != null) {
            visibilityListener.onVisibilityChanged(isVisible);
        }
    }

    @Override
    public boolean onStartNestedScroll(View child, View target, int nestedScrollAxes) {
        return true;
    }

    public void loadBanner(String moduleType) {
        bannerController.loadBanners(moduleType, true);
    }

    public void setListener(OnVisibilityChangeListener visibilityListener) {
        this.visibilityListener = visibilityListener;
    }

}
