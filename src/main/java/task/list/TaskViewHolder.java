/*
 * Base for task row holders: subclasses fill their views in bind and report clicks through
 * dispatchClick to a listener set by the adapter.
 */
package task.list;

import android.app.Activity;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.ixrorel.promise.beans.task.TaskBean;

import androidx.annotation.NonNull;

public abstract class TaskViewHolder extends RecyclerView.ViewHolder {

    public TaskClickListener listener;

    public TaskViewHolder(@NonNull View itemView) {
        super(itemView);
    }

    public void dispatchClick(int position, RecyclerView.ViewHolder holder, View view) {
        // Reading the field once means the null check and the call use the same listener. With no
        // listener set, clicks are dropped.
        TaskClickListener listener = this.listener;
        if (listener != null) {
            listener.onClick(position, holder, view);
        }
    }

    public abstract void bind(@NonNull TaskBean taskBean, Activity activity);

    public void setClickListener(TaskClickListener clickListener) {
        this.listener = clickListener;
    }
}
