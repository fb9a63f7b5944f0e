/*
 * Shows a titled, closable vertical list of a collection's videos and reports taps back through
 * CollectionListener. initViews inflates the layout, attaches the adapter and two 16 dp spacing
 * decorations, and wires the close button and item clicks. showCollection then refills the list,
 * passes the current video's content id to the adapter and scrolls to a given index. A close or a
 * selection is forwarded only when a listener is set.
 */
package com.ixrorel.promise.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.VideoCollectionAdapter;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ixrorel.basic.recycler.LinearLayoutManager;
import com.ixrorel.promise.R;
import com.ixrorel.promise.beans.university.UniversityFeedVideoBean;
import com.ixrorel.promise.library.view.ImageButton;

import app.recycler.EdgeSpacingDecoration;
import app.recycler.StartSpacingDecoration;

import app.dimen.DensityUtils;

import java.util.List;

public class NewVideoCollectionWidgets extends ConstraintLayout {
    public TextView titleView;
    public ImageButton closeButton;
    public RecyclerView recyclerView;
    public VideoCollectionAdapter adapter;
    public CollectionListener listener;

    /**
     * Recorded by showCollection before its null checks, so it changes even when the list is left
     * untouched.
     */
    public int currentPosition;

    public UniversityFeedVideoBean currentBean;

    public NewVideoCollectionWidgets(@NonNull Context context) {
        // Delegates to the two-argument constructor, which is where initViews runs.
        this(context, null);
    }

    private void onCloseClicked(View view) {
        if (listener != null) {
            listener.onClose();
        }
    }

    /**
     * Forwards the adapter item at the index given by the callback's third argument. A null item
     * or a missing listener turns the tap into a no-op.
     */
    private void onItemClicked(int position, View view, int type) {
        UniversityFeedVideoBean videoBean = adapter.getItem(type);
        if (videoBean != null) {
            if (listener != null) {
                listener.onVideoSelected(videoBean);
            }
        }
    }

    public final void initViews(Context context) {
        LayoutInflater.from(context).inflate(R.layout.widget_new_video_collection, this);
        titleView = findViewById(R.id.tv_title);
        closeButton = findViewById(R.id.ivb_widget_close);
        recyclerView = findViewById(R.id.recycler_view);
        adapter = new VideoCollectionAdapter();
        recyclerView.setAdapter(adapter);
        // Uses a vertical, non-reversed layout. Both decorations below use 16 dp.
        recyclerView.setLayoutManager(new LinearLayoutManager(context, RecyclerView.VERTICAL, false));
        recyclerView.addItemDecoration(new StartSpacingDecoration(RecyclerView.VERTICAL, DensityUtils.dpToPxInt(context, 16)));
        recyclerView.addItemDecoration(new EdgeSpacingDecoration(RecyclerView.VERTICAL, DensityUtils.dpToPxInt(context, 16), DensityUtils.dpToPxInt(context, 16)));
        closeButton.setOnClickListener(this::onCloseClicked);
        adapter.setOnItemClickListener(recyclerView, this::onItemClicked);
    }

    /**
     * Replaces the whole list: it clears, adds every item of dataList and calls
     * notifyDataSetChanged before setKeyword and the scroll. currentVideo must be non-null
     * whenever dataList is, because its content id is read. A null adapter or list returns after
     * only the two fields are stored.
     */
    public void showCollection(UniversityFeedVideoBean currentVideo, List<UniversityFeedVideoBean> dataList, int position) {
        currentBean = currentVideo;
        currentPosition = position;
        if (adapter == null || dataList == null) {
            return;
        }
        adapter.clearItems();
        adapter.addAllItems(dataList);
        adapter.notifyDataSetChanged();
        adapter.setKeyword(currentVideo.getContentId());
        recyclerView.scrollToPosition(position);
    }

    public NewVideoCollectionWidgets(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public void setListener(CollectionListener listener) {
        this.listener = listener;
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public interface CollectionListener {
        void onClose();

        void onVideoSelected(UniversityFeedVideoBean bean);
    }
}
