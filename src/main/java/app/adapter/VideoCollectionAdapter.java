/*
 * Lists video feed items in ItemNewVideoCollectionHWidget cards that are built in code rather than
 * inflated. Each bean is passed, together with the current keyword, to the widget's bindVideo.
 * Tapping a card reports code 0 with the card view to the base adapter.
 */
package app.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.ixrorel.promise.beans.university.UniversityFeedVideoBean;
import app.recycler.LoadMoreAdapter;
import com.ixrorel.promise.widgets.ItemNewVideoCollectionHWidget;

import androidx.annotation.NonNull;

import java.util.List;

public class VideoCollectionAdapter extends LoadMoreAdapter<UniversityFeedVideoBean, VideoCollectionAdapter.VideoCollectionViewHolder> {

    /**
     * Read on every bind, so after setKeyword, rows bound earlier keep the old keyword until they
     * are rebound.
     */
    public String keyword;

    @Override
    public RecyclerView.ViewHolder createItemHolder(ViewGroup viewGroup, int i) {
        ItemNewVideoCollectionHWidget widget = new ItemNewVideoCollectionHWidget(viewGroup.getContext());
        // A view created in code has no layout params, so RecyclerView.LayoutParams are set here:
        // full width, with the card's own height.
        widget.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
        return new VideoCollectionViewHolder(widget);
    }

    @Override
    public void bindItem(@NonNull VideoCollectionViewHolder viewHolder, int itemViewType, int position, @NonNull List<Object> resume) {
        UniversityFeedVideoBean bean = getItem(position);
        ((ItemNewVideoCollectionHWidget) viewHolder.itemView).bindVideo(bean, keyword);
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public class VideoCollectionViewHolder extends RecyclerView.ViewHolder {

        public VideoCollectionViewHolder(@NonNull View itemView) {
            super(itemView);
            // The lambda passes the card itself to onCardClick, along with the clicked view, and
            // onItemClick receives the card.
            itemView.setOnClickListener(v -> onCardClick(itemView, v));
        }

        private void onCardClick(View view, View v) {
            onItemClick(0, VideoCollectionViewHolder.this, view);
        }
    }
}
