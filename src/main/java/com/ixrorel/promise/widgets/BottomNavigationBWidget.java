/*
 * Builds a bottom tab bar of five IndexBottomItemView tabs in a horizontal white row, with a 0.5
 * dp line on top, and picks one of two icon sets by whether the current user is a teacher. All
 * tabs share tabClickListener, which holds the selection state, marks only the tapped tab as
 * selected and reports it to OnItemClickListener. A second tap on the selected tab within a second
 * is reported as a reselect. The bar also subscribes to EventBus TextHolder events and, 200 ms
 * later, clicks the tab whose list position equals the holder's id. It registers when built,
 * registers again on attach if needed, and unregisters on detach.
 */
package com.ixrorel.promise.widgets;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.dimen.DensityUtils;
import app.event.TextHolder;

import com.ixrorel.promise.R;
import com.ixrorel.promise.view.IndexBottomItemView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import user.UserManager;

public class BottomNavigationBWidget extends FrameLayout {

    public LinearLayout itemContainer;

    // 当前选中的条目
    public View selectedView;

    /**
     * Tabs in the order they were added; performItemClick and the red point setters index this
     * list by position 0 to 4, while the ids passed to createItemView run 1 to 5.
     */
    public List<IndexBottomItemView> items = new ArrayList<>();

    public OnItemClickListener itemClickListener;

    public View.OnClickListener tabClickListener = new OnClickListener() {

        // Time of the last tap on the already selected tab, reset to 0 on a switch, so the first
        // tap after switching tabs never counts as a reselect.
        public long lastClickTime;

        @Override
        public void onClick(View v) {
            // selectedView starts null even though the first tab is built checked, so the first
            // tap on any tab, that one included, takes the select path. Example: a tap on the
            // selected tab at 5000 ms stores 5000; a tap at 5600 is 600 ms later, under 1000, so
            // it fires onItemReselected and keeps 5000; a tap at 6200 is 1200 ms after that and
            // only stores 6200.
            if (v == selectedView) {
                if (System.currentTimeMillis() - lastClickTime < 1000) {
                    if (itemClickListener != null) {
                        itemClickListener.onItemReselected(selectedView, selectedView.getId());
                    }
                    return;
                }
                lastClickTime = System.currentTimeMillis();
                return;
            }
            selectedView = v;
            lastClickTime = 0;
            // Each child of the row is updated, so only the tapped tab stays selected.
            for (int i = 0; i < itemContainer.getChildCount(); i++) {
                View view = itemContainer.getChildAt(i);
                view.setSelected(selectedView == view);
            }
            if (itemClickListener != null) {
                itemClickListener.onItemSelected(selectedView, selectedView.getId());
            }
        }
    };

    public BottomNavigationBWidget(@NonNull Context context) {
        super(context);
        initView(context);
    }

    public BottomNavigationBWidget(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public BottomNavigationBWidget(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public final IndexBottomItemView createItemView(Context context, String label, @DrawableRes int selectedIconId, @DrawableRes int normalIconId, int id, boolean checked) {
        IndexBottomItemView indexBottomItemView = new IndexBottomItemView(context);
        indexBottomItemView.configure(label, selectedIconId, normalIconId, id, checked);
        // Every tab shares the one listener, which is how the selection state stays in a single
        // place.
        indexBottomItemView.setOnClickListener(tabClickListener);
        return indexBottomItemView;
    }

    public final void initView(Context context) {
        // Registering here lets the bar receive events from construction on, even before it is
        // attached to a window.
        EventBus.getDefault().register(this);
        itemContainer = new LinearLayout(context);
        itemContainer.setBackgroundColor(Color.WHITE);
        addView(itemContainer, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        // getUser() is used without a null check, so a user must be available when the bar is
        // built.
        if (UserManager.getInstance().getUser().isTeacher()) {
            items.add(createItemView(context, " 首页 ", R.drawable.icon_index_home_s_1, R.drawable.icon_index_home_n_1, 1, true));
            items.add(createItemView(context, " 待办 ", R.drawable.icon_index_task_s_1, R.drawable.icon_index_task_n_1, 2, false));
            items.add(createItemView(context, "课堂", R.drawable.icon_index_university_s_1, R.drawable.icon_index_university_n_1, 3, false));
            items.add(createItemView(context, "消息", R.drawable.icon_index_message_s_1, R.drawable.icon_index_message_n_1, 4, false));
            items.add(createItemView(context, " 我的 ", R.drawable.icon_index_center_s_1, R.drawable.icon_index_center_n_1, 5, false));
        } else {
            items.add(createItemView(context, " 首页 ", R.drawable.icon_index_home_s, R.drawable.icon_index_home_n, 1, true));
            items.add(createItemView(context, " 待办 ", R.drawable.icon_index_task_s, R.drawable.icon_index_task_n, 2, false));
            items.add(createItemView(context, "课堂", R.drawable.icon_index_university_s, R.drawable.icon_index_university_n, 3, false));
            items.add(createItemView(context, "消息", R.drawable.icon_index_message_s, R.drawable.icon_index_message_n, 4, false));
            items.add(createItemView(context, " 我的 ", R.drawable.icon_index_center_s, R.drawable.icon_index_center_n, 5, false));
        }

        // Each tab gets MATCH_PARENT width with the same weight of 100, so the row splits its
        // width evenly among the five tabs.
        LinearLayout.LayoutParams layoutParams =
                new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.TOP;
        layoutParams.weight = 100;
        for (View view : items) {
            itemContainer.addView(view, layoutParams);
        }

        // 分割线
        View line = new View(context);
        line.setBackgroundColor(Color.parseColor("#1A000000"));
        // Added after the row, so inside this FrameLayout it draws above the row along the top
        // edge.
        addView(line,
                new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                        (int) DensityUtils.dpToPx(context, 0.5f)));
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Skips registering while initView's registration is still active, since EventBus throws
        // if the same subscriber is registered twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // This pairs with the register call in initView and onAttachedToWindow, so a re-attached
        // view registers again.
        EventBus.getDefault().unregister(this);
    }

    public void setOnItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    private void performItemClick(TextHolder holder) {
        // holder.getId() is read as a list position and must be 0 to 4; callOnClick runs
        // tabClickListener as if the user had tapped that tab.
        items.get(holder.getId()).callOnClick();
    }

    /**
     * index is a list position, as in performItemClick.
     */
    public void setItemRedPoint(int index, int number) {
        items.get(index).setRedPoint(number);
    }

    public void setItemRedNumber(int index, int number) {
        items.get(index).setRedNumber(number);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCallChanged(final TextHolder holder) {
        // MAIN thread mode runs this on the main thread, so the Handler posts the delayed click
        // back to that thread.
        new Handler().postDelayed(() -> performItemClick(holder), 200);
    }

    public interface OnItemClickListener {
        void onItemSelected(View v, int id);

        void onItemReselected(View v, int id);
    }
}
