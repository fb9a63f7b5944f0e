/*
 * Lists tasks for syncing, with one layout for every row. Each bind draws the task's colored
 * background and its cover through Fresco, sets the name, and shows a tip only for tasks marked
 * local-only.
 */
package app.ranking;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.view.ViewInflater;

import com.facebook.drawee.generic.GenericDraweeHierarchy;

import com.ixrorel.promise.R;
import com.ixrorel.promise.beans.task.TaskSyncBean;
import app.recycler.LoadMoreAdapter;
import com.facebook.drawee.view.SimpleDraweeView;

import androidx.annotation.NonNull;

import java.util.List;

public class SyncTaskAdapter extends LoadMoreAdapter<TaskSyncBean, SyncTaskAdapter.SyncTaskViewHolder> {
    @Override
    public RecyclerView.ViewHolder createItemHolder(ViewGroup parent, int viewType) {
        // Every row uses the same layout, so viewType is ignored.
        View view = ViewInflater.inflate(parent, R.layout.item_sync_task, parent, false);
        return new SyncTaskViewHolder(view);
    }

    @Override
    public void bindItem(@NonNull SyncTaskViewHolder holder, int count, int realPosition, @NonNull List<Object> payloads) {
        TaskSyncBean item = getItem(realPosition);
        // A null item leaves the holder showing whatever it showed before.
        if (item == null) {
            return;
        }
        if (item.getColorSetting() != null) {
            GenericDraweeHierarchy hierarchy = holder.backgroundImage.getHierarchy();
            // An unparsable or null color string is swallowed, and the background image still
            // loads over the old placeholder.
            try {
                hierarchy.setPlaceholderImage(
                        new ColorDrawable(Color.parseColor(
                                item.getColorSetting().getColorValue())));
            } catch (Exception e) {
                // ignore
            }
            holder.backgroundImage.setHierarchy(hierarchy);
            holder.backgroundImage.setImageURI(item.getColorSetting().getImg());
        }
        if (item.getCovers() != null) {
            // Unlike the hobby rows, the cover loads through Fresco, with no circle crop or
            // placeholder set here.
            holder.coverImage.setImageURI(item.getCovers().getUrl());
        }
        holder.titleView.setText(item.getName());
        // INVISIBLE keeps the tip's space, so rows line up whether or not the tip shows.
        holder.tipsView.setVisibility(item.isLocalOnly() ? View.VISIBLE : View.INVISIBLE);
    }

    public static class SyncTaskViewHolder extends RecyclerView.ViewHolder {

        public SimpleDraweeView backgroundImage;
        public SimpleDraweeView coverImage;
        public TextView titleView;
        public View tipsView;

        public SyncTaskViewHolder(@NonNull View contentView) {
            super(contentView);
            backgroundImage = contentView.findViewById(R.id.iv_background);
            coverImage = contentView.findViewById(R.id.iv_cover);
            titleView = contentView.findViewById(R.id.tv_title);
            tipsView = contentView.findViewById(R.id.tv_tips);
        }
    }
}
