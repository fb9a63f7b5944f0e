package com.ixrorel.promise.view.previewseekbar;

/**
 * A progress bar a preview overlay follows: its progress out of its max, and the thumb's offset.
 */
public interface PreviewProgressView {

    int getProgress();

    int getMax();

    int getThumbOffset();
}
