/*
 * Shows ActiveBean search results as a list of cover images. The LoadMoreAdapter base supplies
 * items through getItem and receives row taps through onItemClick. createItemHolder inflates each
 * row, and bindItem loads the banner URL into its cover.
 */
package app.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.view.ViewInflater;

import com.ixrorel.promise.R;
import com.ixrorel.promise.beans.active.ActiveBean;
import app.recycler.LoadMoreAdapter;
import com.facebook.drawee.view.SimpleDraweeView;

import androidx.annotation.NonNull;

import java.util.List;

public class ActiveSearchAdapter extends LoadMoreAdapter<ActiveBean, ActiveSearchAdapter.ActiveViewHolder> {
    @Override
    public RecyclerView.ViewHolder createItemHolder(ViewGroup viewGroup, int i) {
        return new ActiveViewHolder(ViewInflater.inflate(viewGroup, R.layout.item_search_actvie, viewGroup, false));
    }

    @Override
    public void bindItem(@NonNull ActiveViewHolder viewHolder, int itemViewType, int position, @NonNull List<Object> resume) {

        ActiveBean bean = getItem(position);

        // Rows are recycled, so a missing bean or banner still sets the cover, with an empty URI,
        // rather than leaving the previous item's picture in place.
        if (bean != null && bean.getBanners() != null) {
            viewHolder.cover.setImageURI(bean.getBanners().getUrl());
        } else {
            viewHolder.cover.setImageURI("");
        }
    }

    public class ActiveViewHolder extends RecyclerView.ViewHolder {

        public SimpleDraweeView cover;

        public ActiveViewHolder(@NonNull View itemView) {
            super(itemView);

            cover = itemView.findViewById(R.id.iv_cover);
            // The whole row is the tap target, and a tap reports code 0 with this holder and the
            // row view.
            itemView.setOnClickListener(this::onCoverClick);
        }

        private void onCoverClick(View view) {
            onItemClick(0, ActiveViewHolder.this, view);
        }

    }
}
