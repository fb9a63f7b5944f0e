/*
 * A web view that lets a scrolling parent take vertical drags only after the page has been
 * scrolled to its bottom. A GestureDetector fed from onTouchEvent updates atBottom on each scroll.
 * On the next touch-down it either blocks parent interception or, if the page was at the bottom,
 * allows it once and clears the flag.
 */
package com.ixrorel.promise.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.ixrorel.basic.view.web.WebView;

public class CollapsingWebView extends WebView {

    // 嵌套滑动NestedScrolling相关
    public GestureDetector gestureDetector;
    /**
     * Written by onScroll and read and cleared by the next onDown, so it affects the gesture after
     * the one that reached the bottom.
     */
    public boolean atBottom = false;

    public CollapsingWebView(Context context) {
        this(context, null, 0);
    }

    public CollapsingWebView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CollapsingWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            // 在嵌套滑动中，第一个消费手势的View会处理后续滑动，所以要么关闭嵌套滑动，
            // 要么在onDown的时候就把它干掉。
            public boolean onDown(MotionEvent e) {
                // 如果不在底部，则不允许竖向滑动事件被拦截：
                if (!atBottom)
                    requestDisallowInterceptTouchEvent(true);
                // 如果滑到底部，可以拦截滑动手势，并且将该标记false
                else
                    atBottom = false;
                return false;
            }

            @Override
            public boolean onScroll(MotionEvent event, MotionEvent event1, float distanceX, float distanceY) {
                //web的高度
                float scaleContentHeight = getContentHeight();
                //web显示的缩放高度
                float scaHeight = getScale() * scaleContentHeight;
                //可显示的高度
                int webHeight = getHeight();
                // Bottom means the scaled content height equals the visible height plus the scroll
                // offset within one pixel; e.g. content 1000 at scale 2 gives 2000, matched by a
                // height of 800 scrolled to 1200.
                atBottom = Math.abs(scaHeight - (webHeight + getScrollY())) < 1;
                return true;
            }
        });
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The detector only observes; the event still goes through WebView's own handling, whose
        // result is returned.
        gestureDetector.onTouchEvent(event);
        return super.onTouchEvent(event);
    }


}
