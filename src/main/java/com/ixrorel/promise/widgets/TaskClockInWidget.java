/*
 * A horizontal strip of hobby tasks to clock in on, with a "view all" action button shown when
 * there is more than one task. `setPunchCardTask` loads the list, and
 * `onTaskResult`/`updateTaskAt` apply a task returned from another screen. An EventBus
 * subscription, active only while attached, lets events click either the action button or the
 * first task.
 */
package com.ixrorel.promise.widgets;

import android.content.Context;
import android.content.Intent;
import android.os.Parcel;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.recyclerview.widget.RecyclerView;

import com.ixrorel.basic.recycler.LinearLayoutManager;
import com.ixrorel.promise.R;
import com.ixrorel.promise.beans.hobby.HobbyTaskBean;
import com.ixrorel.promise.beans.task.TaskBean;

import app.dimen.DensityUtils;
import ui.ViewUtils;
import app.event.CountHolder;
import app.ranking.HobbyTaskAdapter;
import app.recycler.EdgeSpacingDecoration;
import app.recycler.StartSpacingDecoration;
import user.UserManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class TaskClockInWidget extends ConstraintLayout {

    public TextView taskBtnAction;
    public RecyclerView taskListView;
    public HobbyTaskAdapter adapter;
    public LinearLayoutManager layoutManager;

    public TaskClockInWidget(@NonNull Context context) {
        super(context);
        initView(context);
    }

    public TaskClockInWidget(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public TaskClockInWidget(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * Inflates the layout and adds spacing decorations of 8 dp and 3 dp. The adapter is created
     * here but not attached, and no layout manager is set, until `setPunchCardTask` runs.
     */
    public final void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.widget_task_clock_in_layout, this, true);
        taskBtnAction = findViewById(R.id.task_btn_action);
        taskListView = findViewById(R.id.task_list_view);
        taskListView.addItemDecoration(new EdgeSpacingDecoration(0, DensityUtils.dpToPxInt(context, 8), DensityUtils.dpToPxInt(context, 8)));
        taskListView.addItemDecoration(new StartSpacingDecoration(0, DensityUtils.dpToPxInt(context, 3)));
        taskListView.setNestedScrollingEnabled(false);
        adapter = new HobbyTaskAdapter();
    }


    /**
     * Reads the "position" and "task_bean" extras and ignores results missing either one.
     */
    public void onTaskResult(@NonNull Intent data) {
        int position = data.getIntExtra("position", -1);
        TaskBean task = data.getParcelableExtra("task_bean");
        if (position >= 0 && task != null) {
            updateTaskAt(position, task);
        }
    }

    /**
     * Updates the task at the given adapter position. Nothing happens if the adapter has no item
     * there.
     */
    public final void updateTaskAt(int position, TaskBean newTask) {
        HobbyTaskBean oldTask = this.adapter.getItem(position);
        if (oldTask == null) {
            return;
        }
        HobbyTaskBean viewBean;
        // 从新任务中构造新的HobbyTaskBean
        Parcel parcel = Parcel.obtain();
        // Converts the TaskBean into a HobbyTaskBean by writing it to a Parcel, rewinding to 0 and
        // reading it back, so both types must share the same parcel layout. The parcel is recycled
        // even if reading fails.
        try {
            newTask.writeToParcel(parcel, 0);
            parcel.setDataPosition(0);
            viewBean = HobbyTaskBean.CREATOR.createFromParcel(parcel);
        } finally {
            parcel.recycle();
        }
        // The old finish list is kept and the current child is put at its front.
        viewBean.setFinishChildren(oldTask.getFinishChildren());
        if (viewBean.getFinishChildren() == null) {
            viewBean.setFinishChildren(new ArrayList<>());
        }
        // Puts the current child at the front of the finished list, creating the list if the old
        // task had none.
        viewBean.getFinishChildren().add(0, UserManager.getInstance().getCurrentChild());
        // A selected task is replaced in place with a change payload. Otherwise the task is moved
        // to the end. For example, with 4 items and position 1, it is removed and appended, then
        // reported as moved from 1 to 3.
        if (this.adapter.getItem(position).isSelected()) {
            this.adapter.setItem(position, viewBean);
            this.adapter.notifyItemChanged(position, true);
        } else {
            this.adapter.removeItem(position);
            this.adapter.addItem(viewBean);
            if (position == 0){
                this.adapter.notifyItemMoved(0, this.adapter.getDataCount() - 1);
            } else {
                this.adapter.notifyItemMoved(position, this.adapter.getDataCount() - 1);
            }

        }

    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registration here and unregistration on detach keep the subscription tied to the window
        // lifetime.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPunchTaskEventBean(CountHolder eventBean) {
        // A count of -1 clicks the "view all" button. Any other count clicks the item at adapter
        // position 0, but only once `setPunchCardTask` has set a layout manager and that item is
        // laid out.
        if (eventBean.getCount() == -1) {
            taskBtnAction.callOnClick();
        } else if (layoutManager != null) {
            View firstView = layoutManager.findViewByPosition(0);
            if (firstView != null) {
                firstView.callOnClick();
            }
        }
    }

    /**
     * 展示要打卡的任务列表
     */
    public void setPunchCardTask(List<HobbyTaskBean> taskBeans) {
        // An empty or null list hides the whole widget.
        if (taskBeans == null || taskBeans.size() == 0) {
            this.setVisibility(GONE);
            return;
        }
        // If the empty-state view is still in the layout, it is removed and the name, button and
        // list are made visible again through a ConstraintSet.
        View messageTv = findViewById(R.id.empty_child);
        if (messageTv != null) {
            removeView(messageTv);
            // 还原布局
            ConstraintSet constraintSet = new ConstraintSet();
            constraintSet.clone(this);
            constraintSet.setVisibility(R.id.tv_name_0, VISIBLE);
            constraintSet.setVisibility(R.id.btn_action, VISIBLE);
            constraintSet.setVisibility(R.id.task_list_view, VISIBLE);
            constraintSet.applyTo(this);
        }
        if (this.getVisibility() != VISIBLE) {
            this.setVisibility(VISIBLE);
        }
        if (taskBeans.size() > 1) {
            // For more than one task, the button shows the total count; for example, 3 tasks gives
            // "查看全部3条".
            taskBtnAction.setText(String.format(Locale.CHINA, "查看全部%d条", taskBeans.size()));
            taskBtnAction.setVisibility(VISIBLE);
        } else {
            taskBtnAction.setVisibility(GONE);
        }
        // Detaches the adapter and layout manager before attaching them again. A new horizontal
        // manager is kept in `layoutManager` for the event handler.
        taskListView.setAdapter(null);
        taskListView.setLayoutManager(null);
        taskListView.setAdapter(adapter);
        taskListView.setLayoutManager(layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        adapter.clearItems();
        adapter.addAllItems(taskBeans);
        adapter.notifyDataSetChanged();
        ViewUtils.setEdgeAlpha(taskListView, 0.7F);
    }

    public TextView getTaskBtnAction() {
        return taskBtnAction;
    }

    public RecyclerView getTaskListView() {
        return taskListView;
    }

    public HobbyTaskAdapter getmAdapter() {
        return adapter;
    }
}
