/*
 * Shows an album's media one item per position, choosing between a zoomable photo view and a video
 * cover view from the bean's runtime class. getItemType marks AlbumVideoBean positions,
 * createItemHolder inflates the matching layout, and bindItem casts by holder class, so all three
 * must agree. Any AlbumMediaBean that is not an AlbumVideoBean is cast to AlbumImageBean. Taps on
 * either kind of view are relayed to onItemClick with the tapped view.
 */
package app.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.ixrorel.promise.R;
import com.ixrorel.promise.beans.album.AlbumImageBean;
import com.ixrorel.promise.beans.album.AlbumMediaBean;
import com.ixrorel.promise.beans.album.AlbumVideoBean;
import app.recycler.LoadMoreAdapter;
import com.ixrorel.promise.view.VideoPlayWithLoadingView;

import app.view.ViewInflater;

import java.util.List;

import me.relex.photodraweeview.PhotoDraweeView;

public class MediaAdapter extends LoadMoreAdapter<AlbumMediaBean, RecyclerView.ViewHolder> {

    /**
     * View type for video positions; every other position uses type 0.
     */
    private final static int VIEW_TYPE_VIDEO = -1;

    /**
     * 图片点击
     *
     * @param photoView      PhotoDraweeView
     * @param imageViewHolder ImageViewHolder
     * @param v               View
     */
    private void onPhotoTapped(ImageViewHolder imageViewHolder, PhotoDraweeView photoView, View v, float x, float y) {
        // Only the tapped view is passed on to onItemClick with 0; the tap coordinates are not
        // used.
        onItemClick(0, imageViewHolder, photoView);
    }

    @Override
    public void bindItem(@androidx.annotation.NonNull RecyclerView.ViewHolder holder, int viewType, int position, @androidx.annotation.NonNull List<Object> payloads) {
        // The holder's class, not the bean, decides which cast follows; this depends on
        // getItemType and createItemHolder agreeing.
        if (holder instanceof MediaAdapter.ImageViewHolder) {
            AlbumImageBean bean = (AlbumImageBean) getItem(position);
            // The photo URI is set only when the image has a cover object.
            if (bean.getImageCover() != null) {
                ((MediaAdapter.ImageViewHolder) holder).getPhotoView().setPhotoUri(com.facebook.common.util.UriUtil.parseUriOrNull(bean.getImageCover().getUrl()));
            }
        } else {
            // Passes the cover together with the bean's width and height to the video view.
            AlbumVideoBean videoBean = (AlbumVideoBean) getItem(position);
            ((VideoViewHolder) holder).getVideoView().setCoverUri(videoBean.getVideoCover(), videoBean.getWidth(), videoBean.getHeight());
        }
    }

    @Override
    public RecyclerView.ViewHolder createItemHolder(ViewGroup parent, int viewType) {
        // -1 inflates the video layout; any other type inflates the image layout.
        if (viewType == VIEW_TYPE_VIDEO) {
            return new VideoViewHolder(ViewInflater.inflate(parent, R.layout.item_album_video, parent, false));
        } else {
            return new MediaAdapter.ImageViewHolder(ViewInflater.inflate(parent, R.layout.item_album_image, parent, false));
        }
    }

    @Override
    public int getItemType(int position) {
        AlbumMediaBean item = getItem(position);
        // Only AlbumVideoBean instances are typed as video.
        if (item instanceof AlbumVideoBean) {
            return VIEW_TYPE_VIDEO;
        }
        return 0;
    }

    public class ImageViewHolder extends RecyclerView.ViewHolder {

        private PhotoDraweeView photoView;

        public ImageViewHolder(@androidx.annotation.NonNull View itemView) {
            super(itemView);

            // The root of item_album_image must itself be a PhotoDraweeView, or this cast throws.
            photoView = (PhotoDraweeView) itemView;

            // Uses the photo view's tap listener, which reports coordinates, instead of a plain
            // click listener.
            photoView.setOnViewTapListener((view, x, y) -> {
                onPhotoTapped(this, photoView, view, x, y);
            });
        }

        public PhotoDraweeView getPhotoView() {
            return photoView;
        }
    }

    public class VideoViewHolder extends RecyclerView.ViewHolder {
        private VideoPlayWithLoadingView videoView;

        public VideoViewHolder(@androidx.annotation.NonNull View itemView) {
            super(itemView);
            // Likewise, the root of item_album_video must be a VideoPlayWithLoadingView.
            videoView = (VideoPlayWithLoadingView) itemView;
            videoView.setOnClickListener(v -> {
                onVideoClicked(this, videoView, v);
            });
        }

        /**
         * 视频点击
         *
         * @param videoViewHolder VideoViewHolder
         * @param videoView       VideoPlayWithLoadingView
         * @param v               View
         */
        private void onVideoClicked(VideoViewHolder videoViewHolder, VideoPlayWithLoadingView videoView, View v) {
            onItemClick(0, videoViewHolder, videoView);
        }

        public VideoPlayWithLoadingView getVideoView() {
            return videoView;
        }
    }


}
