/*
 * A frame layout that holds one ZoomVideoView, centred and matching the parent's size, and passes
 * aspect ratios on to it, so the child's measuring decides how the video fits.
 */
package com.ixrorel.promise.video.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class AdaptiveVideoCropView extends FrameLayout {

    public ZoomVideoView zoomView;

    public AdaptiveVideoCropView(Context context) {
        this(context, null);
    }

    public AdaptiveVideoCropView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public final void init(Context context) {
        zoomView = new ZoomVideoView(context);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        );
        layoutParams.gravity = Gravity.CENTER;
        addView(zoomView, layoutParams);
    }

    /**
     * 设置纵横比
     */
    public void setAspectRatio(float ratio) {
        // The child applies a new ratio on its next layout, and only when the ratio differs from
        // the current one.
        if (zoomView != null) {
            zoomView.setAspectRatio(ratio);
        }
    }

    public ZoomVideoView getZoomVideoView() {
        return zoomView;
    }
}
