/*
 * Shows the number of unread moment messages and hides itself at zero. It stays in step with the
 * order bus only while it is registered as an observer on a Lifecycle, because its onCreate and
 * onDestroy handlers add it to the bus and remove it. Each count arrives through refreshCount. The
 * text changes on every positive count, but the pull layout's head height and the listener's
 * visibility callback change only when the notice appears or disappears. Set the pull layout and
 * listener before the first count arrives, because a change that happens while either is null is
 * not replayed later.
 */
package com.ixrorel.promise.widgets.group;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import com.google.android.material.appbar.PullLayout;
import com.ixrorel.promise.R;
import com.ixrorel.promise.manager.MessageManager;

import app.dimen.DensityUtils;
import listener.CountListener;

/**
 * 朋友圈顶部的新消息提示：显示未读的朋友圈消息数（MessageManager 的 order bus），为 0 时隐藏。
 * While it shows, the pull layout's head grows by the notice's height so the list starts below it.
 */
public class IndexGroupNoticeWidget extends AppCompatTextView implements LifecycleObserver, CountListener {

    /**
     * Added on top of a 1dp base head height while the notice is visible.
     */
    public static final int NOTICE_HEIGHT_DP = 36;

    @Nullable
    public PullLayout pullLayout;
    @Nullable
    public OnEventChangedListener eventChangedListener;

    public IndexGroupNoticeWidget(@NonNull Context context) {
        this(context, null);
    }

    public IndexGroupNoticeWidget(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public IndexGroupNoticeWidget(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setGravity(Gravity.CENTER);
        setVisibility(GONE);
        // The listener is read at click time, so one set after construction still receives clicks.
        setOnClickListener(v -> {
            if (eventChangedListener != null) {
                eventChangedListener.onNoticeClicked();
            }
        });
    }

    public void setPullLayout(@Nullable PullLayout pullLayout) {
        this.pullLayout = pullLayout;
    }

    public void setOnEventChangedListener(@Nullable OnEventChangedListener listener) {
        this.eventChangedListener = listener;
    }

    /**
     * Runs only if this view was added as an observer to a Lifecycle; otherwise no counts ever
     * arrive.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    public void onCreate() {
        // addListener reports the current count at once
        MessageManager.getInstance().getOrderBus().addListener(this);
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public void onDestroy() {
        // Pairs with onCreate so that refreshCount is no longer driven by the bus after the
        // lifecycle ends.
        MessageManager.getInstance().getOrderBus().removeListener(this);
    }

    @Override
    public void refreshCount(int count) {
        boolean show = count > 0;
        if (show) {
            // The text is refreshed on every positive count, even when visibility does not change,
            // e.g. 3 then 5.
            setText(getContext().getString(R.string.p15_group_notice, count));
        }
        // Returns when the visibility already matches, so the head height and onVisibilityChanged
        // change only on transitions: 0 to 4 resizes, 4 to 7 does not, 7 to 0 resizes again.
        if (show == (getVisibility() == VISIBLE)) {
            return;
        }
        setVisibility(show ? VISIBLE : GONE);
        if (pullLayout != null) {
            // Hidden gives a 1dp head and shown gives 1dp + 36dp; each part is rounded to pixels
            // separately.
            int height = DensityUtils.dpToPxInt(getContext(), 1);
            if (show) {
                height += DensityUtils.dpToPxInt(getContext(), NOTICE_HEIGHT_DP);
            }
            pullLayout.setNormalHeadHeight(height);
        }
        if (eventChangedListener != null) {
            // Fired after the head height is updated, so the listener sees the new layout size.
            eventChangedListener.onVisibilityChanged();
        }
    }

    public interface OnEventChangedListener {
        /**
         * 点击了提示
         */
        void onNoticeClicked();

        /**
         * 提示出现或消失
         */
        void onVisibilityChanged();
    }
}
