/*
 * Adapter that shows each task as a done or undone row, chosen from the task's selected flag.
 * getItemType maps the flag to one of two type codes. createItemHolder inflates the matching
 * layout with 15dp side margins and routes the holder's clicks to onItemClick. bindItem passes the
 * task and the stored activity to the holder's bind.
 */
package task.list;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.ixrorel.promise.R;
import com.ixrorel.promise.beans.task.TaskBean;
import app.recycler.LoadMoreAdapter;

import androidx.annotation.NonNull;

import java.util.List;

import app.dimen.DensityUtils;

public class TaskListAdapter extends LoadMoreAdapter<TaskBean, TaskViewHolder> {
    /**
     * Type codes returned by getItemType. createItemHolder tests only TYPE_UNDONE, so any other
     * code builds a done row.
     */
    public static final int TYPE_UNDONE = 257;
    public static final int TYPE_DONE = 258;
    public Activity activity;

    public TaskListAdapter(List<TaskBean> items, Activity activity) {
        setItems(items);
        this.activity = activity;
    }

    @Override
    public RecyclerView.ViewHolder createItemHolder(ViewGroup parent, int type) {
        TaskViewHolder itemViewHolder;
        if (type == TYPE_UNDONE) {
            itemViewHolder = createUndoneViewHolder(parent.getContext(), parent);
        } else {
            itemViewHolder = createDoneViewHolder(parent.getContext(), parent);
        }
        // Both row types send their clicks through this same listener.
        itemViewHolder.setClickListener(this::onItemClick);
        return itemViewHolder;
    }

    public final TaskViewHolder createDoneViewHolder(Context context, ViewGroup parent) {
        ViewGroup.MarginLayoutParams layoutParams = new RecyclerView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        layoutParams.leftMargin = layoutParams.rightMargin = DensityUtils.dpToPxInt(context, 15);
        View itemView = LayoutInflater.from(context)
                .inflate(R.layout.item_all_task_done, parent, false);
        // Applied after inflating with attachToRoot false, these params replace whatever the
        // layout root declared.
        itemView.setLayoutParams(layoutParams);
        return new DoneTaskViewHolder(itemView);
    }

    public final TaskViewHolder createUndoneViewHolder(Context context, ViewGroup parent) {
        ViewGroup.MarginLayoutParams layoutParams = new RecyclerView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        layoutParams.leftMargin = layoutParams.rightMargin = DensityUtils.dpToPxInt(context, 15);
        View itemView = LayoutInflater.from(context)
                .inflate(R.layout.item_all_task_undone, parent, false);
        itemView.setLayoutParams(layoutParams);
        return new UndoneTaskViewHolder(itemView);
    }


    @Override
    public void bindItem(@NonNull TaskViewHolder holder, int type, int position, @NonNull List<Object> payloads) {
        TaskBean taskBean = getItem(position);
        // A missing item skips binding. Payloads are ignored, so every bind sets the whole row.
        if (taskBean == null) {
            return;
        }
        holder.bind(taskBean, activity);
    }

    @Override
    public int getItemType(int position) {
        // For example, a task with isSelected true gives 258 and an item_all_task_done row, while
        // false gives 257 and an undone row.
        return getItem(position).isSelected() ? TYPE_DONE : TYPE_UNDONE;
    }
}
