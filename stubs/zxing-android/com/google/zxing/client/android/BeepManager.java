/*
 * Stand-in for the ZXing Barcode Scanner app's BeepManager (app source, not a published library). The
 * beep and vibration after a scan are a device's; this one makes none.
 */
package com.google.zxing.client.android;

import android.app.Activity;

public final class BeepManager {

    public BeepManager(Activity activity) {
    }

    public synchronized void updatePrefs() {
    }

    public synchronized void close() {
    }
}
