/*
 * Header view that inflates one layout and exposes its leaderboard, task card, clock-in task list,
 * perfect-works checkbox, child selector row and empty placeholder as public fields and getters.
 * The caller passes the child list through setChildren and registers one OnEventListener. The
 * widget keeps its own copy of the children plus selectedIndex, which the child selector updates
 * through onChildChanged. Clicks on clock-in list items and on the task button become listener
 * calls that carry the selected child, or null when the index falls outside the list.
 */
package com.ixrorel.promise.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import app.dimen.CollectionUtils;
import app.dimen.DensityUtils;
import app.recycler.EdgeSpacingDecoration;
import app.recycler.OnItemClickListener;
import app.recycler.StartSpacingDecoration;

import com.ixrorel.promise.R;
import com.ixrorel.promise.beans.hobby.HobbyChildBean;
import com.ixrorel.promise.beans.task.TaskBean;
import com.ixrorel.promise.library.bean.ChildBean;

import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

public class ThemeActivityHeaderWidget extends FrameLayout {

    // 排行榜
    public LeaderBoardWidget leaderBoardWidget;
    // 任务卡
    public TaskCardWidget taskCardWidget;
    // 任务打卡
    public TaskClockInWidget clockInWidget;
    // 是否只看完美作品
    public CheckBox perfectWorksCb;
    public LinearLayout childSelectLl;
    // 孩子选择器
    public ChildChoiceWidget childChoiceWidget;
    // 空数据占位
    public EmptyContentWidget emptyContentWidget;

    /**
     * Index into children of the selected child. It starts at 0, setChildren clamps it to at least
     * 0, and onChildChanged changes it only when the new position is valid.
     */
    public int selectedIndex;
    /**
     * The widget's own copy of the children. The list object never changes; setChildren only
     * replaces its contents, and this same list is handed to the selector.
     */
    public final List<HobbyChildBean> children = new ArrayList<>();

    public ThemeActivityHeaderWidget(Context context) {
        super(context);
        initView(context);
    }

    public ThemeActivityHeaderWidget(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public ThemeActivityHeaderWidget(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }


    /**
     * Called from every constructor. Every field that the listeners and setChildren use is looked
     * up here, so this must run before anything else.
     */
    public final void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.widget_theme_activity_header_layout, this, true);

        // 排行榜
        leaderBoardWidget = findViewById(R.id.leader_board_widget);
        taskCardWidget = findViewById(R.id.task_card_widget);
        clockInWidget = findViewById(R.id.task_clock_in_widget);
        perfectWorksCb = findViewById(R.id.only_check_perfect_works_cb);
        childSelectLl = findViewById(R.id.widget_task_child_choice_ll);
        childChoiceWidget = findViewById(R.id.widget_task_child_choice);
        emptyContentWidget = findViewById(R.id.empty_widget);
        // Spacing decorations for the child selector items, with the dp values converted to pixels
        // for the screen density.
        childChoiceWidget.addDecoration(new EdgeSpacingDecoration(0, DensityUtils.dpToPxInt(context, 12), DensityUtils.dpToPxInt(context, 12)));
        childChoiceWidget.addDecoration(new StartSpacingDecoration(0, DensityUtils.dpToPxInt(context, 10)));

