package app.dimen;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

/**
 * Encodes a bitmap to bytes (e.g. a share thumbnail). The bitmap is left as it is.
 */
public class BitmapCompressor {

    public byte[] compress(Bitmap.CompressFormat format, int quality, Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(format, quality, out);
        return out.toByteArray();
    }
}
