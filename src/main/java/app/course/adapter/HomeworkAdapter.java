/*
 * Shows a homework list where each row carries the homework's name, summary and display name, a
 * cover chosen by resource type, and a badge for its correction status. HomeworkViewHolder finds
 * the row views once and sends every row click to onItemClick with code 0, and bindItem fills the
 * views from the HomeworkBean at the position. formatDueDate separately formats one item's
 * creation time as month and day.
 */
package app.course.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ixrorel.promise.R;
import com.ixrorel.promise.beans.course.HomeworkBean;
import app.recycler.LoadMoreAdapter;
import com.facebook.drawee.view.SimpleDraweeView;

import app.view.ViewInflater;

import app.dimen.TimeUtils;

import java.util.List;

public class HomeworkAdapter extends LoadMoreAdapter<HomeworkBean, HomeworkAdapter.HomeworkViewHolder> {

    public class HomeworkViewHolder extends RecyclerView.ViewHolder {

        private TextView title;
        private TextView rule;
        private TextView name;
        private SimpleDraweeView cover;
        private ImageView status;

        public HomeworkViewHolder(@NonNull View itemView) {
            super(itemView);
            cover = itemView.findViewById(R.id.iv_cover);
            title = itemView.findViewById(R.id.tv_title);
            rule = itemView.findViewById(R.id.tv_rule);
            name = itemView.findViewById(R.id.tv_name);
            status = itemView.findViewById(R.id.iv_status);
            // The whole row is the click target; the listener receives code 0, this holder and the
            // row view.
            itemView.setOnClickListener(v -> onItemClick(0, HomeworkViewHolder.this, itemView));
        }

    }


    @Override
    public RecyclerView.ViewHolder createItemHolder(ViewGroup parent, int viewType) {
        return new HomeworkViewHolder(ViewInflater.inflate(parent, R.layout.item_homework, parent, false));
    }

    /**
     * Returns null when the adapter holds no items; otherwise it formats the create time of the
     * item at index with the pattern M月d日, which gives month and day without leading zeros.
     */
    public String formatDueDate(int index) {
        if (getItems() == null || getItems().isEmpty()) {
            return null;
        }
        return TimeUtils.formatDateWithPattern(getItem(index).getCreateTime(), "M月d日");
    }

    @Override
    public void bindItem(@NonNull HomeworkViewHolder holder, int type, int position, @NonNull List<Object> payloads) {
        HomeworkBean homework = getItem(position);
        if (homework == null) {
            return;
        }
        // 标题
        holder.title.setText(homework.getName());
        // 规则
        holder.rule.setText(homework.getSummary());
        // 孩子昵称
        holder.name.setText(homework.getDisplayName());
        // Clears the cover first, so a recycled row does not keep the previous homework's image
        // when the branches below set nothing.
        holder.cover.setImageURI((String) null);
        // Type 2 takes the first image's cover URL and type 3 the first video's cover; any other
        // type keeps the cleared image and only makes the view visible.
        switch (homework.getResourceType()) {
            case 2:
                if (homework.getImgs() != null) {
                    holder.cover.setImageURI(homework.getImgs().get(0).getCover().getUrl());
                }
                break;
            case 3:
                if (homework.getVideos() != null) {
                    holder.cover.setImageURI(homework.getVideos().get(0).getVideoCover());
                }
                break;
            default:
                holder.cover.setVisibility(View.VISIBLE);
                break;
        }
        // Correction statuses 0 to 3 each pick their own badge drawable; any other value hides the
        // badge with INVISIBLE, so it still keeps its space in the row.
        switch (homework.getCorrectStatus()) {
            case 0:
                holder.status.setImageResource(R.drawable.iv_homwork_status_0);
                holder.status.setVisibility(View.VISIBLE);
                break;
            case 1:
                holder.status.setImageResource(R.drawable.iv_homwork_status_1);
                holder.status.setVisibility(View.VISIBLE);
                break;
            case 2:
                holder.status.setImageResource(R.drawable.iv_homwork_status_2);
                holder.status.setVisibility(View.VISIBLE);
                break;
            case 3:
                holder.status.setImageResource(R.drawable.iv_homwork_status_3);
                holder.status.setVisibility(View.VISIBLE);
                break;
            default:
                // 默认无
                holder.status.setVisibility(View.INVISIBLE);
                break;
        }

    }

}
