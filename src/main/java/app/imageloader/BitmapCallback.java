/*
 * Receives the result of a bitmap load: failure, or a soft-referenced bitmap.
 */
package app.imageloader;

import android.graphics.Bitmap;

import java.lang.ref.SoftReference;

public interface BitmapCallback {

    void onFailure();

    void onBitmap(SoftReference<Bitmap> bitmapSoftReference);

}
