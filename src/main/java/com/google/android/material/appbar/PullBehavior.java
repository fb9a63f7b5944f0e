/*
 * Extends the app bar's nested-scroll behavior so that a downward overscroll stretches the
 * PullLayout taller, and releasing it past a threshold starts a refresh. Overscroll reaches
 * applyOffset from onNestedScroll or setHeaderTopBottomOffset, and handleOverscroll turns a third
 * of each drag into topOffset. setOffset writes topOffset into the layout's base offset and into
 * its height, which is normalHeadHeight plus topOffset. When a scroll stops or a fling ends,
 * settle or onFlingFinished may fix refreshOffset at refreshThreshold and notify the layout, then
 * animateToOffset eases topOffset down to refreshOffset. setRefreshing and setHeadHeight act on
 * the views only after onLayoutChild has stored them.
 */
package com.google.android.material.appbar;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.ViewCompat;

import app.dimen.DensityUtils;

public class PullBehavior extends AppBarLayout.BaseBehavior<PullLayout> {

	/**
	 * Created on the first animateToOffset call, and cancelled whenever a nested scroll starts or
	 * an offset is set directly, so touch input overrides an animation in progress.
	 */
	public ValueAnimator offsetAnimator;
	/**
	 * This is static, so every instance shares it. Each attrs constructor overwrites it with 50dp
	 * in pixels, and the no-arg constructor leaves whatever was last set (set at layout if none).
	 */
	public static int refreshThreshold;

	/**
	 * Extra height, in pixels, by which the head is pulled open beyond normalHeadHeight; setOffset
	 * never lets it drop below refreshOffset.
	 */
	public int topOffset;
	/**
	 * Resting value that topOffset animates back to: 0 when idle and refreshThreshold while
	 * refreshing, the only two values assigned here.
	 */
	public int refreshOffset;

	/**
	 * Stored in onLayoutChild; setRefreshing and setHeadHeight touch the views only once both of
	 * these are set.
	 */
	public CoordinatorLayout parentLayout;
	public PullLayout pullLayout;

	/**
	 * Height of the head with no pull; setHeadHeight maps 0 to 1, so it stays positive.
	 */
	public int normalHeadHeight = 1;

	public boolean pullEnabled = true;
	/**
	 * When false, setHeaderTopBottomOffset stops an upward move from going past -topOffset.
	 */
	public boolean scrollable = true;


	public PullBehavior() {

	}

	public PullBehavior(Context context, AttributeSet attrs) {
		super(context, attrs);
		refreshThreshold = DensityUtils.dpToPxInt(context, 50);
	}


	/**
	 * 确保当前显示时长=300ms
	 */
	public final synchronized void animateToOffset(@NonNull final CoordinatorLayout coordinatorLayout, @NonNull final PullLayout child) {
		// The update listener captures the parent and child from the first call; later calls reuse
		// it and only change the start and end values.
		if (offsetAnimator == null) {
			offsetAnimator = new ValueAnimator();
			offsetAnimator.setDuration(300L);
			offsetAnimator.setInterpolator(new DecelerateInterpolator());
			offsetAnimator.addUpdateListener(animator -> {
				onAnimationUpdate(coordinatorLayout, child, animator);

			});
		} else if (offsetAnimator.isRunning()) {
			offsetAnimator.cancel();
		}
		// With refreshThreshold 150, a release at 200 after a refresh starts animates 200 to 150,
		// and a release at 100 animates 100 to 0.
		offsetAnimator.setIntValues(topOffset, refreshOffset);
		offsetAnimator.start();
	}


	private void onAnimationUpdate(CoordinatorLayout coordinatorLayout, PullLayout child, ValueAnimator animator) {
		int offset = (int)animator.getAnimatedValue();
		setOffset(coordinatorLayout, child, offset);
	}

	@Override public void onNestedPreScroll(@NonNull CoordinatorLayout coordinatorLayout, @NonNull PullLayout child, @NonNull View target, int dx, int dy, @NonNull int[] consumed, int type) {
		super.onNestedPreScroll(coordinatorLayout, child, target, dx, dy, consumed, type);
	}

	@Override
	public void onNestedScroll(@NonNull CoordinatorLayout coordinatorLayout, @NonNull PullLayout child, @NonNull View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed, int type, @NonNull int[] consumed) {
		// Only the downward remainder that the list could not use becomes pull; offset 0 with
		// dyUnconsumed -12 asks for 12, bounded between minus the down scroll range and 0.
		if (dyUnconsumed < 0) {
			//List移动距离
			consumed[1] = applyOffset(
					coordinatorLayout, child,
					getTopBottomOffsetForScrollingSibling() - dyUnconsumed,
					-child.getDownNestedScrollRange(),
					0,type);
		}
	}

