/*
 * Loads an image into a zoomable PhotoDraweeView and shows an earlier image as the low-resolution
 * placeholder while it loads. Zoom is off during the load. It is turned back on when an
 * intermediate or final image is set, and that image's size is then passed to update. A failure
 * turns zoom off again.
 */
package com.ixrorel.promise.view;

import android.content.Context;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.util.AttributeSet;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.request.ImageRequest;

import me.relex.photodraweeview.PhotoDraweeView;

public class AlbumDetailImageView extends PhotoDraweeView {

    public AlbumDetailImageView(Context context) {
        super(context);
    }

    public AlbumDetailImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadImage(Uri uri, Uri prevUri) {
        // Zoom stays off until some image for this request has been set.
        setEnableDraweeMatrix(false);
        PipelineDraweeControllerBuilder builder = Fresco.newDraweeControllerBuilder()
                .setCallerContext(null)
                .setUri(uri)
                .setLowResImageRequest(ImageRequest.fromUri(prevUri));

        setController(
                builder.setOldController(getController())
                        .setControllerListener(new BaseControllerListener<ImageInfo>() {
                            @Override
                            public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable animatable) {
                                setEnableDraweeMatrix(true);
                                if (imageInfo != null) {
                                    // update gets the loaded width and height so the zoom fits
                                    // this image; the call is skipped when info is null.
                                    update(imageInfo.getWidth(), imageInfo.getHeight());
                                }
                            }

                            @Override
                            public void onIntermediateImageSet(String id, ImageInfo imageInfo) {
                                // The low-res image also enables zoom and sizes it, so the
                                // placeholder can be zoomed before the final image arrives.
                                setEnableDraweeMatrix(true);
                                if (imageInfo != null) {
                                    update(imageInfo.getWidth(), imageInfo.getHeight());
                                }
                            }

                            @Override
                            public void onFailure(String id, Throwable throwable) {
                                // A failed final load switches zoom off again.
                                setEnableDraweeMatrix(false);
                            }

                            @Override
                            public void onIntermediateImageFailed(String id, Throwable throwable) {
                                setEnableDraweeMatrix(false);
                            }
                        }).build()
        );
    }

}
