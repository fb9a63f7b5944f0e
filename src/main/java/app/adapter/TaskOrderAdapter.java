/*
 * Shows tasks in a list for reordering, each row with a background, cover, title and formatted
 * description. bindItem fills the row and, on every bind, attaches a touch listener to the delete
 * button that passes the current holder to the TaskOrderListener on press down.
 */
package app.adapter;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixrorel.promise.R;
import com.ixrorel.promise.beans.task.DefaultTaskBean;
import app.recycler.LoadMoreAdapter;
import com.facebook.drawee.view.SimpleDraweeView;

import app.util.TaskTextFormatter;

import java.util.List;

public class TaskOrderAdapter extends LoadMoreAdapter<DefaultTaskBean, TaskOrderAdapter.TaskOrderViewHolder> {

    @Override
    public RecyclerView.ViewHolder createItemHolder(ViewGroup v, int viewType) {
        return new TaskOrderViewHolder(app.view.ViewInflater.inflate(v, R.layout.item_task_order, v, false));
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void bindItem(@androidx.annotation.NonNull TaskOrderViewHolder holder, int viewType, int position, @androidx.annotation.NonNull List<Object> payloads) {
        final DefaultTaskBean item = getItem(position);
        if (item == null) {
            return;
        }
        // The background is set only on full binds, and the colour value must be parseable by
        // Color.parseColor.
        if (payloads.isEmpty() && item.getColorSetting() != null) {
            final com.facebook.drawee.generic.GenericDraweeHierarchy hierarchy = holder.getBackground().getHierarchy();
            hierarchy.setPlaceholderImage(new ColorDrawable(Color.parseColor(item.getColorSetting().getColorValue())));
            holder.background.setHierarchy(hierarchy);
            holder.background.setImageURI(item.getColorSetting().getImg());
        }
        if (item.getCovers() != null) {
            // When covers is null, the cover is cleared.
            holder.cover.setImageURI(item.getCovers().getUrl());
        } else {
            // The String cast picks the setImageURI overload that takes a string.
            holder.cover.setImageURI((String) null);
        }
        holder.getTitle().setText(item.getName());
        holder.getDescription().setText(TaskTextFormatter.format(item));

        // The listener is replaced on each bind and captures this bind's holder; the button is
        // looked up by id each time because the holder keeps no field for it. Returning false
        // leaves the touch unconsumed, and setListener must be called before the first press.
        holder.itemView.findViewById(R.id.btn_delete).setOnTouchListener((v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                listener.onClick(holder);
            }
            return false;
        });

    }


    /**
     * Holder with no click wiring of its own; input goes through the listener set in bindItem.
     */
    public class TaskOrderViewHolder extends RecyclerView.ViewHolder {

        private SimpleDraweeView background;
        private SimpleDraweeView cover;
        private TextView title;
        private TextView description;


        public TaskOrderViewHolder(@androidx.annotation.NonNull View itemView) {
            super(itemView);
            background = itemView.findViewById(R.id.iv_background);
            cover = itemView.findViewById(R.id.iv_cover);
            title = itemView.findViewById(R.id.tv_title);
            description = itemView.findViewById(R.id.tv_description);
        }

        public SimpleDraweeView getBackground() {
            return background;
        }

        public SimpleDraweeView getCover() {
            return cover;
        }

        public TextView getTitle() {
            return title;
        }

        public TextView getDescription() {
            return description;
        }
    }

    /**
     * Receives the holder whose delete button was pressed.
     */
    public interface TaskOrderListener {
        void onClick(RecyclerView.ViewHolder holder);
    }

    /**
     * Shared by every row's touch listener.
     */
    private TaskOrderListener listener;

    public void setListener(TaskOrderListener listener) {
        this.listener = listener;
    }
}
