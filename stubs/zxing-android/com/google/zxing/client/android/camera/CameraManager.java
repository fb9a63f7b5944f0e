/*
 * Stand-in for the ZXing Barcode Scanner app's camera.CameraManager (app source, not a published
 * library). The camera is a device: this one opens nothing. A frame handed to onPreviewFrame (as a
 * camera's preview callback would) goes to the handler that last asked for one.
 */
package com.google.zxing.client.android.camera;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.view.SurfaceHolder;

import java.io.IOException;

public final class CameraManager {

    private boolean open;
    private boolean previewing;
    private Handler previewHandler;
    private int previewMessage;

    public CameraManager(Context context) {
    }

    public synchronized void openDriver(SurfaceHolder holder) throws IOException {
        open = true;
    }

    public synchronized boolean isOpen() {
        return open;
    }

    public synchronized void closeDriver() {
        open = false;
        previewing = false;
        previewHandler = null;
    }

    public synchronized void startPreview() {
        previewing = true;
    }

    public synchronized void stopPreview() {
        previewing = false;
        previewHandler = null;
    }

    public synchronized void requestPreviewFrame(Handler handler, int message) {
        if (previewing) {
            previewHandler = handler;
            previewMessage = message;
        }
    }

    /**
     * A preview frame from the device. Dropped when no one asked for one.
     */
    public synchronized void onPreviewFrame(Bitmap frame) {
        if (previewHandler != null) {
            previewHandler.obtainMessage(previewMessage, frame).sendToTarget();
            previewHandler = null;
        }
    }
}
