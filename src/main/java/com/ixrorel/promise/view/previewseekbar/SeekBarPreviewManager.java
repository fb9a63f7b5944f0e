package com.ixrorel.promise.view.previewseekbar;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.ColorInt;
import androidx.annotation.ColorRes;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.ixrorel.promise.R;

import app.preview.PreviewOverlay;
import app.preview.ProgressListener;
import app.preview.RevealPreviewOverlay;

/**
 * Attaches a {@link PreviewOverlay} to a {@link PreviewSeekBar}.
 */
public class SeekBarPreviewManager
        implements PreviewSeekBar.OnPreviewSeekBarChangeListener {

    public PreviewSeekBar seekBar;

    public PreviewOverlay previewController;
    public ProgressListener previewListener;

    public FrameLayout frameLayout;
    public ViewGroup parentGroup;
    public View anchorView;
    public View overlayView;

    public boolean previewShowing = false;
    public boolean seeking = false;
    public boolean showOnDrag;
    public boolean attached = false;
    public int indicatorColor;

    /**
     * Registers itself as a listener on the seek bar straight away. The color is only stored here;
     * it is first applied in setupViews, once the views exist.
     */
    public SeekBarPreviewManager(PreviewSeekBar seekBar, int color) {
        this.seekBar = seekBar;
        seekBar.addOnPreviewSeekBarChangeListener(this);
        indicatorColor = color;
    }


    @Override
    public void onProgressChanged(PreviewSeekBar seekBar,
                                  int progress, boolean fromUser) {

        // Does nothing until a preview is attached and show-on-drag is enabled, so
        // previewController is never touched while it is still null.
        if (attached) {
            if (showOnDrag) {
                // Repositions the overlay before it may be shown, so it never appears at the
                // previous spot.
                previewController.updatePosition();

                // Only user changes open the preview, and not the first change after a touch
                // starts, while seeking is still true.
                if (!previewShowing && !seeking && fromUser) {
                    showPreview();
                }

                if (previewListener != null) {
                    previewListener.onProgress(progress, seekBar.getMax());
                }
            }
        }
        // Cleared on every progress event, so seeking from onStartTrackingTouch suppresses exactly
        // one showPreview call.
        seeking = false;
    }

    public void attachPreview(FrameLayout layout, ImageView previewImageView) {

        // A second attach is ignored; the first frame and image stay bound.
        if (attached) {
            return;
        }

        // parentGroup must be set before setupViews, which adds the anchor view to it.
        parentGroup = (ViewGroup) layout.getParent();
        frameLayout = layout;
        setupViews(frameLayout);

        // All three start hidden; only the overlay's show and hide change them afterwards.
        anchorView.setVisibility(View.INVISIBLE);
        frameLayout.setVisibility(View.INVISIBLE);
        overlayView.setVisibility(View.INVISIBLE);

        previewController = new RevealPreviewOverlay(anchorView, overlayView,
                frameLayout, previewImageView, seekBar, this.parentGroup);

        attached = true;
    }

    /**
     * Finds the specified preview frame
     *
     * @param parentGroup the parent container group
     * @param frameId     the specified frame id for the layer
     * @return the FrameLayer
     */
    @Nullable
    public final FrameLayout findPreviewFrame(ViewGroup parentGroup, int frameId) {

        // Returns null for NO_ID or a null parent. Only direct children are searched, and the
        // first FrameLayout with that id wins.
        if (frameId != View.NO_ID && parentGroup != null) {
            for (int i = 0; i < parentGroup.getChildCount(); i++) {
                View child = parentGroup.getChildAt(i);
                if (child.getId() == frameId && child instanceof FrameLayout) {
                    return (FrameLayout) child;
                }
            }
        }
        return null;
    }

    /**
     * Hide the preview.
     */
    public void hidePreview() {
        if (previewShowing) {
            previewController.hide();
            previewShowing = false;
        }
    }

    /**
     * Initializes the anchor and overlay views and adds them to the layout.
     *
     * @param displayFrame the overlay layout
     */
    public final void setupViews(FrameLayout displayFrame) {

        anchorView = new View(displayFrame.getContext());
        ViewGroup.LayoutParams anchorParams = new ViewGroup.LayoutParams(
                0, 0);
        // The anchor is a square whose side is the indicator width.
        anchorParams.height = anchorParams.width = displayFrame.getResources()
                .getDimensionPixelSize(R.dimen.previewseekbar_indicator_width);
        // The anchor goes into the parent group, not into the frame, so it sits beside the preview
        // frame.
        parentGroup.addView(anchorView, anchorParams);

        overlayView = new View(displayFrame.getContext());
        FrameLayout.LayoutParams overlayParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        displayFrame.addView(overlayView, overlayParams);

        // Applies the color passed to the constructor now that the views exist.
        onIndicatorColorChanged(indicatorColor);
        displayFrame.requestLayout();
    }

    public void bindPreview(ViewGroup parentGroup, int previewFrameResId,
                            int imageViewResId) {

        // If the frame or image is not found, nothing is attached and a later call can try again.
        if (!attached) {
            this.parentGroup = parentGroup;
            FrameLayout frameLayout = findPreviewFrame(parentGroup, previewFrameResId);
            ImageView imageView = parentGroup.findViewById(imageViewResId);

            if (frameLayout != null && imageView != null) {
                attachPreview(frameLayout, imageView);
            }
        }
    }

    /**
     * Displays the preview if not already showing.
     */
    public void showPreview() {
        // Does nothing before attach, so it is safe to call early.
        if (!previewShowing && attached) {
            previewController.show();
            previewShowing = true;
        }
    }

    @Override
    public void onStartTrackingTouch(PreviewSeekBar seekBar,
                                     int progress) {
        seeking = true;
    }

    @Override
    public void onStopTrackingTouch(PreviewSeekBar seekBar,
                                    int progress) {
        // Hides and resets both flags on every touch release, whether or not show-on-drag is
        // enabled.
        if (previewShowing) {
            previewController.hide();
        }

        previewShowing = false;
        seeking = false;
    }

    /**
     * @return whether the preview has been attached or not
     */
    public boolean isAttached() {
        return attached;
    }

    /**
     * @return whether the preview is showing
     */
    public boolean isPreviewShowing() {
        return previewShowing;
    }

    /**
     * Set if the preview should be shown on drag.
     *
     * @param enabled true to show the preview on drag
     */
    public void setShowOnDrag(boolean enabled) {
        showOnDrag = enabled;
    }

    /**
     * Sets the color of the preview overlay elements.
     *
     * @param resId the preview elements color
     */
    public void setIndicatorColor(@ColorRes int resId) {
        // Requires parentGroup, so this only works after bindPreview or attachPreview. The color
        // is applied but not stored in indicatorColor.
        int color = ContextCompat.getColor(parentGroup.getContext(), resId);
        onIndicatorColorChanged(color);
    }

    /**
     * Sub-classes should override to adjust the visual representation of the preview
     * indicator.
     *
     * @param newIndicatorColor the new color value
     */
    public void onIndicatorColorChanged(@ColorInt int newIndicatorColor) {
    }

    /**
     * Set a {@link ProgressListener} to receive updated on the seek bar progress.
     *
     * @param listener the {@link ProgressListener}
     */
    public void setPreviewListener(ProgressListener listener) {
        previewListener = listener;
    }

}
