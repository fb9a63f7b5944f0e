/*
 * Grid layout manager whose scrolling can be switched off at runtime and which keeps running after
 * index errors during layout.
 */
package com.ixrorel.basic.recycler;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.RecyclerView;

public class GridLayoutManager extends androidx.recyclerview.widget.GridLayoutManager {
    public GridLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public GridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }

    public GridLayoutManager(Context context, int spanCount, int orientation, boolean reverseLayout) {
        super(context, spanCount, orientation, reverseLayout);
    }

    /**
     * Gates both axes: false blocks scrolling even when the orientation would allow it, and true
     * defers to the parent class.
     */
    public boolean scrollEnabled = true;

    public void setScrollEnabled(boolean enabled) {
        this.scrollEnabled = enabled;
    }

    @Override
    public boolean canScrollHorizontally() {
        return scrollEnabled && super.canScrollHorizontally();
    }

    @Override
    public boolean canScrollVertically() {
        return scrollEnabled && super.canScrollVertically();
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        // 忽略布局时出现的下标越界异常
        try {
            // Only IndexOutOfBoundsException is caught and printed, so the rest of that layout
            // pass is skipped; other exceptions still propagate.
            super.onLayoutChildren(recycler, state);
        } catch (IndexOutOfBoundsException exception) {
            exception.printStackTrace();
        }
    }
}
