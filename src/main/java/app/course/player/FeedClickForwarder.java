/*
 * Adapts a UniversityFeedAdapter to OnItemClickListener; the adapter creates one per holder in
 * createItemHolder, and eventType, holder and view pass through unchanged.
 */
package app.course.player;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Relays holder clicks to the adapter's onItemClick; child clicks go nowhere.
 */
public final class FeedClickForwarder implements OnItemClickListener {
    public final UniversityFeedAdapter adapter;

    public FeedClickForwarder(UniversityFeedAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public final void onItemClick(int eventType, RecyclerView.ViewHolder holder, View view) {
        adapter.onItemClick(eventType, holder, view);
    }

    @Override
    public void onItemChildClick(int eventType, RecyclerView.ViewHolder holder, View view) {
    }
}
