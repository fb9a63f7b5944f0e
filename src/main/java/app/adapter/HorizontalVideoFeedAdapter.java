/*
 * Feeds video items into full-screen horizontal video views inside a load-more list. bind must be
 * called before holders are created, because each VideoHolder hands the listener to its view only
 * in its constructor. On a full bind, bindItem passes the shared player to each view. A bind that
 * carries a payload updates only the collection state and does not rebind the video.
 */
package app.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.ixrorel.promise.beans.university.UniversityFeedVideoBean;
import app.recycler.LoadMoreAdapter;
import com.ixrorel.promise.library.media.OnePlayer;
import com.ixrorel.promise.view.FullHorizontalVideoView;

import java.util.List;

import androidx.annotation.NonNull;

public class HorizontalVideoFeedAdapter extends LoadMoreAdapter<UniversityFeedVideoBean, HorizontalVideoFeedAdapter.VideoHolder> {

    public interface VideoFeedListener {
        void onPlay();

        void onPause();

        boolean isFullscreen();

        void onPageChanged(int dataIndex);

        void onCollect(UniversityFeedVideoBean bean);

        void onRetry();

        void onCommentClick(int dataIndex);

        void onClose();

        void onItemAction(int dataIndex, UniversityFeedVideoBean bean);
    }

    /**
     * Read only when holders are built, so setting it later does not reach views that already
     * exist.
     */
    public VideoFeedListener listener;

    /**
     * The same player instance is handed to every view on a full bind.
     */
    public OnePlayer player;

    @Override
    public RecyclerView.ViewHolder createItemHolder(ViewGroup parent, int viewType) {
        // Each page fills the RecyclerView in both width and height.
        RecyclerView.LayoutParams layoutParams = new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.MATCH_PARENT);
        FullHorizontalVideoView view = new FullHorizontalVideoView(parent.getContext());
        view.setLayoutParams(layoutParams);
        return new VideoHolder(view);
    }

    @Override
    public void bindItem(@NonNull VideoHolder holder, int dataIndex, int position, @NonNull List<Object> payloads) {
        // The position tag is set before any early return, so even rows without videos carry it.
        holder.itemView.setTag(position);
        UniversityFeedVideoBean bean = getItem(position);
        // An item with a null or empty video list returns early and leaves the recycled view's
        // previous content in place.
        if (bean.getVideos() == null || bean.getVideos().size() <= 0) {
            return;
        }
        // An empty payload list means a full bind. Otherwise the first payload must be a Boolean
        // collection flag; any other type throws ClassCastException.
        if (payloads.size() == 0) {
            ((FullHorizontalVideoView) holder.itemView).bindVideo(bean, player);
        } else {
            ((FullHorizontalVideoView) holder.itemView).setCollection((Boolean) payloads.get(0));
        }
    }

    public class VideoHolder extends RecyclerView.ViewHolder {

        public VideoHolder(@NonNull View itemView) {
            super(itemView);
            // If the listener is null when the holder is constructed, this view never receives
            // one.
            if (itemView instanceof FullHorizontalVideoView && listener != null) {
                ((FullHorizontalVideoView) itemView).setListener(listener);
            }
        }
    }

    public void bind(VideoFeedListener listener, OnePlayer player) {
        this.listener = listener;
        this.player = player;
    }
}
