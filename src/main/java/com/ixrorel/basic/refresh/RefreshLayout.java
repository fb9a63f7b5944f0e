/*
 * Pull-to-refresh container that acts as the nested-scroll parent of a RecyclerView and moves that
 * list down while the user overscrolls at its top. The pull distance is kept in offset as a
 * negative number. setOffset pushes the negated distance to the list's Y, to viewHolder and to the
 * scroll tracker. state goes 0 → 1 while pulling, then to 2 for refreshing, and back to 0. On
 * release, a pull past viewHolder.getValue() animates to that height and fires onRefresh. A
 * shorter pull springs back to 0. viewHolder and the RecyclerView must both be set before any
 * scrolling happens.
 */
package com.ixrorel.basic.refresh;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import app.anim.PassthroughAnimatorListener;
import androidx.annotation.Nullable;
import androidx.annotation.NonNull;
import ui.scroll.OffsetController;
import refresh.RefreshCallback;
import ui.scroll.ScrollOffsetTracker;
import androidx.core.view.NestedScrollingParent;

public class RefreshLayout extends FrameLayout implements NestedScrollingParent {

    // 0：默认，1：下拉中，2：刷新中
    public int state = 0;
    /**
     * Supplies the pull threshold in pixels through getValue(). It receives each state code
     * through setValue() and every offset through onOffsetReset(). It is dereferenced on every
     * pull, so it must be set before scrolling starts.
     */
    public OffsetController viewHolder;
    public RefreshCallback refreshListener;
    public RecyclerView recyclerView;
    public ScrollOffsetTracker scrollHelper;
    /**
     * Current pull distance, stored as zero or a negative value (for example -120 when the list is
     * pulled 120 px down); setOffset is always given its negation.
     */
    public int offset;
    /**
     * Only gates the pull in onNestedScroll; setRefreshing does not check it.
     */
    public boolean canRefresh = true;

    public RefreshLayout(@NonNull Context context) {
        super(context);
        // 初始化滑动记录器
        this.initScrollHelper();
    }

