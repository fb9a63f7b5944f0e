/*
 * Stand-in for the ZXing Barcode Scanner app's capture code (com.google.zxing.client.android), which is
 * app source and no published library. The screen that shows the camera preview and takes the results.
 */
package com.google.zxing.client.android;

import android.graphics.Bitmap;
import android.os.Handler;

import com.google.zxing.Result;
import com.google.zxing.client.android.camera.CameraManager;

public interface CaptureHost {

    CameraManager getCameraManager();

    Handler getHandler();

    void handleDecode(Result rawResult, Bitmap barcode, float scaleFactor);
}
