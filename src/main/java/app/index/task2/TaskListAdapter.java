/*
 * Feeds task beans to a load-more recycler list and picks one of three card layouts per item. An
 * item with activity data is an active card; otherwise its selected flag picks done or undone.
 * Each holder is inflated with 15dp side margins and wired to the adapter's onItemClick. Binding
 * passes the shared extra string and the fragment to the holder.
 */
package app.index.task2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.ixrorel.promise.R;
import com.ixrorel.promise.beans.task.TaskBean;
import app.recycler.LoadMoreAdapter;

import androidx.annotation.NonNull;

import java.util.List;

import app.dimen.DensityUtils;

/**
 * @descibe 任务列表适配器
 */
public class TaskListAdapter extends LoadMoreAdapter<TaskBean, TaskViewHolder> {

    /**
     * View type codes returned by getItemType and matched in createItemHolder.
     */
    public static final int TYPE_UNDONE = 0x101;
    public static final int TYPE_DONE = 0x102;
    public static final int TYPE_ACTIVE = 0x103;

    /**
     * Passed unchanged to every bind call; setExtra does not trigger a rebind, so rows already on
     * screen keep the old value until they bind again.
     */
    public String extra;

    /**
     * Used by holders as the Glide lifecycle owner for cover loads.
     */
    public Fragment fragment;

    public TaskListAdapter(List<TaskBean> taskBeans, Fragment fragment) {
        setItems(taskBeans);
        this.fragment = fragment;
    }

    @Override
    public RecyclerView.ViewHolder createItemHolder(ViewGroup parent, int viewType) {
        TaskViewHolder taskViewHolder;
        if (viewType == TYPE_UNDONE) {
            taskViewHolder = createUndoneHolder(parent.getContext(), parent);
        } else if (viewType == TYPE_DONE) {
            taskViewHolder = createDoneHolder(parent.getContext(), parent);
        } else {
            // Every type other than the undone and done codes, including TYPE_ACTIVE, gets the
            // active layout.
            taskViewHolder = createActiveHolder(parent.getContext(), parent);
        }
        // Each holder reports its clicks to this adapter's onItemClick.
        taskViewHolder.setListener(this::onItemClick);
        return taskViewHolder;
    }

    public final TaskViewHolder createActiveHolder(Context context, ViewGroup parent) {
        RecyclerView.LayoutParams layoutParams = new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT);
        // Both side margins are 15dp converted to pixels, replacing whatever layout params the
        // inflated root declared.
        layoutParams.leftMargin = layoutParams.rightMargin = DensityUtils.dpToPxInt(context, 15);
        View view = LayoutInflater.from(context).inflate(R.layout.item_index_task_active, parent, false);
        view.setLayoutParams(layoutParams);
        return new TaskActiveHolder(view);
    }

    public final TaskViewHolder createDoneHolder(Context context, ViewGroup parent) {
        RecyclerView.LayoutParams layoutParams = new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT);
        layoutParams.leftMargin = layoutParams.rightMargin = DensityUtils.dpToPxInt(context, 15);
        View view = LayoutInflater.from(context).inflate(R.layout.item_index_task_done, parent, false);
        view.setLayoutParams(layoutParams);
        return new TaskDoneHolder(view);
    }

    public final TaskViewHolder createUndoneHolder(Context context, ViewGroup parent) {
        RecyclerView.LayoutParams layoutParams = new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT);
        layoutParams.leftMargin = layoutParams.rightMargin = DensityUtils.dpToPxInt(context, 15);
        View view = LayoutInflater.from(context).inflate(R.layout.item_index_task_undone, parent, false);
        view.setLayoutParams(layoutParams);
        return new TaskUndoneHolder(view);
    }

    @Override
    public int getItemType(int position) {
        // Activity data wins over the selected flag: a selected task that has an activity still
        // renders as an active card.
        if (getItem(position).getActivity() != null) {
            return TYPE_ACTIVE;
        }
        return getItem(position).isSelected() ? TYPE_DONE : TYPE_UNDONE;
    }

    @Override
    public void bindItem(@NonNull TaskViewHolder holder, int type, int position, @NonNull List<Object> payloads) {
        TaskBean taskBean = getItem(position);
        // A null item is skipped, so the holder keeps whatever it last showed.
        if (taskBean == null) {
            return;
        }
        holder.bind(taskBean, extra, fragment);
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

}