        clockInWidget.getmAdapter().setOnItemClickListener(clockInWidget.getTaskListView(), new OnItemClickListener() {
            @Override
            public void onItemClick(int viewType, View view, int position) {
                // The selected child is looked up on each click rather than cached, so a later
                // setChildren call or selection change is picked up. It stays null when the list
                // is empty or the index is out of range.
                HobbyChildBean hobbyChildBean = null;
                if (selectedIndex >= 0 && selectedIndex < children.size()) {
                    hobbyChildBean = children.get(selectedIndex);
                }
                // Routes by item view type. Type 0 is a punch-card click and type 1 is a task item
                // click. Type 2 sends the punch-card member view to onPunchCardClick and any other
                // view to onTaskItemClick. Other types do nothing.
                switch (viewType) {
                    case 0:
                        eventListener.onPunchCardClick(position, clockInWidget.getmAdapter().getItem(position), hobbyChildBean);
                        break;
                    case 1:
                        eventListener.onTaskItemClick(position, view, clockInWidget.getmAdapter().getItem(position), hobbyChildBean);
                        break;
                    case 2:
                        if (view.getId() == R.id.widget_punch_card_member) {
                            eventListener.onPunchCardClick(position, clockInWidget.getmAdapter().getItem(position), hobbyChildBean);
                        } else {
                            eventListener.onTaskItemClick(position, view, clockInWidget.getmAdapter().getItem(position), hobbyChildBean);
                        }
                        break;
                }
            }
        });
        clockInWidget.getTaskBtnAction().setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Nothing happens when no listener has been set.
                if (eventListener == null) {
                    return;
                }
                // Passes the selected child, or null when there are no children or the index no
                // longer fits the list.
                if (selectedIndex >= 0 && selectedIndex < children.size()) {
                    eventListener.onTaskButtonClick(children.get(selectedIndex));
                } else {
                    eventListener.onTaskButtonClick(null);
                }
            }
        });
    }

    /**
     * Invoked by the child selector. An invalid position leaves selectedIndex unchanged, but the
     * listener is still told about childBean, cast to HobbyChildBean.
     */
    private void onChildChanged(int position, ChildBean childBean) {
        if (CollectionUtils.isValidIndex(position, children)) {
            selectedIndex = position;
        }
        if (eventListener != null) {
            eventListener.onChildSelected((HobbyChildBean) childBean);
        }
    }

    /**
     * Replaces the children and tries to keep the same child selected. Example: old list [A, B, C]
     * with selectedIndex 2; a new list [C, D] gives indexOf(C) = 0, so C stays selected at 0. A
     * new list [A, B] gives -1, which Math.max turns into 0. A null list empties the children and
     * also selects 0.
     */
    public void setChildren(List<HobbyChildBean> children) {
        int childIndex = -1;
        // This lookup must happen before this.children is cleared below. Matching uses
        // List.indexOf, so equals on HobbyChildBean decides whether two entries are the same
        // child.
        if (CollectionUtils.isValidIndex(selectedIndex, this.children) && children != null) {
            childIndex = children.indexOf(this.children.get(selectedIndex));
        }
        selectedIndex = Math.max(childIndex, 0);
        this.children.clear();
        if (children != null) {
            this.children.addAll(children);
        }
        childChoiceWidget.setChildren(this.children);
        childChoiceWidget.selectChild(selectedIndex, false);
        // The selector row is hidden when there is at most one child, since there is nothing to
        // choose between.
        if (CollectionUtils.sizeOf(children) <= 1) {
            childSelectLl.setVisibility(GONE);
        } else {
            childSelectLl.setVisibility(VISIBLE);
        }
        // The listener is attached last. On the first call, the initial selectChild above
        // therefore runs before this widget's listener is registered.
        childChoiceWidget.setChangedListener(this::onChildChanged);
    }

    /**
     * Set by setOnEventListener. The task button handler and onChildChanged check it for null
     * before use.
     */
    public OnEventListener eventListener;

    public void setOnEventListener(OnEventListener eventListener) {
        this.eventListener = eventListener;
    }

    public interface OnEventListener {
        void onChildSelected(HobbyChildBean child);

        void onTaskButtonClick(HobbyChildBean child);

        void onPunchCardClick(int position, TaskBean taskBean, HobbyChildBean child);

        void onTaskItemClick(int position, View view, TaskBean taskBean, HobbyChildBean child);
    }

    public LeaderBoardWidget getLeaderBoardWidget() {
        return leaderBoardWidget;
    }

    public TaskCardWidget getTaskCardWidget() {
        return taskCardWidget;
    }

    public TaskClockInWidget getClockInWidget() {
        return clockInWidget;
    }

    public CheckBox getPerfectWorksCb() {
        return perfectWorksCb;
    }

    public ChildChoiceWidget getChildChoiceWidget() {
        return childChoiceWidget;
    }

    public EmptyContentWidget getEmptyContentWidget() {
        return emptyContentWidget;
    }

    public LinearLayout getChildSelectLl() {
        return childSelectLl;
    }
}
