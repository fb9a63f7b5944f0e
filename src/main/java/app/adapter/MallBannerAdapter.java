/*
 * Feeds mall banner items into a banner, one SimpleDraweeView per page showing the item's media
 * URL. Binding skips null items and items whose type is 2, so this bind gives those pages neither
 * an image nor a click listener. Clicks reach the shared onItemClickListener with type 0 and the
 * bound position.
 */
package app.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ixrorel.promise.R;
import com.ixrorel.promise.beans.MallBannerBean;
import com.facebook.drawee.view.SimpleDraweeView;

import app.listener.ClickListener;
import app.recycler.DataAdapter;
import app.view.ViewInflater;

public class MallBannerAdapter extends DataAdapter<MallBannerBean, MallBannerAdapter.BannerViewHolder> {

    public static class BannerViewHolder extends RecyclerView.ViewHolder {

        public SimpleDraweeView banner;

        public BannerViewHolder(@NonNull View itemView) {
            super(itemView);
            // The layout root must be a SimpleDraweeView, since the item view is cast directly.
            banner = (SimpleDraweeView) itemView;
        }

        public SimpleDraweeView getBanner() {
            return banner;
        }
    }

    public class BannerClickListener extends ClickListener {

        public int position;

        public BannerClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onViewClick(View v) {
            if (onItemClickListener != null)
                onItemClickListener.onItemClick(0, v, position);
        }
    }

    @NonNull
    @Override
    public BannerViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int position) {
        View view = ViewInflater.inflate(parent, R.layout.widget_mall_banner, parent, false);
        return new BannerViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull BannerViewHolder holder, int position) {
        if (getItem(position) == null || getItem(position).getType() == 2)
            return;
        holder.getBanner().setImageURI(getItem(position).getMediaUrl());
        // Replaces any earlier listener on the view, so a click reports the position from this
        // bind.
        holder.banner.setOnClickListener(new BannerClickListener(position));
    }

    @Override
    public int getItemCount() {
        return getDataCount();
    }
}
