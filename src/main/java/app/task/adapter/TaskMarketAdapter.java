/*
 * Shows DefaultTaskBean items as a load-more list of circular covers with names. Only a selection
 * icon inside each item is clickable, and that icon is the view passed on to onItemClick. bindItem
 * redraws the item only on a full bind with no payloads, so partial updates notified with a
 * payload leave the cover and name untouched. The footer shown once nothing more can load carries
 * a 100dp bottom margin.
 */
package app.task.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.ixrorel.promise.R;
import com.ixrorel.promise.beans.task.DefaultTaskBean;
import app.recycler.LoadMoreAdapter;

import java.util.List;

import app.dimen.DensityUtils;

public class TaskMarketAdapter extends LoadMoreAdapter<DefaultTaskBean, TaskMarketAdapter.TaskMarketViewHolder> {

    public class TaskMarketViewHolder extends RecyclerView.ViewHolder {

        public ImageView coverView;

        public TextView nameView;


        public TaskMarketViewHolder(@NonNull View itemView) {
            super(itemView);
            coverView = itemView.findViewById(R.id.iv_cover);
            nameView = itemView.findViewById(R.id.tv_name);
            // Only this child view reports clicks, and it is passed on as the clicked view instead
            // of the whole item.
            itemView.findViewById(R.id.view_icon_selected).setOnClickListener(v -> onClicked(v));
        }

        private void onClicked(View view) {
            // Forwards to the inherited onItemClick with 0 as the first argument, along with this
            // holder and the selection icon.
            onItemClick(0, this, view);
        }
    }

    @Override
    public RecyclerView.ViewHolder createItemHolder(ViewGroup parent, int viewType) {
        return new TaskMarketViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_task_market_selected, parent, false));
    }

    @Override
    public View createNoMoreView(ViewGroup parent) {
        // With a null parent, the attach flag has no effect and the inflated view itself is
        // returned, without layout params from a parent; they are set just below.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_item_more,null,true);
        RecyclerView.LayoutParams layoutParams = new RecyclerView.LayoutParams(-1,-2);
        // 100dp is converted to pixels and used as the footer's bottom margin, full width and
        // content height.
        layoutParams.bottomMargin = DensityUtils.dpToPxInt(parent.getContext(),100);
        view.setLayoutParams(layoutParams);
        return view;
    }

    @Override
    public void bindItem(@NonNull TaskMarketViewHolder holder, int position, int realPosition, @NonNull List<Object> payloads) {

        DefaultTaskBean defaultTaskBean = getItem(realPosition);
        if (defaultTaskBean == null) {
            return;
        }

        // A non-empty payload list marks a partial update, so the cover load and name text are
        // skipped to avoid reloading the image.
        if (payloads.isEmpty()) {
            if (defaultTaskBean.getCovers() != null) {
                // Glide is scoped to the cover view's context rather than to a fragment or
                // activity.
                Glide.with(holder.coverView.getContext())
                        .load(defaultTaskBean.getCovers().getUrl())
                        .placeholder(R.drawable.default_image_circle)
                        .apply(RequestOptions.circleCropTransform())
                        .into(holder.coverView);
            }
            holder.nameView.setText(defaultTaskBean.getName());
        }
    }

    @Override
    public void onViewAttachedToWindow(@NonNull RecyclerView.ViewHolder holder) {
        super.onViewAttachedToWindow(holder);

    }

    @Override
    public void onViewDetachedFromWindow(@NonNull RecyclerView.ViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
    }
}
