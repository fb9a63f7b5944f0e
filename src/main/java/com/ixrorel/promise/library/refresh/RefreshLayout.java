/*
 * Pull-to-refresh container that moves a RecyclerView and a RefreshViewHolder header by handling
 * the list's vertical nested-scroll callbacks. A downward drag the list cannot use at its top
 * grows a negative offset, damped in onNestedScroll, and upward scrolls while pulled are taken
 * back first in onNestedPreScroll. On release, onStopNestedScroll either animates to the refresh
 * height and calls the OnRefreshListener or springs back to zero, and setRefreshing drives the
 * same states from code. Every offset change goes through updateViews, so setViewHolder and
 * setRecyclerView must be called before any scrolling or refreshing.
 */
package com.ixrorel.promise.library.refresh;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.view.NestedScrollingParent;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import lib.common.basic.animation.SimpleAnimatorListener;
import lib.common.app.widget.refresh.OnRefreshListener;
import lib.common.app.widget.refresh.ScrollHelper;
import lib.common.app.widget.refresh.RefreshViewHolder;

/**
 * 下拉刷新控件，通过嵌套滚动实现
 */
public class RefreshLayout extends FrameLayout implements NestedScrollingParent {

    /**
     * These values are also passed to RefreshViewHolder.setState: normal at rest, dragging while
     * pulled, refreshing while the header is held open.
     */
    private static final int REFRESH_STATE_NORMAL = 0;
    private static final int REFRESH_STATE_DRAGGING = 1;
    private static final int REFRESH_STATE_REFRESHING = 2;

    public RecyclerView recyclerView;
    public RefreshViewHolder viewHolder;
    /**
     * Current pull in pixels: zero at rest and negative when content is pulled down, so
     * updateViews receives -offset as a positive distance.
     */
    public int offset;
    public ScrollHelper scrollHelper;
    // 是否可以下拉刷新
    public boolean canRefresh;
    //刷新状态
    public int refreshState = REFRESH_STATE_NORMAL;
    public OnRefreshListener onRefreshListener;

    public RefreshLayout(@NonNull Context context) {
        super(context);
        this.canRefresh = true;
        initScrollHelper();
    }