	/**
	 * 非滑动头部，嵌套滚动偏移量
	 */
	@Override public int setHeaderTopBottomOffset(@NonNull CoordinatorLayout coordinatorLayout, @NonNull PullLayout appBarLayout, int newOffset, int minOffset, int maxOffset) {
		// With scrolling off and topOffset 0, the clamp turns any negative offset into 0, so the
		// header does not collapse; with a pull of 40, a request of -100 becomes -40.
		if (!scrollable && newOffset < 0) {
			return applyOffset(
					coordinatorLayout, appBarLayout,
					Math.max(-topOffset, newOffset),
					minOffset,
					maxOffset,-1);
		}
		return applyOffset(coordinatorLayout, appBarLayout, newOffset, minOffset, maxOffset,-1);
	}


	public final int applyOffset(CoordinatorLayout parent, PullLayout child, int newOffset, int minOffset, int maxOffset,int type) {
		//记录移动前的偏移量
		final int dy = getTopBottomOffsetForScrollingSibling();
		//显示刷新头部、上移删除
		if (topOffset - refreshOffset > 0 && newOffset < 0) {
			// An upward move shrinks the pull first: topOffset 200 with newOffset -30 gives 170,
			// and any result below refreshOffset is replaced by refreshOffset.
			int curTopOffset = topOffset + newOffset;
			setOffsetAnimated(parent, child, curTopOffset >= refreshOffset ? curTopOffset : refreshOffset);
			// The difference between the current header offset and the requested one is what
			// onNestedScroll stores in consumed.
			return getTopBottomOffsetForScrollingSibling() - newOffset;
		}

		// Once already stretched with the head fully shown, further downward moves skip the base
		// behavior and go to the damped path.
		if(topOffset - refreshOffset > 0 && child.getHeight()>=normalHeadHeight){
			if(newOffset>0){
				return handleOverscroll(parent,child,type,newOffset);
			}
		}

		//其他正常滚动
		final int res = super.setHeaderTopBottomOffset(parent, child, newOffset, minOffset, maxOffset);

		// The base behavior moved nothing and the header was not at its minimum before the move,
		// so the requested distance becomes pull instead.
		if (res == 0 && dy != minOffset) {
			//处理越界滚动
			return handleOverscroll(parent, child, type,newOffset);
		}
		return res;
	}

	@Override
	public boolean onStartNestedScroll(@NonNull CoordinatorLayout parent, @NonNull PullLayout child, @NonNull View directTargetChild, @NonNull View target, int nestedScrollAxes, int type) {
		boolean isStart = super.onStartNestedScroll(parent, child, directTargetChild, target, nestedScrollAxes, type);
		// Stops the settle animation so that the new touch drives topOffset from its current
		// value.
		if (isStart && offsetAnimator != null && offsetAnimator.isRunning()) {
			offsetAnimator.cancel();
		}
		return isStart;
	}

	@Override
	public void onStopNestedScroll(@NonNull CoordinatorLayout coordinatorLayout, @NonNull PullLayout appBarLayout, @NonNull View child, int type) {
		super.onStopNestedScroll(coordinatorLayout, appBarLayout, child, type);
		settle(coordinatorLayout, appBarLayout);
	}

	/**
	 * Runs when a nested scroll stops; with refreshThreshold 150, a pull of 200 starts a refresh
	 * and settles at 150, a pull of 100 settles at 0, and an ongoing refresh is not restarted.
	 */
	public final void settle(@NonNull CoordinatorLayout coordinatorLayout, @NonNull PullLayout appBarLayout) {
		//初始状态or刷新中，不需要处理
		if (topOffset - refreshOffset <= 0) return;
		//可刷新
		if (pullEnabled && topOffset > refreshThreshold && refreshOffset == 0) {
			//实际到触发刷新到目标位置
			refreshOffset = refreshThreshold;
			// Listeners hear the start before the head begins animating to its refresh position.
			appBarLayout.notifyRefreshStarted();
		}
		//显示头部
		animateToOffset(coordinatorLayout, appBarLayout);
	}

	/**
	 * Uses the same refresh check as settle but has no early return, so the animation also runs
	 * when topOffset already equals refreshOffset.
	 */
	@Override public void onFlingFinished(@NonNull CoordinatorLayout parent, @NonNull PullLayout child) {
		super.onFlingFinished(parent, child);
		if (pullEnabled && topOffset > refreshThreshold && refreshOffset == 0) {
			refreshOffset = refreshThreshold;
			child.notifyRefreshStarted();
		}
		animateToOffset(parent, child);
	}

