/*
 * Tracks a RecyclerView's vertical scroll distance as a running sum and reports it to registered
 * listeners. attachScrollListener adds each non-zero dy to offset. attachAdapter makes a full data
 * change animate the offset back to zero through setOffset. notifyOffsetChanged is separate and
 * sends its argument to listeners as a reset, not a change, without storing it.
 */
package ui.scroll;

import android.animation.ValueAnimator;

import androidx.recyclerview.widget.RecyclerView;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

public class ScrollOffsetTracker {

    /**
     * Sum of every dy seen: scrolling down 30 and then up 10 gives 20.
     */
    public int offset; // 滚动的偏移量
    public List<OffsetListener> listeners = new ArrayList<>();
    public RecyclerView.Adapter adapter;

    public RecyclerView.AdapterDataObserver dataObserver = new RecyclerView.AdapterDataObserver() {

        @Override
        public void onChanged() {
            // Only a positive offset is animated, from its value to 0 over 250 ms. Each frame goes
            // through setOffset, so listeners see every step. Only onChanged is overridden, so
            // item-range notifications do not reset the offset.
            if (offset > 0) {
                ValueAnimator animator = ValueAnimator.ofInt(offset, 0);
                animator.setDuration(250);
                animator.addUpdateListener(animation -> setOffset((int) animation.getAnimatedValue()));
                animator.start();
            }
        }
    };

    public void addListener(OffsetListener listener) {
        if (!listeners.contains(listener))
            listeners.add(listener);
    }

    public void notifyOffsetChanged(int offset) {
        if (listeners.size() > 0) {
            for (OffsetListener it : listeners) {
                it.onOffsetReset(offset);
            }
        }
    }

    public void removeListener(OffsetListener listener) {
        if (listeners.contains(listener)) {
            listeners.remove(listener);
        }
    }

    /**
     * Moves the observer off the previous adapter before registering it on the new one, so only
     * the latest adapter can trigger the reset.
     */
    public void attachAdapter(RecyclerView.Adapter adapter) {
        if (this.adapter != null) {
            this.adapter.unregisterAdapterDataObserver(dataObserver);
        }
        this.adapter = adapter;
        this.adapter.registerAdapterDataObserver(dataObserver);
    }

    public int getOffset() {
        return offset;
    }

    public void setOffset(int offset) {
        this.offset = offset;
        if (listeners.size() > 0) {
            for (OffsetListener it : listeners) {
                it.onOffsetChanged(offset);
            }
        }
    }

    /**
     * Each call adds another scroll listener, and all of them add to the same offset.
     */
    public void attachScrollListener(RecyclerView recyclerView) {
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                if (dy == 0) {
                    return;
                }
                offset += dy;
                if (listeners.size() > 0) {
                    for (OffsetListener it : listeners) {
                        it.onOffsetChanged(offset);
                    }
                }
            }
        });
    }
}
