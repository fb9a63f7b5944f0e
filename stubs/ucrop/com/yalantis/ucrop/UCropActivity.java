// Stand-in for uCrop's UCropActivity: crops the image to the asked aspect ratio around its centre, without a UI.
package com.yalantis.ucrop;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;

import androidx.exifinterface.media.ExifInterface;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class UCropActivity extends Activity {

    private static final int MAX_DECODE_SIZE = 2048;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            return;
        }
        final Intent intent = getIntent();
        final Uri input = intent.getParcelableExtra(UCrop.EXTRA_INPUT_URI);
        final Uri output = intent.getParcelableExtra(UCrop.EXTRA_OUTPUT_URI);
        final float ratioX = intent.getFloatExtra(UCrop.EXTRA_ASPECT_RATIO_X, 0f);
        final float ratioY = intent.getFloatExtra(UCrop.EXTRA_ASPECT_RATIO_Y, 0f);
        final int maxX = intent.getIntExtra(UCrop.EXTRA_MAX_SIZE_X, 0);
        final int maxY = intent.getIntExtra(UCrop.EXTRA_MAX_SIZE_Y, 0);
        new Thread(() -> {
            Intent result = new Intent();
            int code;
            try {
                crop(input, output, ratioX, ratioY, maxX, maxY);
                // Only the output Uri goes back; uCrop's own activity also returns the cropped
                // image's aspect ratio, width, height and offsets.
                result.putExtra(UCrop.EXTRA_OUTPUT_URI, output);
                code = RESULT_OK;
            } catch (IOException | RuntimeException e) {
                result.putExtra(UCrop.EXTRA_ERROR, e);
                code = UCrop.RESULT_ERROR;
            }
            final int resultCode = code;
            runOnUiThread(() -> {
                setResult(resultCode, result);
                finish();
            });
        }, "ucrop").start();
    }

    private void crop(Uri input, Uri output, float ratioX, float ratioY, int maxX, int maxY) throws IOException {
        if (input == null || output == null) {
            throw new IllegalArgumentException("Both input and output Uri must be specified");
        }
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        try (InputStream in = open(input)) {
            BitmapFactory.decodeStream(in, null, bounds);
        }
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
            throw new IOException("Cannot decode " + input);
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        while (bounds.outWidth / (options.inSampleSize * 2) >= MAX_DECODE_SIZE
                || bounds.outHeight / (options.inSampleSize * 2) >= MAX_DECODE_SIZE) {
            options.inSampleSize *= 2;
        }
        Bitmap bitmap;
        try (InputStream in = open(input)) {
            bitmap = BitmapFactory.decodeStream(in, null, options);
        }
        if (bitmap == null) {
            throw new IOException("Cannot decode " + input);
        }
        int rotation = 0;
        try (InputStream in = open(input)) {
            ExifInterface exif = new ExifInterface(in);
            rotation = exif.getRotationDegrees();
        } catch (IOException ignored) {
            // No orientation tag: keep the image as stored.
        }
        Matrix matrix = new Matrix();
        if (rotation != 0) {
            matrix.postRotate(rotation);
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        if (rotation == 90 || rotation == 270) {
            int t = width;
            width = height;
            height = t;
        }
        // The largest centred rectangle of the asked ratio, in the upright image.
        int cropWidth = width;
        int cropHeight = height;
        if (ratioX > 0 && ratioY > 0) {
            float ratio = ratioX / ratioY;
            if ((float) width / height > ratio) {
                cropWidth = Math.round(height * ratio);
            } else {
                cropHeight = Math.round(width / ratio);
            }
        }
        float scale = 1f;
        if (maxX > 0 && maxY > 0 && (cropWidth > maxX || cropHeight > maxY)) {
            scale = Math.min((float) maxX / cropWidth, (float) maxY / cropHeight);
        }
        Bitmap upright = rotation != 0
                ? Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true) : bitmap;
        Matrix scaleMatrix = new Matrix();
        scaleMatrix.postScale(scale, scale);
        Bitmap cropped = Bitmap.createBitmap(upright, (width - cropWidth) / 2, (height - cropHeight) / 2,
                cropWidth, cropHeight, scaleMatrix, true);
        String path = output.getPath();
        // The format is picked from the output path's extension here, whereas uCrop takes it from
        // its compression-format option, which is JPEG by default.
        Bitmap.CompressFormat format = path != null && path.toLowerCase().endsWith(".png")
                ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
        try (OutputStream out = getContentResolver().openOutputStream(output)) {
            if (out == null) {
                throw new FileNotFoundException(String.valueOf(output));
            }
            cropped.compress(format, 90, out);
        }
    }

    private InputStream open(Uri uri) throws IOException {
        InputStream in = getContentResolver().openInputStream(uri);
        if (in == null) {
            throw new FileNotFoundException(String.valueOf(uri));
        }
        return in;
    }
}
