/*
 * Binds search results whose nested TaskBean supplies a colored background, a round cover, a title
 * and a use count. The background placeholder color and image both come from the task's color
 * setting. The cover is loaded by Glide with a circle crop, and the use count is formatted by
 * NumberFormatter.formatWanInt. A tap on a card goes to onItemClick with 0 as the first argument.
 */
package app.hobby.adapter;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.ixrorel.promise.R;
import com.ixrorel.promise.beans.task.TaskBean;
import app.recycler.LoadMoreAdapter;
import com.facebook.drawee.view.SimpleDraweeView;

import androidx.annotation.NonNull;

import java.util.List;
import java.util.Locale;

import app.display.NumberFormatter;
import app.view.ViewInflater;
import app.task.SearchTaskBean;

/**
 * 兴趣专区任务列表
 */
public class TaskAdapter extends LoadMoreAdapter<SearchTaskBean, TaskAdapter.TaskViewHolder> {

    @Override
    public RecyclerView.ViewHolder createItemHolder(ViewGroup viewGroup, int viewType) {
        View itemView = ViewInflater.inflate(viewGroup, R.layout.item_index_hobby_task, viewGroup, false);
        return new TaskViewHolder(itemView);
    }

    @Override
    public void bindItem(@NonNull TaskViewHolder holder, int itemType, int index, @NonNull List<Object> list) {
        SearchTaskBean searchTaskBean = getItem(index);
        // Both the result and its nested task are required; otherwise the holder keeps its earlier
        // content.
        if (searchTaskBean == null || searchTaskBean.getTask() == null) {
            return;
        }
        TaskBean taskBean = searchTaskBean.getTask();
        // Without a color setting, the background is left unchanged.
        if (taskBean.getColorSetting() != null) {
            com.facebook.drawee.generic.GenericDraweeHierarchy hierarchy = holder.getBackground().getHierarchy();
            // Color.parseColor accepts forms such as #RRGGBB. A string it rejects throws, the
            // exception is swallowed and the previous placeholder stays, while the image below is
            // still loaded.
            try {
                hierarchy.setPlaceholderImage(new ColorDrawable(Color.parseColor(taskBean.getColorSetting().getColorValue())));
            } catch (Exception ignored) {
            }

            // The edited hierarchy is set back on the view before the image URI is applied.
            holder.getBackground().setHierarchy(hierarchy);
            holder.getBackground().setImageURI(taskBean.getColorSetting().getImg());
        }
        if (taskBean.getCovers() != null) {
            // Glide.with(view) ties the request to that view; R.drawable.default_image_circle
            // shows until the URL loads, and the result is circle-cropped.
            Glide.with(holder.getCover())
                    .load(taskBean.getCovers().getUrl())
                    .placeholder(R.drawable.default_image_circle)
                    .apply(RequestOptions.circleCropTransform())
                    .into(holder.getCover());
        }
        holder.getTitle().setText(taskBean.getName());
        // The use count goes through formatWanInt and fills %s, followed by 人使用.
        holder.getNumber().setText(String.format(Locale.CHINA, "%s人使用", NumberFormatter.formatWanInt(searchTaskBean.getUseCount())));
        holder.getDescription().setText(searchTaskBean.getDescription());
    }

    public class TaskViewHolder extends RecyclerView.ViewHolder {

        public SimpleDraweeView background;
        public ImageView cover;
        public TextView title;
        public TextView number;
        public TextView description;

        public TaskViewHolder(@NonNull View itemView) {
            super(itemView);
            background = itemView.findViewById(R.id.iv_background);
            cover = itemView.findViewById(R.id.iv_cover);
            title = itemView.findViewById(R.id.tv_title);
            number = itemView.findViewById(R.id.tv_number);
            description = itemView.findViewById(R.id.tv_description);
            itemView.setOnClickListener(this::onClick);
        }

        private void onClick(View view) {
            onItemClick(0, this, view);
        }

        SimpleDraweeView getBackground() {
            return background;
        }

        ImageView getCover() {
            return cover;
        }

        TextView getTitle() {
            return title;
        }

        TextView getNumber() {
            return number;
        }

        TextView getDescription() {
            return description;
        }
    }
}
