/*
 * Shows default tasks as cards with a circular cover loaded by Glide, a name, a selected look and
 * a disabled overlay, all read from the row bean. A bind with a payload refreshes only the
 * selection and disabled state. A full bind also reloads the cover and the name. The no-more
 * footer gets extra bottom space, and whole-card taps go to the base adapter's onItemClick with
 * type 0.
 */
package app.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.dimen.DensityUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.ixrorel.promise.R;
import com.ixrorel.promise.beans.task.DefaultTaskBean;
import app.recycler.LoadMoreAdapter;

import java.util.List;

import app.view.ViewInflater;
import androidx.annotation.NonNull;

public class TaskMarketAdapter extends LoadMoreAdapter<DefaultTaskBean, TaskMarketAdapter.TaskMarketHolder> {

    /**
     * Glide requests made with this activity follow its lifecycle.
     */
    private Activity activity;

    public TaskMarketAdapter(Activity activity) {
        this.activity = activity;
    }

    @Override
    public RecyclerView.ViewHolder createItemHolder(ViewGroup parent, int viewType) {
        return new TaskMarketHolder(ViewInflater.inflate(parent, R.layout.item_task_market, parent, false));
    }

    @Override
    public View createNoMoreView(ViewGroup parent) {
        View view = ViewInflater.inflate(parent, R.layout.view_item_more, null, true);
        RecyclerView.LayoutParams layoutParams = new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The 100 dp bottom margin leaves space below the footer when the list reaches its end.
        layoutParams.bottomMargin = DensityUtils.dpToPxInt(parent.getContext(), 100);
        view.setLayoutParams(layoutParams);
        return view;
    }

    @Override
    public void bindItem(@NonNull TaskMarketHolder holder, int viewType, int position, @NonNull List<Object> payloads) {
        DefaultTaskBean row = getItem(position);
        if (row == null) {
            return;
        }
        // 刷新除选择状态以外的内容
        if (payloads.isEmpty()) {
            // 封面
            if (row.getCovers() != null) {
                // circleCropTransform crops the loaded image to a circle. The placeholder shows
                // until the image arrives.
                Glide.with(activity)
                        .load(row.getCovers().getUrl())
                        .placeholder(R.drawable.default_image_circle)
                        .apply(RequestOptions.circleCropTransform())
                        .into(holder.coverImage);
            } else {
                // Clearing cancels any load still pending on a recycled view before the default
                // image is set, so a late result cannot replace it.
                Glide.with(activity).clear(holder.coverImage);
                holder.coverImage.setImageResource(R.drawable.default_image_circle);
            }
            // 名称
            holder.nameText.setText(row.getName());
        }
        // Runs on every bind, payload or not, so the background, the selected icon and the
        // disabled layer always match the bean.
        holder.backgroundView.setBackgroundResource(row.isSelected() ?
                R.drawable.shape_color_ffd460_r12 :
                R.drawable.shape_color_ffffff_r12);
        // 选择图标
        holder.selectedIcon.setVisibility(row.isSelected() ? View.VISIBLE : View.INVISIBLE);

        // INVISIBLE, not GONE, keeps the layer's layout space in both states.
        holder.disableLayer.setVisibility(row.isDisabled() ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public void onViewAttachedToWindow(@NonNull RecyclerView.ViewHolder holder) {
        super.onViewAttachedToWindow(holder);
    }

    @Override
    public void onViewDetachedFromWindow(@NonNull RecyclerView.ViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
    }

    public class TaskMarketHolder extends RecyclerView.ViewHolder {

        private View backgroundView;
        private View selectedIcon;
        private ImageView coverImage;
        private TextView nameText;
        private View disableLayer;

        public TaskMarketHolder(@NonNull View itemView) {
            super(itemView);
            backgroundView = itemView.findViewById(R.id.view_background);
            selectedIcon = itemView.findViewById(R.id.view_icon_selected);
            coverImage = itemView.findViewById(R.id.iv_cover);
            nameText = itemView.findViewById(R.id.tv_name);
            disableLayer = itemView.findViewById(R.id.view_disable_layer);
            itemView.setOnClickListener(this::onClick);
        }

        private void onClick(View view) {
            TaskMarketAdapter.this.onItemClick(0, this, view);
        }

        public ImageView getCoverImage() {
            return coverImage;
        }

        public TextView getNameText() {
            return nameText;
        }

        public View getBackgroundView() {
            return backgroundView;
        }

        public View getSelectedIcon() {
            return selectedIcon;
        }

        public View getDisableLayer() {
            return disableLayer;
        }
    }
}
