/*
 * Extends ViewPager with a switch that turns its paging off, and with a pass that lets it see
 * multi-pointer events after a child has blocked interception. setCanScroll sets the flag that
 * onInterceptTouchEvent and onTouchEvent check. requestDisallowInterceptTouchEvent records the
 * last requested value in isMultiTouchActive, which dispatchTouchEvent reads.
 */
package com.ixrorel.promise.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

import androidx.annotation.NonNull;

/**
 * 多点触摸时不让ViewPager拦截子视图的手势，并可设置能否滑动
 */
public class MultiTouchViewPager extends ViewPager {

    //是否禁止父视图拦截
    public boolean isMultiTouchActive = false;
    //允许滑动
    public boolean isCanScroll = true;

    public MultiTouchViewPager(Context context) {
        super(context);
    }

    public MultiTouchViewPager(Context context,AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean dispatchTouchEvent(@NonNull MotionEvent ev) {
        // For more than one pointer while interception is blocked, the block is lifted for this
        // dispatch so the pager can intercept, then set again; each call to the override also
        // updates the flag.
        if (ev.getPointerCount() > 1 && isMultiTouchActive) {
            requestDisallowInterceptTouchEvent(false);
            boolean handled = super.dispatchTouchEvent(ev);
            requestDisallowInterceptTouchEvent(true);
            return handled;
        } else {
            return super.dispatchTouchEvent(ev);
        }
    }

    @Override
    public void requestDisallowInterceptTouchEvent(boolean isAllow) {
        isMultiTouchActive = isAllow;
        super.requestDisallowInterceptTouchEvent(isAllow);
    }


    /**
     * 覆盖ViewPager的实现，使其在可滑动时候拦截事件
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // When paging is off, the pager neither intercepts nor consumes touches, which leaves them
        // to its children.
        return isCanScroll && super.onInterceptTouchEvent(event);
    }

    /**
     * 覆盖ViewPager的实现，使其在可滑动时候处理事件
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return isCanScroll && super.onTouchEvent(event);
    }

    /**
     * 设置ViewPager能否可以滑动
     */
    public void setCanScroll(boolean isCanScroll) {
        this.isCanScroll = isCanScroll;
    }
}
