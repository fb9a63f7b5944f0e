/*
 * App bar layout that a PullBehavior stretches for pull-to-refresh, relaying refresh start and end
 * to registered listeners and to a single callback. The behavior pushes its pull distance in
 * through setBaseOffset and calls notifyRefreshStarted. onOffsetChanged adds that base to the app
 * bar's own offset and forwards only changed values. The setters for enabled state, head height,
 * refresh and scrollability look up the PullBehavior on first use from the CoordinatorLayout
 * params, pass the value on, and skip the behavior while there are no params.
 */
package com.google.android.material.appbar;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import refresh.RefreshCallback;
import refresh.RefreshListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 顶部下拉刷新布局，偏移与高度由 PullBehavior 控制
 */
public class PullLayout extends AppBarLayout {

  /**
   * Listeners are notified in registration order; duplicates are kept, and removal drops only the
   * first match.
   */
  public List<RefreshListener> listeners = new ArrayList<>();

  public RefreshCallback refreshCallback;

  public PullBehavior behavior;

  /**
   * Last value passed to the base onOffsetChanged, used by both setBaseOffset and onOffsetChanged
   * to drop repeats.
   */
  public int currentOffset;
  public int baseOffset;

  public PullLayout(@NonNull Context context) {
    this(context, null);
  }

  public PullLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public PullLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }

  public void addRefreshListener(RefreshListener refreshListener) {
    if (refreshListener != null) {
      listeners.add(refreshListener);
    }
  }

  public void removeRefreshListener(RefreshListener refreshListener) {
    if (refreshListener != null) {
      listeners.remove(refreshListener);
    }
  }

  public void setOnRefreshCallback(RefreshCallback refreshCallback) {
    this.refreshCallback = refreshCallback;
  }

  /**
   * baseOffset is added to every later offset passed to onOffsetChanged. It is forwarded only when the value
   * changes.
   */
  public void setBaseOffset(int baseOffset) {
    this.baseOffset = baseOffset;
    if (currentOffset != baseOffset) {
      currentOffset = baseOffset;
      super.onOffsetChanged(baseOffset);
    }
  }

  /**
   * Every listener is notified before the single callback.
   */
  public void notifyRefreshStarted() {
    if (listeners != null) {
      for (final RefreshListener listener : listeners) {
        listener.onRefreshStart();
      }
    }
    if (refreshCallback != null) {
      refreshCallback.onRefresh();
    }
  }

  @Override public void onOffsetChanged(int offset) {
    // For example, a base of 40 and an app bar offset of -10 are reported as 30.
    offset += baseOffset;
    if (currentOffset != offset) {
      currentOffset = offset;
      super.onOffsetChanged(offset);
    }
  }

  @Override public void onFinishInflate() {
    super.onFinishInflate();
    // A descendant tagged RefreshView is registered both as a refresh listener and as an offset
    // listener, so it can follow the pull and the refresh state.
    final RefreshListener listener = findViewWithTag("RefreshView");
    if (listener != null) {
      addRefreshListener(listener);
    }
    final OnOffsetChangedListener onOffsetChangedListener = findViewWithTag("RefreshView");
    if (onOffsetChangedListener != null) {
      addOnOffsetChangedListener(onOffsetChangedListener);

    }
  }

  @Override public void setEnabled(boolean enabled) {
    super.setEnabled(enabled);
    if (behavior == null && getLayoutParams() != null) {
      // The behavior is cached on the first successful lookup, and the cast requires the params'
      // behavior to be a PullBehavior.
      behavior = (PullBehavior)((CoordinatorLayout.LayoutParams)getLayoutParams()).getBehavior();
    }
    if (behavior != null) {
      behavior.setPullEnabled(enabled);
    }
  }

  public void setNormalHeadHeight(int height) {
    if (behavior == null && getLayoutParams() != null) {
      behavior = (PullBehavior)((CoordinatorLayout.LayoutParams)getLayoutParams()).getBehavior();
    }
    if (behavior != null) {
      behavior.setHeadHeight(height);
    }
  }

  public void setRefresh(boolean isRefresh) {
    if (behavior == null && getLayoutParams() != null) {
      behavior = (PullBehavior)((CoordinatorLayout.LayoutParams)getLayoutParams()).getBehavior();
    }
    if (behavior != null) {
      behavior.setRefreshing(isRefresh);
    }
    // End listeners fire on every false call, even when no refresh was active or no behavior was
    // found.
    if (!isRefresh && listeners != null) {
      for (final RefreshListener listener : listeners) {
        listener.onRefreshEnd();
      }
    }
  }

  public void setScrollable(boolean scrollable) {
    if (behavior == null && getLayoutParams() != null) {
      behavior = (PullBehavior)((CoordinatorLayout.LayoutParams)getLayoutParams()).getBehavior();
    }
    if (behavior != null) {
      behavior.setScrollable(scrollable);
    }
  }

}
