/*
 * Lets the view set through setDragView be dragged only to the right and reports the drag to a
 * listener. onInterceptTouchEvent feeds the down event to a ViewDragHelper and claims the gesture
 * once a move goes clearly right. onTouchEvent then passes the rest of the gesture to the same
 * helper, whose callback clamps the child, reports progress and, on release, either dismisses or
 * slides the child back. computeScroll drives that slide frame by frame.
 */
package com.ixrorel.promise.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.customview.widget.ViewDragHelper;

import app.dimen.DensityUtils;

public class DragCloseFrameLayout extends FrameLayout {

    public interface DragCloseFrameLayoutListener {
        void onDragStart();

        void onDragProgress(float progress);

        void onDismiss();
    }

    /**
     * Created with sensitivity 0.5, which doubles the helper's touch slop, so the finger must
     * travel further before a drag begins.
     */
    public ViewDragHelper dragHelper;
    /**
     * Only this view can be captured; while it is null nothing is dragged.
     */
    public View dragView;
    /**
     * Overwritten on every intercepted event, so the deltas measure movement since the previous
     * event, not since the down.
     */
    public int lastX, lastY;//上一次触摸事件中的（x,y）
    /**
     * 0 for no drag, 1 for a rightward swipe, 2 for a downward swipe; only 1 makes this layout
     * claim the gesture.
     */
    public int dragMode = 0;

    /**
     * 100 dp in pixels; the child must end farther than this from its origin on either axis to
     * dismiss.
     */
    public float dismissThreshold=0;

    public DragCloseFrameLayout(@NonNull Context context) {
        this(context, null);
    }

    public DragCloseFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DragCloseFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        dismissThreshold= DensityUtils.dpToPx(context, 100.0F);
        dragHelper = ViewDragHelper.create(
                this,
                0.5f,
                new ViewDragHelper.Callback() {
                    /**
                     * 限制横向位置，只能向右拖动
                     */
                    @Override
                    public int clampViewPositionHorizontal(@NonNull View child, int left, int dx) {
                        // Negative positions become 0, so the child can move right of its origin
                        // but never left of it.
                        return Math.max(left, 0);
                    }

                    /**
                     * 不允许纵向移动
                     */
                    @Override
                    public int clampViewPositionVertical(@NonNull View child, int top, int dy) {
                        // Both branches return 0, so the child never leaves its vertical origin.
                        if (child == dragView) {
                            return 0;
                        } else {
                            return 0;
                        }
                    }

                    /**
                     * 根据返回值，判断是抓住哪个child
                     */
                    @Override
                    public boolean tryCaptureView(@NonNull View child, int pointerId) {
                        return child == dragView;
                    }

                    /**
                     * 找到ACTION_MOVE的view之后，随着手指的移动而改变时，调用此回调方法
                     */
                    @Override
                    public void onViewPositionChanged(@NonNull View child, int left, int top, int dx, int dy) {
                        // With top held at 0 this is 1, so the scale stays 1; a zero height gives
                        // NaN, which fails the test and leaves the scale alone.
                        float progress = (float) (getHeight() - top) / getHeight();
                        if (progress <= 1) {
                            child.setScaleX(progress);
                            child.setScaleY(progress);
                        }
                        // Example: width 1000 and left 250 give 0.75. It is reported on every
                        // move, including the slide back.
                        progress = (float) (getWidth() - left) / getWidth();
                        if (listener != null) {
                            listener.onDragProgress(progress);
                        }
                    }

                    /**
                     * 找到ACTION_UP的view之后调用，表示此view不需要再跟随手指走了
                     */
                    @Override
                    public void onViewReleased(@NonNull View releasedChild, float xvel, float yvel) {
                        if (Math.abs(releasedChild.getX()) > dismissThreshold || Math.abs(releasedChild.getY()) > dismissThreshold) {
                            if (listener != null) {
                                listener.onDismiss();
                                // Clearing the listener makes onDismiss fire at most once. With no
                                // listener, a release past the threshold neither dismisses nor
                                // slides back.
                                listener = null;
                            }
                        } else {
                            // 回到自己的位置 releasedChild是当前试图
                            dragHelper.smoothSlideViewTo(releasedChild, 0, 0);
                            invalidate();
                        }
                    }
                }
        );
    }

    public DragCloseFrameLayoutListener listener;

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
     * 向右横向滑动时拦截事件
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // 1. 获取坐标
        int x = (int) ev.getX();
        int y = (int) ev.getY();
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                // The helper needs the down event to capture the child, because once the gesture
                // is claimed only the following events reach onTouchEvent.
                dragHelper.processTouchEvent(ev);
                dragMode = 0;
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                int deltaX = x - lastX;
                int deltaY = y - lastY;
                // Example: from (100, 200) to (115, 203) gives deltaX 15 and deltaY 3, so mode 1;
                // to (103, 215) gives mode 2.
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
        if (dragMode == 1) {
            if (listener != null) {
                listener.onDragStart();
            }
            // After this returns true, Android sends the rest of the gesture to onTouchEvent and
            // stops calling this method, so onDragStart fires once per claimed gesture.
            return true;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        try {
            dragHelper.processTouchEvent(ev);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }


    public void setDragView(View dragView) {
        this.dragView = dragView;
    }

    public void setOnEventListener(DragCloseFrameLayoutListener listener) {
        this.listener = listener;
    }
}
