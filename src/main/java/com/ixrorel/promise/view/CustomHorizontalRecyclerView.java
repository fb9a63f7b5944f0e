/*
 * A RecyclerView that decides on each move event whether its parent may intercept touches. It
 * keeps the gesture while it can still scroll along the drag's dominant axis and releases it
 * otherwise. A down event blocks interception at once, and up or cancel clears the block.
 */
package com.ixrorel.promise.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.recyclerview.widget.RecyclerView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class CustomHorizontalRecyclerView extends RecyclerView {

    /**
     * The touch-down position; every move is compared against it rather than against the previous
     * move.
     */
    public int downX, downY;

    public CustomHorizontalRecyclerView(@NonNull Context context) {
        super(context);
    }

    public CustomHorizontalRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = (int) ev.getX();
                downY = (int) ev.getY();
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
                int moveX = (int) ev.getX();
                int moveY = (int) ev.getY();
                // The dominant axis is chosen by total travel; e.g. down (100,100) and move
                // (60,110) give |-40| > |10|, so the horizontal branch asks
                // canScrollHorizontally(40).
                if (Math.abs(moveX - downX) > Math.abs(moveY - downY)) {
                    getParent().requestDisallowInterceptTouchEvent(
                            canScrollHorizontally(downX - moveX)
                    );
                } else {
                    getParent().requestDisallowInterceptTouchEvent(
                            canScrollVertically(downY - moveY)
                    );
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                getParent().requestDisallowInterceptTouchEvent(false);
                break;
            case MotionEvent.ACTION_UP:
                getParent().requestDisallowInterceptTouchEvent(false);
                break;

        }
        // The event always continues through RecyclerView's normal dispatch; only the parent's
        // interception flag is changed.
        return super.dispatchTouchEvent(ev);
    }

}
