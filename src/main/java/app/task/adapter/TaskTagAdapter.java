/*
 * Shows TaskTagBean items as selectable tags in a load-more list, each with a drawee image and a
 * name. bindItem sets the text color and background on every bind from the tag's selected flag, so
 * a recycled holder always reflects its current tag. Clicks on the whole tag go to the inherited
 * onItemClick.
 */
package app.task.adapter;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ixrorel.promise.R;
import com.ixrorel.promise.beans.task.TaskTagBean;
import app.recycler.LoadMoreAdapter;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

public class TaskTagAdapter extends LoadMoreAdapter<TaskTagBean, TaskTagAdapter.TaskTagViewHolder> {

    public class TaskTagViewHolder extends RecyclerView.ViewHolder {

        public SimpleDraweeView avatarView;
        public TextView nameView;

        public TaskTagViewHolder(@NonNull View itemView) {
            super(itemView);
            avatarView = itemView.findViewById(R.id.iv_avatar);
            nameView = itemView.findViewById(R.id.tv_name);

            // The tag's root view is passed on as the clicked view; the lambda's own argument is
            // not forwarded.
            itemView.setOnClickListener(v -> onClicked(itemView, v));
        }

        private void onClicked(View itemView, View view) {
            // Forwards to the inherited onItemClick with 0 as the first argument, along with this
            // holder and the root view.
            onItemClick(0, this, itemView);

        }
    }

    @Override
    public RecyclerView.ViewHolder createItemHolder(ViewGroup parent, int viewType) {
        return new TaskTagViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_task_tag, parent, false));
    }

    @Override
    public void bindItem(@NonNull TaskTagViewHolder holder, int position, int realPosition, @NonNull List<Object> payloads) {
        TaskTagBean taskTagBean = getItem(realPosition);
        if (taskTagBean == null) {
            return;
        }
        holder.avatarView.setImageURI(taskTagBean.getImg());
        holder.nameView.setText(taskTagBean.getName());
        // Selected tags get white text and unselected ones dark text; both branches write a color,
        // so no earlier state carries over.
        holder.nameView.setTextColor(Color.parseColor(taskTagBean.isSelected() ? "#FFFFFF" : "#334054"));
        // The background switches between a filled shape when selected and a stroked shape
        // otherwise, following the same flag as the text color.
        holder.itemView.setBackgroundResource(
                taskTagBean.isSelected() ? R.drawable.shape_color_ffb33c_r19 : R.drawable.shape_stroke_334054_a10_r19);
    }

}
