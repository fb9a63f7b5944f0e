/*
 * Shows a rounded, center-cropped cover image for one video, with either a camera icon at the
 * bottom edge or a start icon in the center drawn over it. The icon is chosen once in the
 * constructor from a styled attribute. setVideos copies only the first item of the given list into
 * the videos field and loads that item's cover. A null or empty list hides the whole widget
 * instead. getVideos and clearVideos expose and reset that single-entry list.
 */
package com.ixrorel.promise.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.facebook.drawee.drawable.ScalingUtils;

import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;

import com.ixrorel.promise.R;
import com.ixrorel.promise.beans.media.VideoBean;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.dimen.DensityUtils;

/**
 * 视频展示控件
 */
public class ScoreDisplayVideoWidgets extends FrameLayout {

    /**
     * Added first and sized to match the parent, so whichever icon is added afterwards draws on
     * top of it.
     */
    public SimpleDraweeView coverView;
    /**
     * Holds at most one entry after setVideos, because only the first item of the caller's list is
     * copied in.
     */
    public ArrayList<VideoBean> videos = new ArrayList<>();
    /**
     * Read only in the constructor; changing it later does not swap the icon already added.
     */
    public boolean useCameraIcon;

    public ScoreDisplayVideoWidgets(@NonNull Context context) {
        this(context, null, 0);
    }

    public ScoreDisplayVideoWidgets(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ScoreDisplayVideoWidgets(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        coverView = createCoverView(context);
        // -1 is MATCH_PARENT for both width and height.
        addView(coverView, new FrameLayout.LayoutParams(-1, -1));

        // The TypedArray is recycled only after the icon is added; index 0 below is the first
        // attribute of the VideoWidget styleable.
        TypedArray typedArray = context.getTheme().obtainStyledAttributes(attrs, R.styleable.VideoWidget, defStyleAttr, 0);
        // Defaults to false when the attribute is absent, so a widget built from code with null
        // attrs gets the centered start icon.
        useCameraIcon = typedArray.getBoolean(0, false);
        if (useCameraIcon) {
            addView(createCameraIcon(context));
        } else {
            addView(createStartIcon(context));
        }
        typedArray.recycle();
    }

    public final SimpleDraweeView createCoverView(Context context) {
        // A zero fade duration makes the cover appear without animation, and the placeholder color
        // shows until the image loads.
        GenericDraweeHierarchy hierarchy = GenericDraweeHierarchyBuilder.newInstance(getResources())
                .setActualImageScaleType(ScalingUtils.ScaleType.CENTER_CROP)
                .setFadeDuration(0)
                .setRoundingParams(RoundingParams.fromCornersRadius(14f))
                .setPlaceholderImage(R.color.default_image)
                .build();
        SimpleDraweeView draweeView = new SimpleDraweeView(context);
        draweeView.setHierarchy(hierarchy);
        return draweeView;
    }

    public final View createCameraIcon(Context context) {
        ImageView imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER);
        imageView.setImageResource(R.drawable.iv_play_camera);
        // -2 is WRAP_CONTENT; the 6 dp margins become pixels, e.g. 18 px at density 3.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(-2, -2);
        layoutParams.gravity = Gravity.BOTTOM;
        layoutParams.leftMargin = layoutParams.bottomMargin = DensityUtils.dpToPxInt(context, 6);
        imageView.setLayoutParams(layoutParams);
        return imageView;
    }

    public final View createStartIcon(Context context) {
        ImageView imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER);
        imageView.setImageResource(R.drawable.iv_play_start);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(-2, -2);
        layoutParams.gravity = Gravity.CENTER;
        imageView.setLayoutParams(layoutParams);
        return imageView;
    }

    public void setVideos(List<VideoBean> videos) {
        // Hiding on empty input leaves the previous list entry and cover in place, so getVideos
        // can still return the old video.
        if (videos == null || videos.size() == 0) {
            setVisibility(GONE);
        } else {
            if (getVisibility() != VISIBLE) {
                setVisibility(VISIBLE);
            }
            this.videos.clear();
            this.videos.add(videos.get(0));
            String cover = videos.get(0).getVideoCover();
            // Null and any string starting with "http" (so also "https") go straight to
            // setImageURI as text. Any other string is treated as a local path, e.g.
            // "/sdcard/a.jpg" becomes a file URI.
            if (cover == null || cover.startsWith("http")) {
                coverView.setImageURI(cover);
            } else {
                coverView.setImageURI(Uri.fromFile(new File(cover)));
            }
        }
    }

    /**
     * Empties only the list; the cover image and the widget's visibility stay as they were.
     */
    public void clearVideos() {
        videos.clear();
    }

    /**
     * Returns the live field rather than a copy, so changes made by a caller change this widget's
     * state.
     */
    public ArrayList<VideoBean> getVideos() {
        return videos;
    }
}
