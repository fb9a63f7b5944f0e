/*
 * Each row is a full-size MixVideoView built in code. It is bound to one shared player, the row's
 * video bean and a local state chosen from autoPlay. Each holder hands the adapter's listener to
 * its view when the holder is created, so setListener must be called before the list creates
 * holders. setPlayer and setAutoPlay take effect at the next bind.
 */
package app.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.ixrorel.promise.beans.university.UniversityFeedVideoBean;
import app.recycler.LoadMoreAdapter;
import com.ixrorel.promise.library.media.OnePlayer;
import com.ixrorel.promise.view.MixVideoView;

import java.util.List;

import androidx.annotation.NonNull;

public class VideoFeedAdapter extends LoadMoreAdapter<UniversityFeedVideoBean, VideoFeedAdapter.VideoFeedHolder> {

    private MixVideoView.MixVideoListener listener;
    private OnePlayer player;
    private boolean autoPlay;

    @Override
    public RecyclerView.ViewHolder createItemHolder(ViewGroup parent, int viewType) {
        // Both dimensions match the parent, so each video fills the list's whole area.
        RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        View view = new MixVideoView(parent.getContext());
        view.setLayoutParams(params);
        return new VideoFeedHolder(view);
    }

    @Override
    public void bindItem(@NonNull VideoFeedHolder holder, int viewType, int position, @NonNull List<Object> payloads) {
        UniversityFeedVideoBean videoBean = getItem(position);
        if (videoBean == null) {
            return;
        }
        if (holder.itemView instanceof MixVideoView) {
            ((MixVideoView) holder.itemView).bindVideo(player, videoBean);
            ((MixVideoView) holder.itemView).setLocalState(autoPlay ? 2 : 1);
            // The bound position is stored on the view as its tag. The local state passed above is
            // 2 when autoPlay is set and 1 otherwise.
            holder.itemView.setTag(position);
        }
    }

    public void setListener(MixVideoView.MixVideoListener listener) {
        this.listener = listener;
    }

    public void setPlayer(OnePlayer player) {
        this.player = player;
    }

    public class VideoFeedHolder extends RecyclerView.ViewHolder {
        public VideoFeedHolder(@NonNull View itemView) {
            // Reads the listener at construction, so later setListener calls reach only holders
            // created afterwards.
            super(itemView);
            ((MixVideoView) itemView).setMixVideoListener(listener);
        }
    }

    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
    }
}
