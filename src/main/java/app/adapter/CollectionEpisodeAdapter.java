/*
 * Shows each UniversityFeedVideoBean in an ItemNewVideoCollectionWidget created in code, passing
 * the adapter-wide sourceTag along with the bean on every bind. Each holder gets its click
 * listener once, when it is created, and taps are relayed to onItemClick with 0 and the item view.
 * Rows that are already bound keep the tag they received, so a later setSourceTag affects only the
 * binds that happen after it.
 */
package app.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.ixrorel.promise.beans.university.UniversityFeedVideoBean;
import app.recycler.LoadMoreAdapter;
import com.ixrorel.promise.widgets.ItemNewVideoCollectionWidget;

import java.util.List;

public class CollectionEpisodeAdapter extends LoadMoreAdapter<UniversityFeedVideoBean, CollectionEpisodeAdapter.VideoFeedViewHolder> {

    /**
     * Stays null until setSourceTag is called, and is passed unchanged to every widget bind.
     */
    private String sourceTag;

    @Override
    public RecyclerView.ViewHolder createItemHolder(ViewGroup parent, int viewType) {
        ItemNewVideoCollectionWidget videoCollectionWidget = new ItemNewVideoCollectionWidget(parent.getContext());
        // The widget wraps its content in both directions, so its size comes from the widget
        // itself.
        videoCollectionWidget.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.WRAP_CONTENT, RecyclerView.LayoutParams.WRAP_CONTENT));
        return new VideoFeedViewHolder(videoCollectionWidget);
    }

    /**
     * @param holder          ViewHolder
     * @param widget          item view
     * @param attachContainer View
     */
    private void onItemTapped(VideoFeedViewHolder holder, View widget, View attachContainer) {
        // Forwards the tap with 0 and the tapped item view.
        onItemClick(0, holder, widget);
    }

    @Override
    public void bindItem(@androidx.annotation.NonNull VideoFeedViewHolder holder, int viewType, int position, @androidx.annotation.NonNull List<Object> payloads) {
        ItemNewVideoCollectionWidget widget = (ItemNewVideoCollectionWidget) holder.itemView;
        UniversityFeedVideoBean videoBean = getItem(position);
        widget.bindData(videoBean, sourceTag);
    }

    public class VideoFeedViewHolder extends RecyclerView.ViewHolder {

        public VideoFeedViewHolder(@androidx.annotation.NonNull View itemView) {
            super(itemView);
            // The listener is attached once per holder rather than per bind, so it carries no
            // position. onItemClick receives the holder and can work out which row was tapped.
            itemView.setOnClickListener(v -> {
                onItemTapped(this, itemView, v);
            });
        }
    }

    public void setSourceTag(String sourceTag) {
        this.sourceTag = sourceTag;
    }

}
