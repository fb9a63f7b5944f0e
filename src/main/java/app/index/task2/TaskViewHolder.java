/*
 * Base holder for the task cards. The adapter injects a click listener after creating a holder,
 * and subclasses forward taps through notifyItemClick with their own id. Each subclass fills its
 * views in bind.
 */
package app.index.task2;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import android.view.View;

import app.listener.ItemChildClickListener;

import com.ixrorel.promise.beans.task.TaskBean;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public abstract class TaskViewHolder extends RecyclerView.ViewHolder {

    /**
     * Set by the adapter after construction; while it is null, clicks are dropped.
     */
    public ItemChildClickListener listener;

    public TaskViewHolder(@NonNull View itemView) {
        super(itemView);
    }

    public void setListener(ItemChildClickListener listener) {
        this.listener = listener;
    }

    public void notifyItemClick(int viewId, RecyclerView.ViewHolder viewHolder, View view) {
        if (listener != null)
            listener.onItemChildClick(viewId, viewHolder, view);
    }

    /**
     * Called on every (re)bind, so implementations must reset any view a previous task may have
     * changed.
     */
    public abstract void bind(@NonNull TaskBean task, @Nullable String extra, Fragment fragment);
}
