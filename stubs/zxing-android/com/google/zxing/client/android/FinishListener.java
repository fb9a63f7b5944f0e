/*
 * Stand-in for the ZXing Barcode Scanner app's FinishListener (app source, not a published library):
 * closes the activity when its dialog is confirmed or cancelled.
 */
package com.google.zxing.client.android;

import android.app.Activity;
import android.content.DialogInterface;

public final class FinishListener implements DialogInterface.OnClickListener, DialogInterface.OnCancelListener {

    private final Activity activityToFinish;

    public FinishListener(Activity activityToFinish) {
        this.activityToFinish = activityToFinish;
    }

    @Override
    public void onCancel(DialogInterface dialogInterface) {
        run();
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        run();
    }

    private void run() {
        if (activityToFinish != null) {
            activityToFinish.finish();
        }
    }
}
