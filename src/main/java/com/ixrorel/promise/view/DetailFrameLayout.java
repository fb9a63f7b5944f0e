/*
 * Hosts a RecyclerView and a second frame, both looked up by id after inflation, and lets the user
 * drag the RecyclerView away with a ViewDragHelper. onInterceptTouchEvent sorts each move into a
 * rightward horizontal swipe or a downward vertical swipe, and takes over the gesture for the
 * first, or for the second only when the list is already at its top. onTouchEvent then feeds the
 * gesture to the drag helper. While the view is dragged it is scaled by its vertical offset and
 * the second frame fades. On release, a drag past 500 px on either axis calls onClose; a shorter
 * drag slides the view back to the origin, with the animation driven by computeScroll.
 */
package com.ixrorel.promise.view;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.customview.widget.ViewDragHelper;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.ixrorel.promise.R;

/**
 * 定制父布局
 */
public class DetailFrameLayout extends FrameLayout {

    /**
     * Created in every constructor, so it exists before any touch event reaches the intercept,
     * touch or scroll methods.
     */
    public ViewDragHelper dragHelper;
    public FrameLayout secondFrame;
    public RecyclerView recyclerView;

    public DetailFrameLayoutListener listener;

    /**
     * The listener is cleared right after onClose fires, so each registered listener is closed at
     * most once.
     */
    public interface DetailFrameLayoutListener {
        void onClose();
    }

    public DetailFrameLayout(@NonNull Context context) {
        super(context, null);

        initDragHelper();
    }

    public DetailFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        initDragHelper();
    }

    @Override
    public void computeScroll() {
        // continueSettling advances the smoothSlideViewTo animation started on release, and
        // invalidate requests another frame until settling ends.
        if (dragHelper.continueSettling(true)) {
            invalidate();
        }
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        // These stay null until inflation finishes and are only found when children with these ids
        // exist.
        recyclerView = findViewById(R.id.recycler_view);
        secondFrame = findViewById(R.id.fl_second);
    }

    /**
     * 0 means no gesture to take, 1 means a rightward horizontal swipe and 2 means a downward
     * vertical swipe. lastX and lastY hold the previous event's coordinates.
     */
    public int scrollDirection;
    public int lastY;
    public int lastX;

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        int intercept = 0;
        int x = (int) ev.getX();
        int y = (int) ev.getY();
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // The down event goes to the drag helper here so it already knows the starting
                // pointer when onTouchEvent takes over the gesture.
                dragHelper.processTouchEvent(ev);
                scrollDirection = 0;
                break;
            case MotionEvent.ACTION_MOVE: {
                // Distances are taken from the previous event, not from the down point, so each
                // single move must pass the thresholds. For example dx 12, dy 3 gives 1; dx 2, dy
                // 15 gives 2; dx -12 (leftward) gives 0.
                int disX = x - lastX;
                int disY = y - lastY;
                if (disX > 10 && Math.abs(disY) < 5) {
                    scrollDirection = 1;
                } else if (Math.abs(disX) < Math.abs(disY) && disY > 10) {
                    scrollDirection = 2;
                } else {
                    scrollDirection = 0;
                }
            }
            break;
            case MotionEvent.ACTION_UP:
                scrollDirection = 0;
                break;
            case MotionEvent.ACTION_CANCEL:
                break;
            default:
                break;
        }

        lastX = x;
        lastY = y;

        // A downward swipe is taken only when the list cannot scroll up any further, so the list
        // keeps its own scrolling until it reaches its top.
        if (scrollDirection == 2 && !recyclerView.canScrollVertically(-1)) {
            intercept = 1;
        } else if (scrollDirection == 1) {
            intercept = 1;
        }


        return intercept != 0;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning true keeps the rest of the gesture coming here. Exceptions from the drag
        // helper are printed and swallowed.
        try {
            dragHelper.processTouchEvent(event);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    public void setOnDetailFrameLayoutListener(DetailFrameLayoutListener listener) {
        this.listener = listener;
    }

    private void initDragHelper() {
        dragHelper = ViewDragHelper.create(this, 0.5f, new ViewDragHelper.Callback() {

            @Override
            public void onViewReleased(View releasedChild, float xvel, float yvel) {
                // Compares the child's absolute offset in pixels from its laid-out position, on
                // either axis.
                if (Math.abs(releasedChild.getX()) > 500 || Math.abs(releasedChild.getY()) > 500) {
                    if (listener != null) {
                        listener.onClose();
                        listener = null;
                    }
                } else {
                    dragHelper.smoothSlideViewTo(releasedChild, 0, 0);
                    invalidate();
                }
            }

            @Override
            public boolean tryCaptureView(View child, int pointerId) {
                // Only a RecyclerView child can be captured, so the second frame never moves with
                // the finger.
                if (child instanceof RecyclerView) {
                    return true;
                }
                return false;
            }

            @Override
            public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
                // The scale is (height - top) / height. For a height of 2000 and a top of 500 this
                // gives 0.75. A drag upward (negative top) gives a scale above 1. The horizontal
                // offset does not change the scale.
                changedView.setScaleX((float) (getHeight() - top) / getHeight());
                changedView.setScaleY((float) (getHeight() - top) / getHeight());

                // The fade follows whichever offset is larger. For a width of 1000, a left of 300
                // and a top of 100, the alpha is 0.7.
                if (left > top) {
                    secondFrame.setAlpha((float) (getWidth() - left) / getWidth());
                } else {
                    secondFrame.setAlpha((float) (getHeight() - top) / getHeight());
                }

                super.onViewPositionChanged(changedView, left, top, dx, dy);
            }

            @Override
            public int clampViewPositionHorizontal(View child, int left, int dx) {
                // No clamping is done, so the view follows the finger freely on both axes.
                return left;
            }

            @Override
            public int clampViewPositionVertical(View child, int top, int dy) {

                return top;
            }
        });
    }
}
