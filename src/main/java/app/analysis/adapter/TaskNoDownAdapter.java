/*
 * Binds TaskRecord rows that show only a name and a round icon. bindItem sets the name when the
 * record exists. It then either styles the icon as a bordered circle and loads the cover, or
 * clears the icon's controller. The holder caches both views.
 */
package app.analysis.adapter;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ixrorel.promise.R;
import app.recycler.LoadMoreAdapter;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;

import app.report2.TaskRecord;
import app.view.ViewInflater;

import java.util.List;

public class TaskNoDownAdapter extends LoadMoreAdapter<TaskRecord, TaskNoDownAdapter.TaskNoDownViewHolder> {

    @Override
    public RecyclerView.ViewHolder createItemHolder(ViewGroup parent, int viewType) {
        return new TaskNoDownViewHolder(ViewInflater.inflate(parent,
                R.layout.item_data_analysis_task_no_dwon,
                parent,
                false));
    }

    @Override
    public void bindItem(@NonNull TaskNoDownViewHolder taskNoDownViewHolder, int parentPosition, int position, @NonNull List<Object> payload) {
        TaskRecord taskRecord = getItem(position);
        // A null record leaves the name text from the holder's previous binding in place.
        if (taskRecord != null) {
            taskNoDownViewHolder.getTvName().setText(taskRecord.getName());
        }
        // A record with no cover has the recycled holder's previous icon cleared.
        if (taskRecord != null && taskRecord.getCover() != null) {
            // A fresh RoundingParams is built on every bind; it makes the image a circle with a
            // border of width 2 in the given color before the cover is loaded.
            RoundingParams roundingParams = new RoundingParams();
            roundingParams.setRoundAsCircle(true);
            roundingParams.setBorder(Color.parseColor("#FF912A"), 2);
            taskNoDownViewHolder.getIvIcon().getHierarchy().setRoundingParams(roundingParams);
            taskNoDownViewHolder.getIvIcon().setImageURI(taskRecord.getCover());
        } else {
            // Dropping the controller detaches the earlier image request so no stale picture
            // remains; a null record also lands here.
            taskNoDownViewHolder.getIvIcon().setController(null);
        }
    }

    public static class TaskNoDownViewHolder extends RecyclerView.ViewHolder {

        private final SimpleDraweeView ivIcon;
        private final TextView tvName;
        public TaskNoDownViewHolder(@NonNull View itemView) {
            super(itemView);
            ivIcon=itemView.findViewById(R.id.iv_icon);
            tvName=itemView.findViewById(R.id.tv_name);
        }

        public SimpleDraweeView getIvIcon() {
            return ivIcon;
        }

        public TextView getTvName() {
            return tvName;
        }
    }
}