    public RefreshLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.initScrollHelper();
    }

    public RefreshLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.initScrollHelper();
    }

    /**
     * 滑动记录辅助类
     */
    public final void initScrollHelper() {
        this.scrollHelper = new ScrollOffsetTracker();
    }

    /**
     * 设置可以显示的viewHolder
     *
     * @param viewHolder viewHolder
     */
    public void setViewHolder(OffsetController viewHolder) {
        this.viewHolder = viewHolder;
    }

    /**
     * 当前是否显示刷新中
     *
     * @return 是否显示刷新中
     */
    public boolean isRefreshing() {
        // Also returns true in state 1, while the finger is still pulling and no refresh has
        // started.
        return this.state != 0;
    }

    // -->NestParentInterface
    @Override
    public boolean onStartNestedScroll(@NonNull View child, @NonNull View target, int axes) {
        // Accepts only a pure vertical axis; a combined horizontal and vertical axes value is
        // rejected.
        return axes == View.SCROLL_AXIS_VERTICAL;
    }

    @Override
    public void onNestedScrollAccepted(@NonNull View child, @NonNull View target, int axes) {

    }

    @Override
    public void onStopNestedScroll(@NonNull View target) {
        // Only a release after a pull acts here: state 2 stays until setRefreshing(false), and
        // state 0 has nothing to undo.
        if (this.state != 1) {
            return;
        }
        // Example with getValue() 100: offset -130 gives 130 > 100 and starts a refresh, while
        // offset -80 springs back; exactly -100 also springs back.
        if (-this.offset > this.viewHolder.getValue()) {
            this.state = 2;
            this.viewHolder.setValue(2);
            // For offset -130 this animates from -130 to -100, settling the header at exactly the
            // threshold height; onRefresh runs only when the animation ends.
            ValueAnimator showAnimator = ValueAnimator.ofInt(this.offset, -this.viewHolder.getValue());
            showAnimator.setDuration(150);
            showAnimator.addListener(new PassthroughAnimatorListener() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    if (null != refreshListener) {
                        refreshListener.onRefresh();
                    }
                }
            });
            showAnimator.addUpdateListener(this::onCloseAnimationUpdate);
            showAnimator.start();
        } else {
            // A release with no pull returns straight to idle without starting an animation.
            if (this.offset == 0) {
                this.state = 0;
                this.viewHolder.setValue(0);
                return;
            }
            ValueAnimator showAnimator = ValueAnimator.ofInt(this.offset, 0);
            showAnimator.setDuration(150);
            showAnimator.addListener(new PassthroughAnimatorListener() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    state = 0;
                    viewHolder.setValue(0);
                }
            });
            showAnimator.addUpdateListener(this::onResetAnimationUpdate);
            showAnimator.start();
        }
    }

    @Override
    public void onNestedScroll(@NonNull View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed) {
        // Reacts only to scroll the list left unconsumed: dyConsumed 0 with a negative
        // dyUnconsumed means the list is at its top while the finger drags down.
        if (dyConsumed == 0) {
            if (dyUnconsumed < 0 && this.canRefresh) {
                // Moves from idle into pulling; a refresh already in progress keeps state 2.
                if (this.state == 0) {
                    this.state = 1;
                }
                float offsetValue = dyUnconsumed * 0.9f;
                // 下拉越多阻尼越大
                float range = this.viewHolder.getValue() * 2;
                // Damping: the step is scaled by (offset + range) / range, which falls toward 0 as
                // offset nears -range. With getValue() 100 (range 200) and dyUnconsumed -10,
                // offset 0 becomes -9, but offset -100 becomes (int)(-104.5) = -104.
                this.offset = (int) ((this.offset + range) / range * offsetValue + this.offset);
                this.setOffset(-this.offset);
            }
        }
    }

    @Override
    public void onNestedPreScroll(@NonNull View target, int dx, int dy, @NonNull int[] consumed) {
        // While refreshing, all vertical movement is consumed, so the list itself does not scroll.
        if (state == 2) {
            consumed[1] = dy;
            return;
        }
        // A downward drag is left to the list and, once the list is at its top, reaches
        // onNestedScroll.
        if (dy < 0) {
            return;
        }
        if (this.offset < 0) {
            // An upward drag first closes the header: offset -30 with dy 50 consumes 30 and sets
            // offset to 0, and the remaining 20 scrolls the list.
            consumed[1] = Math.min(-this.offset, dy);
            this.offset += consumed[1];
            this.setOffset(-this.offset);
        }
    }

    @Override
    public boolean onNestedFling(@NonNull View target, float velocityX, float velocityY, boolean consumed) {
        return false;
    }

    @Override
    public boolean onNestedPreFling(@NonNull View target, float velocityX, float velocityY) {
        // Swallows a fling while the header is open so the list cannot fling away from the pulled
        // position.
        if (this.offset < 0) {

            return true;
        }
        return false;
    }
    // <-- NestParentInterface

    public void setRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        // Also hooks the tracker to the list. Call this before any offset change, because
        // setOffset moves this RecyclerView.
        this.scrollHelper.attachScrollListener(recyclerView);
    }

    /**
     * 是否允许刷新
     *
     * @param canRefresh 是否可以刷新
     */
    public void setCanRefresh(boolean canRefresh) {
        this.canRefresh = canRefresh;
    }

    public void setRefreshing(boolean refreshing) {
        if (refreshing) {
            // Starts only from idle, so it cannot restart a pull or a running refresh.
            if (this.state != 0) {
                return;
            }
            // Counts up from 0 to the threshold; onRefreshAnimationUpdate negates each value into
            // offset.
            ValueAnimator showAnimator = ValueAnimator.ofInt(0, this.viewHolder.getValue());
            showAnimator.setDuration(250);
            showAnimator.addListener(new PassthroughAnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    viewHolder.setValue(1);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    state = 2;
                    viewHolder.setValue(2);
                    if (null != refreshListener) {
                        refreshListener.onRefresh();
                    }
                }
            });
            showAnimator.addUpdateListener(this::onRefreshAnimationUpdate);
            showAnimator.start();
        } else {
            // Nothing to close when idle; otherwise the list slides back to 0 after a 300 ms
            // delay.
            if (this.state == 0) {
                return;
            }
            ValueAnimator showAnimator = ValueAnimator.ofInt(this.offset, 0);
            showAnimator.setDuration(250);
            showAnimator.addListener(new PassthroughAnimatorListener() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    state = 0;
                    viewHolder.setValue(0);
                }
            });
            showAnimator.addUpdateListener(this::onRefreshEndAnimationUpdate);
            showAnimator.setStartDelay(300);
            showAnimator.start();
        }
    }

    private void onRefreshAnimationUpdate(ValueAnimator valueAnimator) {
        // Negated because this animator yields positive values while offset is stored as a
        // negative number.
        this.offset = -(int) valueAnimator.getAnimatedValue();
        this.setOffset(-this.offset);
    }

    private void onRefreshEndAnimationUpdate(ValueAnimator valueAnimator) {
        this.offset = (int) valueAnimator.getAnimatedValue();
        this.setOffset(-this.offset);
    }

    private void onResetAnimationUpdate(ValueAnimator valueAnimator) {
        this.offset = (int) valueAnimator.getAnimatedValue();
        this.setOffset(-this.offset);
    }

    private void onCloseAnimationUpdate(ValueAnimator valueAnimator) {
        this.offset = (int) valueAnimator.getAnimatedValue();
        this.setOffset(-this.offset);

    }

    /**
     * 设置顶部的偏移
     *
     * @param offset 偏移
     */
    public final void setOffset(int offset) {
        // A positive argument moves the list down by that many pixels. viewHolder, the list's Y
        // position and the tracker all receive the same value.
        this.viewHolder.onOffsetReset(offset);
        this.recyclerView.setY(offset);
        this.scrollHelper.notifyOffsetChanged(offset);
    }

    public void setOnRefreshListener(RefreshCallback refreshListener) {
        this.refreshListener = refreshListener;
    }

    @Nullable
    @Override
    public Parcelable onSaveInstanceState() {
        Parcelable parcelable = super.onSaveInstanceState();
        // Saves only the tracker's offset; the pull offset and the state are not saved.
        return new SavedState(parcelable, this.scrollHelper.getOffset());
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        // Casts directly, so the state passed in must be the SavedState built by
        // onSaveInstanceState.
        Parcelable parcelable = ((SavedState) state).getSuperState();
        super.onRestoreInstanceState(parcelable);
        this.scrollHelper.setOffset(((SavedState) state).getOffset());
    }

    public ScrollOffsetTracker getScrollHelper() {
        return scrollHelper;
    }
}
