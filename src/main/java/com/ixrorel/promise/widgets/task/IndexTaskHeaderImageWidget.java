/*
 * Displays the header cover image through Fresco, falls back to a bundled drawable when no cover
 * is given, and decodes the image at reduced size. As an app bar offset listener, it follows the
 * bar upward when the bar collapses and scales up when the bar is pulled below its rest position.
 * In layout preview it shows the fallback drawable, cropped.
 */
package com.ixrorel.promise.widgets.task;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;

import app.dimen.DensityUtils;
import app.dimen.DeviceUtils;
import app.util3.FrescoUtils;

import com.facebook.drawee.drawable.ScalingUtils;

import com.ixrorel.promise.R;
import com.ixrorel.promise.library.bean.CoverBean;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.google.android.material.appbar.AppBarLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.facebook.imagepipeline.common.ResizeOptions;

public class IndexTaskHeaderImageWidget extends SimpleDraweeView implements AppBarLayout.OnOffsetChangedListener {

    /**
     * 350 dp converted to pixels; it is the reference height for both the zoom formula and the
     * decode size.
     */
    public float headerHeight;
    /**
     * Half the screen width in pixels, used as the width images are decoded at.
     */
    public int halfScreenWidth;
    public Uri currentUri;

    public IndexTaskHeaderImageWidget(@NonNull Context context) {
        this(context, null, 0);
    }

    public IndexTaskHeaderImageWidget(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public IndexTaskHeaderImageWidget(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.headerHeight = DensityUtils.dpToPx(context, 350.0F);
        halfScreenWidth = DeviceUtils.getDisplayMetrics(context).widthPixels / 2;
        // Applied only in the layout editor preview, so the preview shows the bundled header art
        // cropped to fill.
        if (isInEditMode()) {
            getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.CENTER_CROP);
            getHierarchy().setPlaceholderImage(R.drawable.bg_page_index_task_header, ScalingUtils.ScaleType.CENTER_CROP);
            getHierarchy().setFailureImage(R.drawable.bg_page_index_task_header, ScalingUtils.ScaleType.CENTER_CROP);
        }
    }

    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        // Zero or negative offsets track the collapsing bar and reset any zoom left over from a
        // pull-down.
        if (verticalOffset <= 0) {
            setTranslationY(verticalOffset);
            setScaleX(1);
            setScaleY(1);
        } else {
            setTranslationY(0);
            // Pulling down by d pixels grows the view as if 2d were added to its height, e.g. with
            // headerHeight 700 and an offset of 70 the scale is (700 + 140) / 700 = 1.2.
            float scale = (headerHeight + (verticalOffset * 2)) / headerHeight;
            setScaleX(scale);
            setScaleY(scale);
        }
    }

    public void setHeadImage(CoverBean cover) {
        Uri uri;
        if (cover != null) {
            uri = FrescoUtils.parseUri(cover.getBig());
        } else {
            uri = FrescoUtils.getResourceUri(R.drawable.bg_page_index_task_header);
        }
        // Reloading is skipped when the new URI has the same path as the current one. Only paths
        // are compared, so URIs that differ only in host or query count as the same image.
        if (currentUri != null && currentUri.getPath() != null && uri != null && currentUri.getPath().equals(uri.getPath()))
            return;
        currentUri = uri;
        // 设置图片
        ImageRequest imageRequest = ImageRequestBuilder.newBuilderWithSource(uri)
                .setResizeOptions(new ResizeOptions(halfScreenWidth, (int) headerHeight / 2))
                .build();
        // Passing the old controller lets Fresco reuse it instead of building a new one for each
        // image change.
        setController(com.facebook.drawee.backends.pipeline.Fresco.newDraweeControllerBuilder().setOldController(getController())
                .setImageRequest(imageRequest)
                .build());
    }
}
