package app.preview2;

import android.graphics.Point;

/**
 * The camera preview's state that PreviewFrameForwarder reads: the preview resolution, null until
 * the camera is configured.
 */
public final class PreviewController {

    public Point previewResolution;
}
