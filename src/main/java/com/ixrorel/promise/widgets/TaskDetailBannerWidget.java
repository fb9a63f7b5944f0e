/*
 * A banner block for a task detail page whose size follows whether its BannerController reports
 * any banners. `setCoverUrl` hands the cover to the controller, and the controller's visibility
 * callback resizes this view and forwards the state to OnVisibilityListener. Layout params are
 * always RecyclerView.LayoutParams, so the widget is meant to sit as a RecyclerView item.
 */
package com.ixrorel.promise.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import app.common.BannerController;
import app.dimen.DensityUtils;

import com.ixrorel.promise.R;
import com.to.aboomy.pager2banner.Banner;

public class TaskDetailBannerWidget extends ConstraintLayout {

    public Banner bannerView;
    public BannerController controller;
    public OnVisibilityListener listener;

    public TaskDetailBannerWidget(@NonNull Context context) {
        this(context, null);
    }

    public TaskDetailBannerWidget(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public final void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.layout_task_detail_banner, this);
        bannerView = findViewById(R.id.banner_view);
        controller = new BannerController(context, bannerView);
        // The controller decides visibility; this view only reacts through `applyVisibility`.
        controller.setListener(visible -> applyVisibility(context, visible));

    }

    @Override
    public boolean onStartNestedScroll(@NonNull View child, @NonNull View target, int nestedScrollAxes) {
        // Accepts every nested scroll started by a descendant, whatever the axis.
        return true;
    }

    public void setCoverUrl(String coverUrl) {
        controller.loadBanners(coverUrl, true);
    }

    private void applyVisibility(Context context, boolean visible) {
        // When visible, the item wraps its content with a 16 dp bottom margin. When hidden, its
        // height is set to 0 so it takes no space in the list.
        RecyclerView.LayoutParams layoutParams = new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        if (visible) {
            layoutParams.bottomMargin = DensityUtils.dpToPxInt(context, 16);
            setLayoutParams(layoutParams);
            bannerView.setVisibility(VISIBLE);
        } else {
            layoutParams.height = 0;
            setLayoutParams(layoutParams);
            bannerView.setVisibility(GONE);
        }
        // The listener is called without a null check, so `setListener` must run before the
        // controller first reports visibility.
        listener.onVisibilityChanged(visible);
    }

    public void setListener(OnVisibilityListener listener) {
        this.listener = listener;
    }

    public interface OnVisibilityListener {
        void onVisibilityChanged(boolean visible);
    }

}
