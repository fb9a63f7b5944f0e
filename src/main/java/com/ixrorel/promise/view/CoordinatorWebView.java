/*
 * A JS-bridge web view acting as a nested-scrolling child, which offers vertical drag distance to
 * a nested-scrolling parent before and after scrolling itself. onTouchEvent tracks the last touch
 * Y and a per-gesture nestedOffsetY. It starts a nested scroll on down and stops it on up, on
 * cancel or when a second pointer goes down. Every NestedScrollingChild method delegates to one
 * NestedScrollingChildHelper, which each constructor creates through initHelper.
 */
package com.ixrorel.promise.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.github.lzyzsd.jsbridge.BridgeWebView;

import androidx.core.view.NestedScrollingChild;
import androidx.core.view.NestedScrollingChildHelper;

public class CoordinatorWebView extends BridgeWebView implements NestedScrollingChild {

    public static final String TAG = "CoordinatorWebView";

    /**
     * Must exist before any nested-scrolling method runs, which is why every constructor calls
     * initHelper before returning.
     */
    public NestedScrollingChildHelper childHelper;

    /**
     * lastY is the previous touch Y adjusted for what the parent consumed; nestedOffsetY sums the
     * Y shifts applied during one gesture and is reset on each down.
     */
    public int lastY;
    /**
     * Output arrays reused across dispatch calls, so move events allocate none.
     */
    public final int[] consumedOffset = new int[2];
    public final int[] windowOffset = new int[2];
    public int nestedOffsetY;

    public CoordinatorWebView(Context context) {
        super(context);
        initHelper();
    }

    public CoordinatorWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initHelper();
    }

    public CoordinatorWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initHelper();
    }

    public final void initHelper() {
        childHelper = new NestedScrollingChildHelper(this);
        setNestedScrollingEnabled(true);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        MotionEvent vtev = MotionEvent.obtain(event);
        int action = event.getActionMasked();
        boolean result = false;
        if (action == MotionEvent.ACTION_DOWN) {
            nestedOffsetY = 0;
        }
        int y = (int) event.getY();
        // y is read before this shift, so drag distances use raw coordinates, while the event
        // passed to WebView on down or up carries the accumulated offset.
        event.offsetLocation(0, nestedOffsetY);
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                lastY = y;
                // 横向与纵向同时开启嵌套滑动
                startNestedScroll(3);
                result = super.onTouchEvent(event);
                break;
            case MotionEvent.ACTION_MOVE:
                // Positive dy means the finger moved up; e.g. lastY 500 and y 470 give dy 30,
                // offered to the parent first.
                int dy = lastY - y;
                // By parameter position, windowOffset receives the parent's consumed distances and
                // consumedOffset receives the view's shift in the window.
                if (dispatchNestedPreScroll(0, dy, windowOffset, consumedOffset)) {
                    dy = dy - windowOffset[1];
                    vtev.offsetLocation(0, consumedOffset[1]);
                    nestedOffsetY += consumedOffset[1];
                }
                int oldY = getScrollY();
                lastY = y - consumedOffset[1];
                // The view's own scroll cannot go below 0, and dy keeps only the part the view
                // cannot take; e.g. scrollY 10 and dy -30 give newScrollY 0, leaving dy -30 - (0 -
                // 10) = -20 for the parent.
                int newScrollY = Math.max(0, oldY + dy);
                dy -= newScrollY - oldY;
                // Any window shift reported in consumedOffset is folded into lastY and the
                // accumulated offset so the next move measures from the adjusted position.
                if (dispatchNestedScroll(0, newScrollY - dy, 0, dy, consumedOffset)) {
                    lastY -= consumedOffset[1];
                    vtev.offsetLocation(0, consumedOffset[1]);
                    nestedOffsetY += consumedOffset[1];
                }
                // WebView scrolls the copy itself only when neither array reports movement from
                // the parent.
                if (windowOffset[1] == 0 && consumedOffset[1] == 0) {
                    result = super.onTouchEvent(vtev);
                    vtev.recycle();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
            // A second pointer going down also ends the nested scroll.
            case MotionEvent.ACTION_POINTER_DOWN:
                stopNestedScroll();
                result = super.onTouchEvent(event);
                break;

        }
        return result;
    }

    @Override
    public boolean dispatchNestedScroll(int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed, int[] offsetInWindow) {
        // Each NestedScrollingChild method forwards to childHelper, which locates the parent and
        // carries out the protocol.
        return childHelper.dispatchNestedScroll(dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, offsetInWindow);
    }

    @Override
    public boolean dispatchNestedPreScroll(int dx, int dy, int[] consumed, int[] offsetInWindow) {
        return childHelper.dispatchNestedPreScroll(dx, dy, consumed, offsetInWindow);
    }

    @Override
    public boolean dispatchNestedFling(float velocityX, float velocityY, boolean consumed) {
        return childHelper.dispatchNestedFling(velocityX, velocityY, consumed);
    }

    @Override
    public boolean dispatchNestedPreFling(float velocityX, float velocityY) {
        return childHelper.dispatchNestedPreFling(velocityX, velocityY);
    }

    @Override
    public void setNestedScrollingEnabled(boolean enabled) {
        childHelper.setNestedScrollingEnabled(enabled);
    }

    @Override
    public boolean isNestedScrollingEnabled() {
        return childHelper.isNestedScrollingEnabled();
    }

    @Override
    public boolean hasNestedScrollingParent() {
        return childHelper.hasNestedScrollingParent();
    }

    @Override
    public boolean startNestedScroll(int axes) {
        return childHelper.startNestedScroll(axes);
    }

    @Override
    public void stopNestedScroll() {
        childHelper.stopNestedScroll()
;
    }
}
