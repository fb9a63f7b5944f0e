/*
 * Decodes an image file at a reduced size and can write the result back out compressed.
 * decodeSampledBitmap reads the image bounds first and fits the size inside the given maximum,
 * keeping the aspect ratio. It decodes with a power-of-two sample size from calculateInSampleSize,
 * draws the result onto a bitmap of exactly that size, and rotates it by the file's EXIF
 * orientation. saveBitmap writes that result to a path.
 */
package app.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

import androidx.annotation.Nullable;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import androidx.exifinterface.media.ExifInterface;

public class BitmapUtils {

    /**
     * Returns the largest power of two that keeps half the image at least the requested size on
     * both sides. For example, 4000x3000 asked for 612x459 gives 4: halves of 2000x1500 and
     * 1000x750 still cover the request, but 500x375 does not. An image no larger than the request
     * gets 1.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int height = options.outHeight;
        int width = options.outWidth;
        int inSampleSize = 1;
        if (height > reqHeight || width > reqWidth) {
            // Start at 1 and keep doubling while the halved image still covers the requested size
            inSampleSize = 1;
            int halfHeight = height / 2;
            for (int halfWidth = width / 2; halfHeight / inSampleSize >= reqHeight && halfWidth / inSampleSize >= reqWidth; inSampleSize *= 2) {
            }
        }
        return inSampleSize;
    }

    public static File saveBitmap(File file, float maxWidth, float maxHeight, Bitmap.CompressFormat format, int quality, String savePath) throws IOException {
        File outFile = new File(savePath);
        File outParentFile = outFile.getParentFile();
        FileOutputStream fos = null;
        // The output stream is opened before decoding, so the file at savePath is created even
        // when decoding then fails with the IOException below.
        if (!outParentFile.exists()) {
            outParentFile.mkdirs();
        }

        try {
            fos = new FileOutputStream(outFile);
            Bitmap bitmap = BitmapUtils.decodeSampledBitmap(file, maxWidth, maxHeight);
            if (bitmap == null) {
                throw new IOException("Could not decode bitmap: " + file.getAbsolutePath());
            }
            bitmap.compress(format, quality, fos);
        } finally {
            if (fos != null) {
                fos.flush();
                fos.close();
            }
        }
        return new File(savePath);
    }

    @Nullable
    public static Bitmap decodeSampledBitmap(File file, float maxWidth, float maxHeight) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // This first pass only fills outWidth and outHeight. The returned bitmap is null and is
        // replaced by the second decode.
        options.inJustDecodeBounds = true;
        Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        int actualHeight = options.outHeight;
        int actualWidth = options.outWidth;
        float aspectWidth = (float) actualWidth;
        float aspectHeight = (float) actualHeight;
        float bitmapRatio = aspectWidth / aspectHeight;
        float maxRatio = maxWidth / maxHeight;
        int finalWidth;
        int finalHeight;
        // The target fits inside the maximum box with the image's own aspect ratio. For example,
        // 4000x3000 in a 612x816 box is wider than the box, so it becomes 612x459, while images
        // already inside the box keep their size.
        if (actualHeight > maxHeight || actualWidth > maxWidth) {
            if (bitmapRatio < maxRatio) {
                finalWidth = (int) (maxHeight / aspectHeight * aspectWidth);
                finalHeight = (int) maxHeight;
            } else if (bitmapRatio > maxRatio) {
                finalHeight = (int) (maxWidth / aspectWidth * aspectHeight);
                finalWidth = (int) maxWidth;
            } else {
                finalHeight = (int) maxHeight;
                finalWidth = (int) maxWidth;
            }
        } else {
            finalHeight = actualHeight;
            finalWidth = actualWidth;
        }
        options.inSampleSize = calculateInSampleSize(options, finalWidth, finalHeight);
        options.inJustDecodeBounds = false;
        options.inDither = false;
        options.inPurgeable = true;
        options.inInputShareable = true;
        options.inTempStorage = new byte[16384];
        // Running out of memory on either this decode or the allocation below returns null.
        try {
            bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        } catch (OutOfMemoryError exception) {
            exception.printStackTrace();
            return null;
        }
        Bitmap scaledBitmap;
        try {
            scaledBitmap = Bitmap.createBitmap(finalWidth, finalHeight, Bitmap.Config.ARGB_8888);
        } catch (OutOfMemoryError exception) {
            exception.printStackTrace();
            return null;
        }
        // After the second decode, outWidth and outHeight hold the sampled size, and these ratios
        // scale it to the target. In the 4000x3000 example, 1000x750 scales by 0.612 to 612x459
        // and is drawn centred with bitmap filtering.
        float ratioX = (float) finalWidth / (float) options.outWidth;
        float ratioY = (float) finalHeight / (float) options.outHeight;
        float middleX = (float) finalWidth / 2.0F;
        float middleY = (float) finalHeight / 2.0F;
        Matrix scaleMatrix = new Matrix();
        scaleMatrix.setScale(ratioX, ratioY, middleX, middleY);
        Canvas canvas = new Canvas(scaledBitmap);
        canvas.setMatrix(scaleMatrix);
        canvas.drawBitmap(bitmap, middleX - (float) (bitmap.getWidth() >> 1), middleY - (float) (bitmap.getHeight() >> 1), new Paint(Paint.FILTER_BITMAP_FLAG));

        bitmap.recycle();

        // Rotate the result according to the EXIF orientation of the source file
        try {
            ExifInterface exif = new ExifInterface(file.getAbsolutePath());

            // EXIF orientations 6, 3 and 8 map to turns of 90, 180 and 270 degrees. Any other
            // value, including the default 0 when the tag is missing, keeps the identity matrix. A
            // 90 or 270 turn swaps width and height, and a failed EXIF read returns the bitmap
            // unrotated.
            int orientation = exif.getAttributeInt("Orientation", 0);
            Matrix matrix = new Matrix();
            if (orientation == 6) {
                matrix.postRotate(90F);
            } else if (orientation == 3) {
                matrix.postRotate(180F);
            } else if (orientation == 8) {
                matrix.postRotate(270F);
            }

            scaledBitmap = Bitmap.createBitmap(scaledBitmap, 0, 0, scaledBitmap.getWidth(), scaledBitmap.getHeight(), matrix, true);

        } catch (IOException e) {
            e.printStackTrace();
        }

        return scaledBitmap;
    }
}
