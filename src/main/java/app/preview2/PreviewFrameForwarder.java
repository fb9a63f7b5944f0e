package app.preview2;

import android.graphics.Point;
import android.hardware.Camera;
import android.os.Handler;
import android.util.Log;

/**
 * Hands one preview frame, together with the current preview resolution, to the registered handler
 * and then clears the handler until it is set again.
 */
public final class PreviewFrameForwarder implements Camera.PreviewCallback {
    public static final String TAG = PreviewFrameForwarder.class.getSimpleName();

    public final PreviewController callback;
    public Handler handler;
    public int messageWhat;

    public PreviewFrameForwarder(PreviewController callback) {
        this.callback = callback;
    }

    public void setHandler(Handler handler, int messageWhat) {
        this.handler = handler;
        this.messageWhat = messageWhat;
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        Point previewResolution = callback.previewResolution;
        // Read the field once so the null check and the send use the same handler even if
        // setHandler runs meanwhile.
        Handler handler = this.handler;
        if (previewResolution != null && handler != null) {
            handler.obtainMessage(messageWhat, previewResolution.x, previewResolution.y, data).sendToTarget();
            // Clearing makes delivery one-shot: later frames are logged and dropped until
            // setHandler is called again.
            this.handler = null;
        } else {
            Log.d(TAG, "Got preview callback, but no handler or resolution available");
        }
    }
}
