/*
 * Bottom tab bar that builds five IndexBottomItemView tabs in a horizontal row, with a thin
 * divider over its top edge, and routes every tab's click through one shared listener. That
 * listener keeps the selected tab in selectedView, toggles each tab's selected state and reports a
 * new selection or a quick repeat tap to OnItemSelectedListener. The stopped flag, driven by
 * ON_START and ON_STOP once the owner adds this view as a Lifecycle observer, blocks clicks and
 * event-driven clicks. A CallChangedEvent from EventBus triggers a delayed simulated click on a
 * tab by its position.
 */
package com.ixrorel.promise.widgets;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import com.ixrorel.promise.R;
import com.ixrorel.promise.view.IndexBottomItemView;

import app.dimen.DensityUtils;
import app.kit.promise.model.event.CallChangedEvent;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 导航控件
 */
public class BottomNavigationWidget extends FrameLayout implements LifecycleObserver {

    /**
     * 监听器
     */
    public interface OnItemSelectedListener {

        /**
         * 当item被点击
         */
        void onItemSelected(View item, int index);

        /**
         * 当item被再次点击
         */
        void onItemReselected(View item, int index);
    }

    public LinearLayout container;
    public View selectedView;
    /**
     * Starts false, so clicks work until the first ON_STOP even if no lifecycle is observed.
     */
    public boolean stopped;
    public OnItemSelectedListener onItemClickListener;
    /**
     * Tabs in display order; positions 0 to 4 are what onCallChanged, setItemRedPoint and
     * setItemRedNumber index, separate from the ids 1 to 5 passed to setup.
     */
    public List<IndexBottomItemView> itemViews = new ArrayList<>();

    public BottomNavigationWidget(@NonNull Context context) {
        super(context);
        initView(context);
    }

    public BottomNavigationWidget(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public BottomNavigationWidget(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    private void onStart() {
        stopped = false;
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    private void onStop() {
        stopped = true;
    }

    /**
     * 设置item点击监听器
     */
    public void setOnItemClickListener(OnItemSelectedListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * clickListener is a field initialiser, which runs before the constructors call initView, so
     * it is already set when tabs are built here.
     */
    private IndexBottomItemView createItem(Context context, String name, @DrawableRes int iconSelected, @DrawableRes int iconNormal, int id, boolean isSelected) {
        IndexBottomItemView view = new IndexBottomItemView(context);
        view.setup(name, iconSelected, iconNormal, id, isSelected);
        view.setOnClickListener(clickListener);
        return view;
    }

    private void initView(Context context) {
        // Registered on construction and again in onAttachedToWindow, unregistered in onDetachedFromWindow.
        EventBus.getDefault().register(this);
        container = new LinearLayout(context);
        container.setBackgroundColor(Color.WHITE);
        addView(container, new LayoutParams(
                LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT
        ));
        // Only this tab starts selected, but selectedView is still null, so the first tap on it
        // counts as a new selection and reports onItemSelected.
        itemViews.add(createItem(context, " 首页 ", R.drawable.icon_index_home_s, R.drawable.icon_index_home_n, 1, true));
        itemViews.add(createItem(context, " 发现 ", R.drawable.icon_index_interest_s, R.drawable.icon_index_interest_n, 2, false));
        itemViews.add(createItem(context, "育儿馆", R.drawable.icon_index_university_s, R.drawable.icon_index_university_n, 3, false));
        itemViews.add(createItem(context, "消息", R.drawable.icon_index_message_s, R.drawable.icon_index_message_n, 4, false));
        itemViews.add(createItem(context, " 我的 ", R.drawable.icon_index_center_s, R.drawable.icon_index_center_n, 5, false));
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT
        );
        params.gravity = Gravity.TOP;
        // Every tab gets the same params and weight, so the row is split equally.
        params.weight = 100f;
        for (View view : itemViews) {
            container.addView(view, params);
        }
        // 线条
        View line = new View(context);
        // Black with alpha 0x1A, about 10 percent opacity; added after the container, so it draws
        // on top of it.
        line.setBackgroundColor(Color.parseColor("#1A000000"));
        addView(line, new LayoutParams(
                LayoutParams.MATCH_PARENT, (int) DensityUtils.dpToPx(context, .5f)
        ));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCallChanged(CallChangedEvent event) {
        // While stopped the event is dropped, not queued.
        if (stopped) {
            return;
        }
        // The index is a position in itemViews; the click comes 2000 ms later through
        // clickListener, which checks stopped again at that time.
        postDelayed(() -> itemViews.get(event.getIndex()).callOnClick(), 2000);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // initView already registered on construction, so the check avoids a second registration;
        // after a detach it registers again.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Once detached no CallChangedEvent arrives until the view is attached again.
        EventBus.getDefault().unregister(this);
    }

    /**
     * 点击事件
     */
    public View.OnClickListener clickListener = new OnClickListener() {
        /**
         * 最后一次点击的时间
         */
        public long lastClickTime;

        @Override
        public void onClick(View view) {
            if (stopped) {
                // 窗口已经停止运行
                return;
            }
            // A tap on the selected tab fires onItemReselected only within 1000 ms of the recorded
            // tap; otherwise it records the time. Example: taps at 0 and 600 ms give one reselect;
            // at 0 and 1500 ms only restart the timer. A reselect does not update the time.
            if (view == selectedView) {
                if (System.currentTimeMillis() - lastClickTime < 1000) {
                    // 如果已经点击，则调用再次点击
                    if (onItemClickListener != null) {
                        // The index argument is the view's getId(), not its position in itemViews.
                        onItemClickListener.onItemReselected(selectedView, selectedView.getId());
                    }
                } else {
                    // 如果首次点击，则标记时间
                    lastClickTime = System.currentTimeMillis();
                }
                return;
            }
            selectedView = view;
            // Reset to 0 so the next tap on the newly selected tab only starts the repeat timer.
            lastClickTime = 0;
            // Walks the container's children so that exactly the tapped tab is marked selected.
            for (int i = 0; i < container.getChildCount(); i++) {
                View itemView = container.getChildAt(i);
                itemView.setSelected(selectedView == itemView);
            }
            if (onItemClickListener != null) {
                onItemClickListener.onItemSelected(selectedView, selectedView.getId());
            }
        }
    };

    /**
     * 设置红点
     *
     * @param index 第几个控件
     * @param count 数量
     */
    public void setItemRedPoint(int index, int count) {
        itemViews.get(index).setRedPoint(count);
    }

    /**
     * 设置红色数量
     *
     * @param index 第几个控件
     * @param count 数量
     */
    public void setItemRedNumber(int index, int count) {
        itemViews.get(index).setRedNumber(count);
    }
}
