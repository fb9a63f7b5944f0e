/*
 * A collapsible card that shows how many of a task card's daily tasks are finished and lists those
 * tasks in a vertical RecyclerView. `setTaskCard` fills the header count and the list, and binds
 * clicks back to the matching DailyTaskBean for the OnTaskClickListener. The header toggle shows
 * or hides the list and swaps its label and arrow icon.
 */
package com.ixrorel.promise.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixrorel.promise.R;
import com.ixrorel.promise.beans.DailyTaskBean;
import com.ixrorel.promise.beans.TaskCardBean;

import app.adapter.TaskCardAdapter;

import java.util.Locale;

public class TaskCardWidget extends LinearLayout {

    public OnTaskClickListener listener;
    public TextView currentCountTv, expandTv;
    public RecyclerView taskListView;
    public TaskCardAdapter adapter;

    public TaskCardWidget(Context context) {
        super(context);
        initView(context);
    }

    public TaskCardWidget(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public TaskCardWidget(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * Inflates the layout into this view and wires the toggle. The adapter is not created until
     * `setTaskCard` is first called.
     */
    public final void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.widget_task_cart_layout, this, true);
        currentCountTv = findViewById(R.id.task_card_current_tv);
        expandTv = findViewById(R.id.task_card_all_tv);
        taskListView = findViewById(R.id.task_card_list_view);
        taskListView.setLayoutManager(new LinearLayoutManager(context));
        taskListView.setNestedScrollingEnabled(false);
        expandTv.setOnClickListener(this::toggleExpand);
    }

    private void toggleExpand(View view) {
        // Switches between the collapsed state ("展开", down arrow, list gone) and the expanded
        // state ("收起", up arrow, list visible).
        if (taskListView.getVisibility() == VISIBLE) {
            taskListView.setVisibility(GONE);
            expandTv.setText("展开");
            expandTv.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.down_index_icon, 0);
        } else {
            taskListView.setVisibility(VISIBLE);
            expandTv.setText("收起");
            expandTv.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.top_index_icon, 0);
        }
    }

    /**
     * 设置当前任务卡数据
     */
    public void setTaskCard(TaskCardBean taskCardBean) {
        // Shows finished over total; for example, 2 finished of 5 gives "(2/5)".
        currentCountTv.setText(String.format(Locale.CHINA, "(%d/%d)", taskCardBean.getFinishCount(), taskCardBean.getTotal()));
        // The adapter is created on the first call and reused afterwards, with its items replaced
        // each time.
        if (adapter == null) {
            adapter = new TaskCardAdapter(taskListView.getContext());
            taskListView.setAdapter(adapter);
        }
        adapter.clearItems();
        adapter.addAllItems(taskCardBean.getDailyTasks());
        adapter.notifyDataSetChanged();
        // Re-registered on each call so the click handler captures the latest bean.
        adapter.setOnItemClickListener(taskListView, (type, v, position) -> {
            dispatchTaskClick(taskCardBean, type, v, position);
        });
    }

    private void dispatchTaskClick(TaskCardBean taskCardBean, int type, View v, int position) {
        if (listener != null) {
            // Indexes into the bean's own daily task list, the same list loaded into the adapter,
            // so adapter positions line up with it.
            listener.onTaskClick(type, v, position, taskCardBean.getDailyTasks().get(position));
        }
    }

    public void setOnEventClickListener(OnTaskClickListener listener) {
        this.listener = listener;
    }

    public interface OnTaskClickListener {
        void onTaskClick(int type, View v, int position, DailyTaskBean dailyTaskBean);
    }

}
