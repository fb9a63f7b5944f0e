/*
 * Feeds advert images into a banner, with one full-item SimpleDraweeView per page. Each bind loads
 * the advert's image URL and attaches a fresh click listener that holds that position. The
 * listener forwards to the shared onItemClickListener with type 0. Items that are null or have no
 * image are skipped.
 */
package app.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ixrorel.promise.R;
import com.facebook.drawee.view.SimpleDraweeView;

import app.bean.AdvertBean;
import app.listener.ClickListener;
import app.recycler.DataAdapter;
import app.view.ViewInflater;

public class IndexBannerAdapter extends DataAdapter<AdvertBean, IndexBannerAdapter.IndexBannerViewHolder> {

    public static class IndexBannerViewHolder extends RecyclerView.ViewHolder {

        public SimpleDraweeView banner;

        public IndexBannerViewHolder(@NonNull View itemView) {
            super(itemView);
            // The inflated root itself must be a SimpleDraweeView; any other root type fails this
            // cast.
            banner = (SimpleDraweeView) itemView;
        }

        public SimpleDraweeView getBanner() {
            return banner;
        }
    }

    public class IndexBannerClickListener extends ClickListener {

        public int position;

        public IndexBannerClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onViewClick(View v) {
            // If no listener is registered, clicks are ignored.
            if (onItemClickListener != null)
                onItemClickListener.onItemClick(0, v, position);
        }
    }

    @NonNull
    @Override
    public IndexBannerViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int position) {
        View view = ViewInflater.inflate(parent, R.layout.widget_index_banner, parent, false);
        return new IndexBannerViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull IndexBannerViewHolder holder, int position) {
        if (getItem(position) == null || getItem(position).getImg() == null)
            return;
        holder.getBanner().setImageURI(getItem(position).getImg().getUrl());
        // A new listener on each bind keeps the stored position in step with the row's current
        // item.
        holder.banner.setOnClickListener(new IndexBannerClickListener(position));
    }

    @Override
    public int getItemCount() {
        // The count is the data size alone, with no extra rows.
        return getDataCount();
    }
}
