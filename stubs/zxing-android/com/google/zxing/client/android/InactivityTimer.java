/*
 * Stand-in for the ZXing Barcode Scanner app's InactivityTimer (app source, not a published library),
 * which closes an idle scanner after a while on battery. This one keeps no timer.
 */
package com.google.zxing.client.android;

import android.app.Activity;

public final class InactivityTimer {

    public InactivityTimer(Activity activity) {
    }

    public synchronized void onResume() {
    }

    public synchronized void onPause() {
    }
}
