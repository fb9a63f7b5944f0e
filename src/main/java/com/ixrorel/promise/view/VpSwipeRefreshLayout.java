/*
 * Keeps pull-to-refresh from taking over horizontal drags. Once a touch has moved sideways past
 * the scaled touch slop and farther than it moved vertically, the rest of that gesture is not
 * intercepted, so a horizontally scrolling child keeps it. Every other case is left to
 * SwipeRefreshLayout.
 */
package com.ixrorel.promise.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

public class VpSwipeRefreshLayout extends SwipeRefreshLayout {

    public float downY;
    public float downX;
    public final int touchSlop;
    /**
     * Set for each gesture: it is turned on by the first qualifying move and cleared on down, up
     * and cancel.
     */
    public boolean isHorizontalSwipe;

    public VpSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledTouchSlop();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                downY = ev.getY();
                downX = ev.getX();
                isHorizontalSwipe = false;  // 重置标志
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                // 如果已经被判定为横向滑动，不再拦截
                if (isHorizontalSwipe) {
                    return false;
                }
                
                float moveY = ev.getY();
                float moveX = ev.getX();
                // Offsets are measured from the down point, not from the previous move. With a
                // slop of 16, a move 20 sideways and 10 down counts as horizontal, while 20
                // sideways and 25 down goes to the superclass.
                float offsetX = Math.abs(moveX - downX);
                float offsetY = Math.abs(moveY - downY);
                
                // 如果 X 方向移动超过阈值且大于 Y 方向移动，判定为横向滑动
                if (offsetX > touchSlop && offsetX > offsetY) {
                    isHorizontalSwipe = true;
                    return false;
                }
                
                break;
            }
            case MotionEvent.ACTION_UP: {
                // 重置状态
                isHorizontalSwipe = false;
                break;
            }
            case MotionEvent.ACTION_CANCEL: {
                isHorizontalSwipe = false;
                break;
            }
        }
        return super.onInterceptTouchEvent(ev);
    }
}
