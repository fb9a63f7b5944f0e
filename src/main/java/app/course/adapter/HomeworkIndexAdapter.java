/*
 * Shows homework as index cards with a cover, name, summary, display name and correction badge.
 * createItemHolder sizes each card from the current data count: a single item spans the parent
 * width, and otherwise each card is 280 dp wide. bindItem picks the cover from videos first, then
 * images, then audio, and sets the badge for correction statuses 1 to 3. Row clicks go to
 * onItemClick with code 0.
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

import app.dimen.CollectionUtils;
import app.dimen.DensityUtils;

import java.util.List;

public class HomeworkIndexAdapter extends LoadMoreAdapter<HomeworkBean, HomeworkIndexAdapter.HomeworkIndexViewHolder> {

    public void setFilterText(String filterText) {
        this.filterText = filterText;
    }

    private boolean selectable;

    private String filterText;

    public class HomeworkIndexViewHolder extends RecyclerView.ViewHolder {

        private SimpleDraweeView cover;
        private TextView title;
        private TextView subtitle;
        private TextView name;
        private ImageView status;

        public HomeworkIndexViewHolder(@NonNull View itemView) {
            super(itemView);
            cover = itemView.findViewById(R.id.iv_cover);
            title = itemView.findViewById(R.id.tv_title);
            subtitle = itemView.findViewById(R.id.tv_subtitle);
            name = itemView.findViewById(R.id.tv_name);
            status = itemView.findViewById(R.id.iv_status);
            // Passes the clicked view v, which is the row itself, together with code 0, to
            // onItemClick.
            itemView.setOnClickListener(v -> onItemClick(0, HomeworkIndexViewHolder.this, v));
        }

    }


    @Override
    public RecyclerView.ViewHolder createItemHolder(ViewGroup parent, int viewType) {
        View view = ViewInflater.inflate(parent, R.layout.item_homework_index, parent, false);
        // The count is read when a holder is created, not when it is bound. With exactly one item
        // the card fills the parent width; otherwise 280 dp is converted to pixels for the
        // parent's context.
        if (getDataCount() == 1) {
            view.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
        } else {
            view.setLayoutParams(new RecyclerView.LayoutParams(DensityUtils.dpToPxInt(parent.getContext(), 280), RecyclerView.LayoutParams.WRAP_CONTENT));
        }
        return new HomeworkIndexViewHolder(view);
    }

    @Override
    public void bindItem(@NonNull HomeworkIndexViewHolder holder, int type, int position, @NonNull List<Object> payloads) {
        HomeworkBean homework = getItem(position);
        if (homework == null) {
            return;
        }
        // Cover priority: a non-empty video list wins over a non-empty image list. Either one uses
        // its first entry's cover URL, or clears the image if that cover is null.
        if (CollectionUtils.sizeOf(homework.getVideos()) > 0) {
            if (homework.getVideos().get(0).getCover() != null) {
                holder.cover.setImageURI(homework.getVideos().get(0).getCover().getUrl());
            } else {
                holder.cover.setImageURI((String) null);
            }
            holder.cover.setVisibility(View.VISIBLE);
        } else if (CollectionUtils.sizeOf(homework.getImgs()) > 0) {
            if (homework.getImgs().get(0).getCover() != null) {
                holder.cover.setImageURI(homework.getImgs().get(0).getCover().getUrl());
            } else {
                holder.cover.setImageURI((String) null);
            }
            holder.cover.setVisibility(View.VISIBLE);
        } else if (homework.getAudios() != null) {
            holder.cover.setImageResource(R.drawable.image_voice_in_upload);
            holder.cover.setVisibility(View.VISIBLE);
        } else {
            holder.cover.setVisibility(View.GONE);
        }
        // 标题
        holder.title.setText(homework.getName());
        // 规则
        holder.subtitle.setText(homework.getSummary());
        // 孩子昵称
        holder.name.setText(homework.getDisplayName());

        // Statuses 1 to 3 pick the v2 badge drawables; 0 and any other value hide the badge but
        // keep its space.
        switch (homework.getCorrectStatus()) {
            case 1:
                holder.status.setImageResource(R.drawable.iv_homwork_status_v2_1);
                holder.status.setVisibility(View.VISIBLE);
                break;
            case 2:
                holder.status.setImageResource(R.drawable.iv_homwork_status_v2_2);
                holder.status.setVisibility(View.VISIBLE);
                break;
            case 3:
                holder.status.setImageResource(R.drawable.iv_homwork_status_v2_3);
                holder.status.setVisibility(View.VISIBLE);
                break;
            default:
                // 默认无
                holder.status.setVisibility(View.INVISIBLE);
                break;
        }
    }

    public void setSelectable(boolean selectable) {
        this.selectable = selectable;
    }

}