	@Override
	public boolean onLayoutChild(@NonNull CoordinatorLayout coordinatorLayout, @NonNull PullLayout appBarLayout, int layoutDirection) {
		parentLayout = coordinatorLayout;
		pullLayout = appBarLayout;
		// Covers the case where only the no-arg constructor has run and no attrs constructor has
		// set the shared value.
		if (refreshThreshold == 0) {
			refreshThreshold = DensityUtils.dpToPxInt(coordinatorLayout.getContext(), 50);
		}
		return super.onLayoutChild(coordinatorLayout, appBarLayout, layoutDirection);
	}

	public void setScrollable(boolean scrollable) {
		this.scrollable = scrollable;
	}

	/**
	 * 设置是否允许下拉刷新，刷新中时结束刷新
	 */
	public void setPullEnabled(boolean pullEnabled) {
		this.pullEnabled = pullEnabled;
		// Disabling during a refresh clears refreshOffset and animates the head closed.
		if (!pullEnabled && refreshOffset > 0) {
			setRefreshing(false);
		}
	}

	/**
	 * 整体偏移量
	 */
	public final void setOffset(CoordinatorLayout parent, PullLayout child, int offset) {
		//偏移量不低于刷新位置
		if (offset < refreshOffset) return;
		// Offsets below refreshOffset are dropped rather than clamped, so neither a drag nor an
		// animation can close the head while refreshing.
		topOffset = offset;
		// The layout adds this base to every app bar offset it reports afterwards.
		child.setBaseOffset(topOffset);
		updateHeight(parent, child, topOffset);
	}

	/**
	 * 若动画运行中则取消，再直接设置偏移量
	 */
	public final void setOffsetAnimated(CoordinatorLayout parent, PullLayout child, int offset) {
		if (offsetAnimator != null && offsetAnimator.isRunning()) {
			offsetAnimator.cancel();
		}
		setOffset(parent, child, offset);
	}

	/**
	 * 偏移后，刷新视图高度
	 */
	public final void updateHeight(CoordinatorLayout parent, PullLayout child, int offset) {
		// The cast needs the child to carry CoordinatorLayout params, which holds for a view that
		// uses this behavior.
		ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams)(CoordinatorLayout.LayoutParams)
				child.getLayoutParams();
		//常规高度+偏移量
		layoutParams.height = normalHeadHeight + offset;
		child.setLayoutParams(layoutParams);
		// Views that depend on the header, such as the scrolling content, are re-laid out to
		// follow its new height.
		parent.dispatchDependentViewsChanged(child);
	}


	/**
	 * 处理越界滚动
	 */
	public final int handleOverscroll(CoordinatorLayout parent, PullLayout child,int type, int originNew) {
		//头部完全显示 && Fling
		if (child.getHeight() >= normalHeadHeight && type == ViewCompat.TYPE_NON_TOUCH) return originNew;

		// Damps the pull to a third of the movement: 30 px of overscroll adds 10 to topOffset, and
		// integer division makes moves of 1 or 2 px add nothing.
		int newOffset = topOffset + originNew/3;
		setOffsetAnimated(parent, child, newOffset);
		return getTopBottomOffsetForScrollingSibling() - originNew;
	}


	/**
	 * 设置常规头部高度
	 */
	public void setHeadHeight(int height) {
		// An unchanged height skips the relayout.
		if (normalHeadHeight == height) return;
		normalHeadHeight = height == 0 ? 1 : height;
		if (parentLayout != null && pullLayout != null) {
			updateHeight(parentLayout, pullLayout, topOffset);
		}
	}

	/**
	 * 变更刷新状态
	 */
	public void setRefreshing(boolean refreshing) {
		//是否通知刷新开始
		boolean animate = false;
		if (refreshing) {
			// A request that matches the current state returns early, so listeners are not
			// notified twice.
			if (refreshOffset == refreshThreshold) return;
			refreshOffset = refreshThreshold;
			animate = true;
		} else {
			if (refreshOffset == 0) return;
			refreshOffset = 0;
		}
		// Before the first layout, only refreshOffset changes, with no animation and no start
		// notification.
		if (parentLayout != null && pullLayout != null) {
			//显示隐藏
			animateToOffset(parentLayout, pullLayout);
			if (animate) {
				pullLayout.notifyRefreshStarted();
			}
		}
	}

	@Override
	public void setDragCallback(@Nullable AppBarLayout.BaseBehavior.BaseDragCallback callback) {
		super.setDragCallback(callback);

	}

}
