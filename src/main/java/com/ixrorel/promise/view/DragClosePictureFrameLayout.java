/*
 * Lets a MultiTouchViewPager child be dragged up or down, shrinking it and fading the black
 * background as it moves down, and reports start, dismiss or cancel to a listener.
 * onInterceptTouchEvent feeds the down event to a ViewDragHelper and claims the gesture on a clear
 * downward or rightward move. onTouchEvent passes the rest to the same helper, whose callback pins
 * the child horizontally and, on release, either dismisses or slides it back. computeScroll drives
 * the slide-back animation frame by frame.
 */
package com.ixrorel.promise.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.customview.widget.ViewDragHelper;

import app.dimen.DensityUtils;

public class DragClosePictureFrameLayout extends FrameLayout {

    public interface DragClosePictureFrameLayoutListener {
        void onDragStart();

        void onDismiss();

        void onCancel();
    }

    /**
     * Sensitivity 0.5 doubles the helper's touch slop, so a drag needs more finger travel before
     * it starts.
     */
    public ViewDragHelper dragHelper;
    /**
     * Overwritten on every intercepted event, so the deltas measure movement since the previous
     * event.
     */
    public int lastX, lastY;//上一次触摸事件中的（x,y）
    /**
     * 0 for no drag, 1 for a rightward swipe, 2 for a downward swipe; both 1 and 2 make this
     * layout claim the gesture.
     */
    public int dragMode = 0;

    /**
     * 100 dp in pixels; the child must be released farther than this from its origin to dismiss.
     */
    public float dismissThreshold = 0;

    public DragClosePictureFrameLayout(@NonNull Context context) {
        this(context, null);
    }

    public DragClosePictureFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DragClosePictureFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        dismissThreshold = DensityUtils.dpToPx(context, 100.0F);
        dragHelper = ViewDragHelper.create(
                this,
                0.5f,
                new ViewDragHelper.Callback() {
                    /**
                     * 不允许横向移动
                     */
                    @Override
                    public int clampViewPositionHorizontal(@NonNull View child, int left, int dx) {
                        // Even a rightward swipe claimed by this layout moves the child only
                        // vertically.
                        return 0;
                    }

                    /**
                     * 纵向位置不做限制
                     */
                    @Override
                    public int clampViewPositionVertical(@NonNull View child, int top, int dy) {
                        return top;
                    }

                    /**
                     * 根据返回值，判断是抓住哪个child
                     */
                    @Override
                    public boolean tryCaptureView(@NonNull View child, int pointerId) {
                        // Only children of this type can be captured; other children are never
                        // dragged.
                        return child instanceof MultiTouchViewPager;
                    }

                    /**
                     * 找到ACTION_MOVE的view之后，随着手指的移动而改变时，调用此回调方法
                     */
                    @Override
                    public void onViewPositionChanged(@NonNull View child, int left, int top, int dx, int dy) {
                        // Dragging above the origin gives a value over 1, which is skipped, so the
                        // child keeps its last scale there.
                        float progress = (float) (getHeight() - top) / getHeight();
                        if (progress <= 1) {
                            child.setScaleX(progress);
                            child.setScaleY(progress);
                        }
                        float backgroundOpacity;
                        // Because left is always 0, this branch runs only when the child is above
                        // its origin. It then gives backgroundOpacity = 1, a fully opaque background.
                        if (left > top) {
                            backgroundOpacity = (float) (getWidth() - left) / getWidth();
                        } else {
                            backgroundOpacity = (float) (getHeight() - top) / getHeight();
                        }
                        // Example: height 2000 and top 500 give backgroundOpacity 0.75 and alpha
                        // (int)(0.75 × 255) = 191.
                        setBackgroundColor(
                                Color.argb((int) (backgroundOpacity * 255.0F), 0, 0, 0)
                        );
                    }

                    /**
                     * 找到ACTION_UP的view之后调用，表示此view不需要再跟随手指走了
                     */
                    @Override
                    public void onViewReleased(@NonNull View releasedChild, float xvel, float yvel) {
                        // Because left is clamped to 0, only the vertical test can be met, in
                        // either direction.
                        if (Math.abs(releasedChild.getX()) > dismissThreshold || Math.abs(releasedChild.getY()) > dismissThreshold) {
                            if (listener != null) {
                                listener.onDismiss();
                                // Clearing the listener makes onDismiss fire at most once; later
                                // releases call nothing.
                                listener = null;
                            }
                        } else {
                            // 回到自己的位置 releasedChild是当前视图
                            dragHelper.smoothSlideViewTo(releasedChild, 0, 0);
                            // The invalidate leads to computeScroll, which carries the slide
                            // forward.
                            invalidate();
                            if (listener != null) {
                                // onCancel is sent as the slide back begins, not when it ends.
                                listener.onCancel();
                            }
                        }
                    }
                }
        );
    }

    public DragClosePictureFrameLayoutListener listener;

    @Override
    public void computeScroll() {
        // 用于系统重新绘制时回调
        if (dragHelper.continueSettling(true)) {
            // Each call moves the child one step; invalidating again while it returns true keeps
            // frames coming until the slide ends.
            invalidate();
        }
    }

    /**
     * 向右横向滑动或向下滑动时拦截事件
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // 1. 获取坐标
        int x = (int) ev.getX();
        int y = (int) ev.getY();
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                // The helper needs the down event to capture the child, because a claimed gesture
                // sends only later events to onTouchEvent.
                dragHelper.processTouchEvent(ev);
                dragMode = 0;
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                int deltaX = x - lastX;
                int deltaY = y - lastY;
                // Example: from (100, 200) to (104, 215) gives deltaX 4 and deltaY 15, so mode 2;
                // to (120, 202) gives mode 1.
                if (deltaX > 10 && Math.abs(deltaY) < 5) {
                    dragMode = 1;
                } else if ((Math.abs(deltaX) < Math.abs(deltaY)) && deltaY > 10) {
                    dragMode = 2;
                } else {
                    dragMode = 0;
                }
                break;
            }
            case MotionEvent.ACTION_UP: {
                dragMode = 0;
                break;
            }
        }
        lastX = x;
        lastY = y;
        if (dragMode == 2) {
            if (listener != null) {
                listener.onDragStart();
            }
            return true;
        }
        // A rightward swipe is claimed too, but without onDragStart.
        return dragMode == 1;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        try {
            dragHelper.processTouchEvent(ev);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Returning true keeps the gesture coming here; a helper exception is printed and the
        // event still counts as consumed.
        return true;
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
    }

    public void setOnEventListener(DragClosePictureFrameLayoutListener listener) {
        this.listener = listener;
    }
}
