/*
 * Shows an album as a mixed list of pictures and videos, choosing a holder type from the class of
 * each item. Image rows load their cover into a zoomable drawee. Remote covers may use an already
 * cached larger or smaller cover as the placeholder, while a local path is loaded as a file. Video
 * rows only get a cover and size, and a tap on them is reported through the shared item click
 * callback. getItemType and createItemHolder must agree on the video type value, and bindItem
 * relies on the holder class matching the item class.
 */
package app.adapter;

import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.cache.common.SimpleCacheKey;

import com.ixrorel.promise.R;
import com.ixrorel.promise.beans.media.ImageBean;
import com.ixrorel.promise.beans.media.VideoBean;
import app.recycler.LoadMoreAdapter;
import com.ixrorel.promise.view.VideoPlayWithLoadingView;
import com.facebook.imagepipeline.request.ImageRequest;

import app.view.ViewInflater;

import androidx.annotation.NonNull;

import java.io.File;
import java.util.List;

import me.relex.photodraweeview.PhotoDraweeView;

import com.facebook.drawee.backends.pipeline.Fresco;

import com.facebook.imagepipeline.core.ImagePipelineFactory;

import com.facebook.drawee.controller.BaseControllerListener;

/*
 * 相册图片
 * */
public class AlbumMediaAdapter extends LoadMoreAdapter<Object, RecyclerView.ViewHolder> {

    @Override
    public RecyclerView.ViewHolder createItemHolder(ViewGroup parent, int viewType) {
        // Only the video type value gets the video layout; every other value, including the 0 used
        // for images, falls through to the image holder.
        if (viewType == VIEW_TYPE_VIDEO) {
            return new VideoViewHolder(ViewInflater.inflate(parent, R.layout.item_album_video, parent, false));
        }
        return new ImageViewHolder(ViewInflater.inflate(parent, R.layout.item_album_image, parent, false));
    }

    @Override
    public void bindItem(@NonNull RecyclerView.ViewHolder holder, int position, int mergePosition, @NonNull List<Object> payloads) {
        if (holder instanceof ImageViewHolder) {
            ImageViewHolder imageViewHolder = (ImageViewHolder) holder;
            // The item is looked up by the third bind argument, not the second, and is cast on the
            // assumption that an image holder always sits at an ImageBean position.
            ImageBean imageBean = (ImageBean) getItem(mergePosition);
            if (imageBean != null) {
                com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder controllerBuilder = Fresco.newDraweeControllerBuilder();
                String url = imageBean.getCover().getUrl();
                // Anything starting with "http" is treated as a network address; any other string
                // is taken as a file path on the device.
                if (url.startsWith("http")) {
                    // 优先使用已缓存的图片作为低清图
                    if (imageBean.getCover().getBig() != null && ImagePipelineFactory.getInstance().getMainFileCache().hasKey(new SimpleCacheKey(imageBean.getCover().getBig(), false))) {
                        controllerBuilder.setLowResImageRequest(ImageRequest.fromUri(com.facebook.common.util.UriUtil.parseUriOrNull(imageBean.getCover().getBig())));
                    } else if (imageBean.getCover().getSmall() != null && ImagePipelineFactory.getInstance().getMainFileCache().hasKey(new SimpleCacheKey(imageBean.getCover().getSmall(), false))) {
                        controllerBuilder.setLowResImageRequest(ImageRequest.fromUri(com.facebook.common.util.UriUtil.parseUriOrNull(imageBean.getCover().getSmall())));
                    }
                    // If neither cached cover is found, no low-resolution request is set and the
                    // full image loads without a placeholder.
                    controllerBuilder.setUri(Uri.parse(url));
                } else {
                    controllerBuilder.setUri(Uri.fromFile(new File(url)));
                }
                // Passing the current controller lets Fresco reuse it when the holder is recycled,
                // rather than building a fresh one per bind.
                controllerBuilder.setOldController(imageViewHolder.photo.getController());
                controllerBuilder.setControllerListener(new BaseControllerListener<com.facebook.imagepipeline.image.ImageInfo>() {
                    @Override
                    public void onFinalImageSet(String id, com.facebook.imagepipeline.image.ImageInfo imageInfo, Animatable anim) {
                        // A null image info gives no size to apply, so the zoom view keeps its
                        // previous dimensions.
                        if (imageInfo == null) {
                            return;
                        }
                        // Gives the zoom view the decoded width and height so its scaling matches
                        // the real image.
                        imageViewHolder.photo.update(imageInfo.getWidth(), imageInfo.getHeight());
                    }
                });
                imageViewHolder.photo.setController(controllerBuilder.build());
                // A fade of zero makes the picture switch in at once, with no cross fade from the
                // placeholder.
                imageViewHolder.photo.getHierarchy().setFadeDuration(0);
            }
        } else {
            // Any holder that is not an image holder is treated as a video row, and its item is
            // cast to VideoBean.
            VideoBean bean = (VideoBean) getItem(mergePosition);
            ((VideoViewHolder) holder).player.setCoverUri(bean.getVideoCover(), bean.getWidth(), bean.getHeight());
        }
    }

    @Override
    public int getItemType(int position) {
        // A VideoBean gets the video type; any other item, including a null one, gets type 0.
        if (getItem(position) instanceof VideoBean) {
            return VIEW_TYPE_VIDEO;
        }
        return 0;
    }

    public static final int VIEW_TYPE_VIDEO = -1;

    public class ImageViewHolder extends RecyclerView.ViewHolder {
        public PhotoDraweeView photo;

        public ImageViewHolder(@NonNull View itemView) {
            super(itemView);
            // The inflated root view itself is the zoom view, so the layout's root must be a
            // PhotoDraweeView.
            photo = (PhotoDraweeView) itemView;
        }
    }

    public class VideoViewHolder extends RecyclerView.ViewHolder {
        public VideoPlayWithLoadingView player;

        public VideoViewHolder(@NonNull View itemView) {
            super(itemView);
            // As with images, the layout root must be the player view itself.
            player = (VideoPlayWithLoadingView) itemView;
            player.setOnClickListener(v -> onItemClick(0, VideoViewHolder.this, itemView));
        }
    }


}
