/*
 * A FrameLayout that shows one centered status view at a time: empty content, network error or
 * loading. Each show method builds the widget, centers it, clears the current children through the
 * overridden removeAllViews, adds the new one and makes the layout visible. As an OffsetListener,
 * it also moves itself vertically with a scroll offset.
 */
package com.ixrorel.promise.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ixrorel.promise.widgets.EmptyContentWidget;
import com.ixrorel.promise.widgets.LoadingWidget;
import com.ixrorel.promise.widgets.NetworkDisableWidget;

import ui.scroll.OffsetListener;

import app.binding.EmptyContentLayouts;
import app.binding.NetworkDisableLayouts;

public class AutoClearAnimationFrameLayout extends FrameLayout implements OffsetListener {

    public AutoClearAnimationFrameLayout(@NonNull Context context) {
        super(context);
    }

    public AutoClearAnimationFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public AutoClearAnimationFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public AutoClearAnimationFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public void onOffsetChanged(int child) {
        // An offset of 40 moves the layout up 40 px; a reset sets the translation to the given
        // value, so a reset of 0 puts it back.
        setTranslationY(-child);
    }

    @Override
    public void onOffsetReset(int child) {
        setTranslationY(child);
    }

    /**
     * 显示空内容
     */
    public void showEmpty(String message) {
        EmptyContentWidget widget = new EmptyContentWidget(getContext());
        // The helper fills the widget with the message and returns its frame params, which are
        // then centered.
        LayoutParams layoutParams = EmptyContentLayouts.layoutEmptyContent(
                widget, message, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT
        );
        layoutParams.gravity = Gravity.CENTER;
        removeAllViews();
        addView(widget, layoutParams);
        // Each show method also reveals the layout if it was hidden or gone.
        if (getVisibility() != VISIBLE) {
            setVisibility(VISIBLE);
        }
    }

    /**
     * 显示网络错误页面
     *
     * @param retryListener 重试按钮点击监听器
     */
    public void showNetworkError(View.OnClickListener retryListener) {
        NetworkDisableWidget widget = new NetworkDisableWidget(getContext());
        // The retry listener goes to the helper, which attaches it to the widget.
        LayoutParams layoutParams = NetworkDisableLayouts.layoutNetworkDisable(
                widget, retryListener, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT
        );
        layoutParams.gravity = Gravity.CENTER;
        removeAllViews();
        addView(widget, layoutParams);
        if (getVisibility() != VISIBLE) {
            setVisibility(VISIBLE);
        }
    }

    /**
     * 显示loading
     */
    public void showLoading() {
        LoadingWidget widget = new LoadingWidget(getContext());
        // Loading needs no content, so plain wrap-content params are built here.
        LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER;
        removeAllViews();
        addView(widget, layoutParams);
        if (getVisibility() != VISIBLE) {
            setVisibility(VISIBLE);
        }
    }

    @Override
    public void removeAllViews() {
        int count = getChildCount();
        // Nothing to clear or remove when there are no children.
        if (count == 0) {
            return;
        }
        // Animations are cleared first, so removed children are not kept drawing as disappearing
        // views until their animations end.
        for (int i = 0; i < count; ++i) {
            View view = getChildAt(i);
            view.clearAnimation();
        }
        super.removeAllViews();
    }

}
