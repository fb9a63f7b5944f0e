package com.ixrorel.promise.view.previewseekbar;

/**
 * A bar that shows a preview while it is dragged.
 */
public interface PreviewBar extends PreviewProgressView {

    interface OnPreviewChangeListener {

        void onProgressChanged(PreviewBar previewBar, int progress, boolean fromUser);

        void onStartTrackingTouch(PreviewBar previewBar, int progress);

        void onStopTrackingTouch(PreviewBar previewBar, int progress);
    }

    void setOnPreviewChangeListener(OnPreviewChangeListener listener);
}
