/*
 * Binds each VideoOldBean to a VideoItemView built in code without inflation; the holder keeps no
 * fields because the item view itself receives the bean.
 */
package app.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.ixrorel.promise.beans.VideoOldBean;
import app.recycler.LoadMoreAdapter;
import com.ixrorel.promise.view.VideoItemView;

import androidx.annotation.NonNull;

import java.util.List;

public class VideoAdapter extends LoadMoreAdapter<VideoOldBean, VideoAdapter.VideoHolder> {

    @Override
    public RecyclerView.ViewHolder createItemHolder(ViewGroup parent, int viewType) {
        View view = new VideoItemView(parent.getContext());
        // MATCH_PARENT in both directions makes every item as large as the RecyclerView.
        view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return new VideoHolder(view);
    }

    @Override
    public void bindItem(@NonNull VideoHolder holder, int holderPosition, int dataPosition, @NonNull List<Object> payloads) {
        VideoOldBean item = getItem(dataPosition);
        // A null item leaves the view holding whatever bean it was last given.
        if (item != null && holder.itemView instanceof VideoItemView) {
            ((VideoItemView) holder.itemView).setVideoBean(item);
        }
    }

    public class VideoHolder extends RecyclerView.ViewHolder {
        public VideoHolder(@NonNull View itemView) {
            super(itemView);
        }
    }
}