    public RefreshLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.canRefresh = true;
        initScrollHelper();
    }

    public RefreshLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.canRefresh = true;
        initScrollHelper();
    }

    private void initScrollHelper() {
        scrollHelper = new ScrollHelper();
    }

    @Override
    public boolean onStartNestedScroll(@NonNull View child, @NonNull View target, int axes) {
        // Accepts only when axes equals the vertical flag exactly, so a scroll reporting both axes
        // is not taken.
        return axes == View.SCROLL_AXIS_VERTICAL;
    }

    @Override
    public void onNestedScrollAccepted(@NonNull View child, @NonNull View target, int axes) {

    }

    @Override
    public void onStopNestedScroll(View target) {

        // Only a user drag is resolved on release; a refresh already running keeps its position.
        if (refreshState == REFRESH_STATE_DRAGGING) {
            // Example with a refresh height of 100: releasing at -130 starts a refresh that
            // settles at -100, while releasing at -80 or exactly -100 springs back to 0.
            if (-offset > viewHolder.getRefreshHeight()) {
                refreshState = REFRESH_STATE_REFRESHING;
                viewHolder.setState(REFRESH_STATE_REFRESHING);
                ValueAnimator valueAnimator =
                        ValueAnimator.ofInt(offset, -viewHolder.getRefreshHeight());
                valueAnimator.setDuration(150);
                valueAnimator.addListener(new SimpleAnimatorListener() {
                    @Override
                    public void onAnimationEnd(Animator animation) {

                        // The listener fires only after the header has settled at the refresh
                        // height.
                        if (onRefreshListener != null) {
                            onRefreshListener.onRefresh();
                        }
                    }
                });
                valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        // Each animated value is written back to offset, so later scroll callbacks
                        // continue from where the animation left the content.
                        offset = (int) animation.getAnimatedValue();
                        updateViews(-offset);
                    }
                });
                valueAnimator.start();
            } else {
                ValueAnimator valueAnimator =
                        ValueAnimator.ofInt(offset, 0);
                valueAnimator.setDuration(150);
                valueAnimator.addListener(new SimpleAnimatorListener() {
                    @Override
                    public void onAnimationEnd(Animator animation) {

                        // The state returns to normal only when the spring-back ends, so
                        // isRefreshing stays true while it runs.
                        refreshState = REFRESH_STATE_NORMAL;
                        viewHolder.setState(REFRESH_STATE_NORMAL);
                    }
                });
                valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        offset = (int) animation.getAnimatedValue();
                        updateViews(-offset);
                    }
                });
                valueAnimator.start();
            }
        }
    }

    @Override
    public void onNestedPreScroll(@NonNull View target, int dx, int dy, @NonNull int[] consumed) {

        // A positive dy is upward movement; downward scrolls are left to the list and to
        // onNestedScroll.
        if (dy < 0) {
            return;
        }

        // While pulled, upward movement closes the gap before the list scrolls. Example: at offset
        // -40, a dy of 25 is fully consumed, giving -15; the next dy of 25 consumes only 15,
        // reaching 0 and leaving 10 for the list.
        if (offset < 0) {
            int offsetY = -offset;
            int unconsumed = Math.min(offsetY, dy);
            offset += unconsumed;
            // Reporting the consumed amount keeps the list from also scrolling by it.
            consumed[1] = unconsumed;
            updateViews(-offset);
        }
    }

    @Override
    public void onNestedScroll(@NonNull View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed) {

        // 不能刷新
        if (!canRefresh) {
            // Only starting or growing a pull is blocked; an existing offset still closes through
            // onNestedPreScroll and onStopNestedScroll.
            return;
        }

        // The list consumed nothing and a downward remainder is left, meaning the list is already
        // at its top.
        if (dyConsumed == 0 && dyUnconsumed < 0) {
            if (refreshState == REFRESH_STATE_NORMAL) {
                // 开始拖拽
                refreshState = REFRESH_STATE_DRAGGING;
            }

            // Damping with a refresh height of 100: the scale is 1 at offset 0, 0.5 at -100 and 0
            // at -200. A -10 step moves offset from 0 to -9, but from -100 only to -104, because
            // the float sum is truncated toward zero when stored in the int.
            float offsetY = dyUnconsumed * 0.9f;
            float height = viewHolder.getRefreshHeight() * 2;
            float scale = (offset + height) / height;
            offset += (offsetY * scale);

            updateViews(-offset);
        }
    }

    @Override
    public boolean onNestedFling(@NonNull View target, float velocityX, float velocityY, boolean consumed) {

        // Flings the child has handled are never consumed here.
        return false;
    }

    @Override
    public boolean onNestedPreFling(@NonNull View target, float velocityX, float velocityY) {

        // Flings are swallowed while content is pulled down, so the list does not fling from a
        // shifted position.
        return offset < 0;
    }

        /**
     * 设置是否可以下拉刷新
     * @param canRefresh 是否可以下拉刷新
     */
    public void setCanRefresh(boolean canRefresh) {

        this.canRefresh = canRefresh;
    }

    /**
     * 设置下拉刷新监听
     * @param onRefreshListener 下拉刷新监听
     */
    public void setOnRefreshListener(OnRefreshListener onRefreshListener) {

        this.onRefreshListener = onRefreshListener;
    }

    /**
     * 设置 RecyclerView
     * @param recyclerView 列表
     */
    public void setRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        // The helper is bound to the same list that updateViews moves.
        scrollHelper.setRecyclerView(recyclerView);
    }

    /**
     * 设置刷新状态
     * @param refreshing 是否刷新
     */
    public void setRefreshing(boolean refreshing) {
        if (refreshing) {
            // Starting is ignored unless at rest, so a drag or refresh in progress is not
            // restarted.
            if (refreshState != REFRESH_STATE_NORMAL) {
                return;
            }
            // Opens the header over 250 ms; offset takes the negated value, so it has the same
            // sign a user pull produces.
            ValueAnimator valueAnimator = ValueAnimator.ofInt(0, viewHolder.getRefreshHeight());
            valueAnimator.setDuration(250);
            valueAnimator.addListener(new SimpleAnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    // The header shows the dragging state while it opens, but refreshState stays
                    // normal until the animation ends.
                    viewHolder.setState(REFRESH_STATE_DRAGGING);
                }

                @Override
                public void onAnimationEnd(Animator animation) {

                    refreshState = REFRESH_STATE_REFRESHING;
                    viewHolder.setState(REFRESH_STATE_REFRESHING);
                    if (onRefreshListener != null) {
                        // As with a user release, onRefresh runs only once the header is fully
                        // open.
                        onRefreshListener.onRefresh();
                    }
                }
            });
            valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    offset = -((int) animation.getAnimatedValue());
                    updateViews(-offset);
                }
            });
            valueAnimator.start();
        } else {
            // Stopping while already at rest does nothing.
            if (refreshState == REFRESH_STATE_NORMAL) {
                return;
            }
            ValueAnimator valueAnimator = ValueAnimator.ofInt(offset, 0);
            valueAnimator.setDuration(250);
            valueAnimator.addListener(new SimpleAnimatorListener() {
                @Override
                public void onAnimationEnd(Animator animation) {

                    refreshState = REFRESH_STATE_NORMAL;
                    viewHolder.setState(REFRESH_STATE_NORMAL);
                }
            });
            valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    offset = (int) animation.getAnimatedValue();
                    updateViews(-offset);
                }
            });
            // The header stays open for 300 ms before the 250 ms close begins.
            valueAnimator.setStartDelay(300);
            valueAnimator.start();
        }
    }

    /**
     * 设置 view holder
     * @param viewHolder view holder
     */
    public void setViewHolder(RefreshViewHolder viewHolder) {

        this.viewHolder = viewHolder;
    }

    public ScrollHelper getScrollHelper() {

        return scrollHelper;
    }

    /**
     * True for both dragging and refreshing, so a pull still in progress counts as refreshing.
     */
    public boolean isRefreshing() {

        return refreshState != REFRESH_STATE_NORMAL;
    }

    /**
     * 更新视图
     * @param offset 偏移
     */
    private void updateViews(int offset) {

        // Header, list and scroll helper all receive the same positive pull distance; setY moves
        // the list down by it.
        viewHolder.setOffset(offset);
        recyclerView.setY(offset);
        scrollHelper.setOffset(offset);
    }
}
