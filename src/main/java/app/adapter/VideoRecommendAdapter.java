/*
 * Lists recommended videos in ItemNewVideoRecommendWidget cards that are created in code. Each
 * item is handed to its widget through setVideoBean. The widget is the holder's itemView, so
 * bindItem casts itemView back to the widget type. Tapping a card reports code 0 with the card to
 * the base adapter.
 */
package app.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.ixrorel.promise.beans.university.UniversityFeedVideoBean;
import app.recycler.LoadMoreAdapter;
import com.ixrorel.promise.widgets.ItemNewVideoRecommendWidget;

import androidx.annotation.NonNull;

import java.util.List;

public class VideoRecommendAdapter extends LoadMoreAdapter<UniversityFeedVideoBean, VideoRecommendAdapter.VideoRecommendViewHolder> {

    @Override
    public RecyclerView.ViewHolder createItemHolder(ViewGroup viewGroup, int i) {
        ItemNewVideoRecommendWidget videoRecommendWidget = new ItemNewVideoRecommendWidget(viewGroup.getContext());
        // Full width, with height wrapping content.
        videoRecommendWidget.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
        return new VideoRecommendViewHolder(videoRecommendWidget);
    }

    @Override
    public void bindItem(@NonNull VideoRecommendViewHolder viewHolder, int itemViewType, int position, @NonNull List<Object> resume) {
        ((ItemNewVideoRecommendWidget) viewHolder.itemView).setVideoBean(getItem(position));
    }

    public class VideoRecommendViewHolder extends RecyclerView.ViewHolder {

        public VideoRecommendViewHolder(@NonNull View itemView) {
            super(itemView);
            // The listener is set once per holder. It captures no item or position and passes only
            // the holder and the card view to onItemClick.
            itemView.setOnClickListener(v -> onCardClick(itemView, v));
        }

        private void onCardClick(View view, View v) {
            onItemClick(0, VideoRecommendViewHolder.this, view);
        }
    }
}
