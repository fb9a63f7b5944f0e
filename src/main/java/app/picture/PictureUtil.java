/*
 * Loads pictures from file paths or content URIs into bitmaps sized for display, and can also
 * re-encode, rotate and save them. Each decode first reads only the image bounds and picks a
 * sample size with calculateInSampleSize. That size may then be replaced by a bucket chosen from
 * the width. Pixels are decoded, bitmaps wider than MAX_WIDTH are shrunk by resizeBitmap, and the
 * result is turned by the EXIF rotation read from the same source. The format comes from the hex
 * of a file's first four bytes looked up in FORMAT_BY_MAGIC, and most failures are logged and
 * returned as null, false or zero.
 */
package app.picture;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.hpplay.common.utils.LogUtil;

import device.DeviceInfo;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * 处理图片
 */
public class PictureUtil {
    public static final String TAG = "PictureUtil";
    public static final String JPG = "jpg";
    public static final String JPEG = "jpeg";
    public static final String PNG = "png";
    public static final String BMP = "bmp";
    /**
     * Keys are uppercase hex strings of exactly four bytes, the form produced by bytesToHex and
     * readFileHeader, so a lookup only matches when the header was read as four bytes.
     */
    public static final Map<String, String> FORMAT_BY_MAGIC = new HashMap();
    /**
     * MAX_WIDTH and MAX_HEIGHT set the 16:9 box that resizeBitmap fits images into. Decoders call
     * resizeBitmap only when a decoded width exceeds MAX_WIDTH.
     */
    public static final int MAX_WIDTH = 1280;
    public static final int MAX_HEIGHT = 720;

    static {
        FORMAT_BY_MAGIC.put("FFD8FFE0", JPG);
        FORMAT_BY_MAGIC.put("89504E47", PNG);
        FORMAT_BY_MAGIC.put("424D5A52", BMP);
    }

    /**
     * Each byte is masked to 0..255 and padded to two uppercase digits, so bytes 0x0A, 0xFF give
     * "0AFF". A null or empty array gives "", which matches no FORMAT_BY_MAGIC key.
     */
    public static String bytesToHex(byte[] bArr) {
        StringBuilder stringBuilder = new StringBuilder();
        if (bArr == null || bArr.length <= 0) {
            return "";
        } else {
            for (int i = 0; i < bArr.length; i++) {
                String hexString = Integer.toHexString(bArr[i] & 255);
                hexString = hexString.toUpperCase();
                if (hexString.length() < 2) {
                    stringBuilder.append(0);
                }
                stringBuilder.append(hexString);
            }
            return stringBuilder.toString();
        }
    }

    /**
     * 确定图片尺寸缩小比例
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // Raw height and width of image
        final int width = options.outHeight;
        final int height = options.outWidth;
        // The required box is turned to match the image's orientation. With the usual 1280x720
        // request, an image whose outHeight is 3000 and outWidth is 4000 compares 3000 with 720
        // and 4000 with 1280.
        if (width <= height) {
            int w = reqWidth;
            reqWidth = reqHeight;
            reqHeight = w;
        }
        int inSampleSize = 1;
        // The smaller of the two rounded ratios is used, so the image is not shrunk below the box
        // on its tighter side. In the 3000x4000 case the ratios are round(4.17)=4 and
        // round(3.125)=3, which gives 3. An image already inside the box keeps 1.
        if (width > reqWidth || height > reqHeight) {
            final int heightRatio = Math.round((float) width / (float) reqWidth);
            final int widthRatio = Math.round((float) height / (float) reqHeight);
            inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
        }
        return inSampleSize;
    }

    /**
     * 判断是否是jpg格式，无法识别的格式也按jpg处理
     */
    public static boolean isJpegFile(String path) {
        // readFileHeader returns null when the file cannot be read. HashMap.get(null) then yields
        // null, so unreadable files are also treated as JPEG.
        String result = readFileHeader(path);
        String type = FORMAT_BY_MAGIC.get(result);
        return TextUtils.isEmpty(type) || type.equals(JPG);
    }

    /**
     * 加载图片，非jpg格式先压缩保存为jpg
     */
    public static Bitmap loadBitmap(String path, int width, int height) {
        File file = new File(path);
        if (!file.exists()) {
            return null;
        }
        // JPEG files, and any unrecognised format, are decoded directly with sampling, resizing
        // and EXIF rotation.
        if (isJpegFile(path)) {
            return decodeFileSampled(path, width, height);
        } else {
            //转换成jpg
            String name = DeviceInfo.getInstance().storage.getCacheDir("cache_data_av") + File.separator + "localtemp.jpg";
            // Every non-JPEG load writes to the same cache file, so concurrent calls share and
            // overwrite it. The file is decoded below without sampling because saveScaledJpeg
            // already sized it, and no EXIF rotation is applied to this copy.
            if (!saveScaledJpeg(path, name, width, height)) {
                return null;
            }
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = false;
            return BitmapFactory.decodeFile(name, options);
        }
    }

    /**
     * The source is decoded with the same sampling, resize and rotation as decodeFileSampled and
     * re-encoded as JPEG at quality 90. The destination is created or truncated before the bitmap
     * is checked, so a false result can leave an empty or partial file. A decode failure returns
     * false without throwing.
     */
    public static boolean saveScaledJpeg(String path, String dstPath, int maxWidth, int maxHeight) {
        BufferedOutputStream fos = null;
        try {
            Bitmap bitmap = decodeFileSampled(path, maxWidth, maxHeight);
            if (!new File(dstPath).exists()) {
                new File(dstPath).createNewFile();
            }
            fos = new BufferedOutputStream(new FileOutputStream(dstPath));
            if (bitmap == null || !bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos)) {
                return false;
            }
            fos.flush();
            bitmap.recycle();
            fos.close();
            return true;
        } catch (IOException e) {
            LogUtil.warn(TAG, e);
            return false;
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    LogUtil.warn(TAG, e);
                }
            }
        }
    }

    /**
     * Reads the Orientation tag with a default of 1 and maps only the values 6, 8 and 3 to 90, 270
     * and 180 degrees. Every other value, and any exception while reading, gives 0, which callers
     * take as no rotation.
     */
    public static int getRotationDegrees(ExifInterface exifInterface) {
        int orientation;
        try {
            orientation = exifInterface.getAttributeInt("Orientation", 1);
        } catch (Exception e) {
            LogUtil.warn(TAG, e);
            return 0;
        }
        switch (orientation) {
            case 6:
                return 90;
            case 8:
                return 270;
            case 3:
                return 180;
            default:
                return 0;
        }
    }

    /**
     * A single read can return fewer than four bytes, and unfilled positions stay zero. The stream
     * is neither reset nor closed here, so the caller owns it and it is left four bytes further
     * on. The result is null only if reading throws.
     */
    public static String readHexHeader(InputStream input) {
        try {
            byte[] bArr = new byte[4];
            input.read(bArr, 0, 4);
            String result = bytesToHex(bArr);
            return result;
        } catch (Exception e) {
            LogUtil.warn(TAG, e);
        }
        return null;
    }

    /**
     * Opens the file on its own, so the caller's handle is not affected. The result is null when
     * opening or reading fails, and that null leads isJpegFile to return true.
     */
    public static String readFileHeader(String path) {
        String result = null;
        try {
            FileInputStream is = new FileInputStream(path);
            byte[] bArr = new byte[4];
            is.read(bArr, 0, 4);
            result = bytesToHex(bArr);
            is.close();
        } catch (Exception e) {
            LogUtil.warn(TAG, e);
        }
        return result;
    }

    /* 按16:9比例缩放图片，宽高取16的倍数 */
    public static Bitmap resizeBitmap(Bitmap bm, int newWidth, int newHeight) {
        // The output width and height are made multiples of 16 by truncation. Within the box,
        // 1000x600 becomes 992x592. Wider input keeps width 1280 and derives the height from the
        // integer steps below.
        int ratioWidth = (int) (16.0f * (newWidth / (float) MAX_WIDTH));
        int ratioHeight = (int) (9.0f * (newHeight / (float) MAX_HEIGHT));
        int outputWidth = 0;
        int outputHeight = 0;
        if (newWidth <= MAX_WIDTH && newHeight <= MAX_HEIGHT) {
            //未超过最大尺寸时只对齐到16的倍数
            outputHeight = ((int) (newHeight / 16f)) * 16;
            outputWidth = ((int) (newWidth / 16f)) * 16;
        } else if (newWidth > MAX_WIDTH) {
            //按比例缩放以适应最大宽度
            int scaledWidth = MAX_WIDTH;
            // The integer division truncates before the multiplication. For 2000x1125,
            // ratioWidth=(int)25.0=25 and ratioHeight=(int)14.06=14. That gives 1280/25=51, then
            // 51*14=714, then 714/16 truncates to 44, and 44*16=704. The output is 1280x704.
            int scaledHeight = (int) ((scaledWidth / ratioWidth * ratioHeight) / 16.0f) * 16;
            outputWidth = scaledWidth;
            outputHeight = scaledHeight;
        } else {
            //按比例缩放以适应最大高度
            int scaledheight = MAX_HEIGHT;
            int scaledWidth;
            scaledWidth = (int) ((scaledheight / ratioHeight * ratioWidth) / 16.0f) * 16;
            outputWidth = scaledWidth;
            outputHeight = scaledheight;
        }
        Matrix matrix = new Matrix();
        matrix.postScale((float) outputWidth / (float) newWidth, (float) outputHeight / (float) newHeight);
        return Bitmap.createBitmap(bm, 0, 0, newWidth, newHeight, matrix, true);
    }

    /**
     * The caller keeps ownership of the stream.
     */
    public static int getExifRotationFromStream(InputStream is) {
        try {
            // ExifInterface gained its InputStream constructor in API 24. On older devices this
            // returns 0 and stream input is never rotated.
            if (Build.VERSION.SDK_INT >= 24) {
                ExifInterface exifInterface = new ExifInterface(is);
                return getRotationDegrees(exifInterface);
            }
        } catch (IOException e) {
            LogUtil.warn(TAG, e);
        }
        return 0;
    }

    /**
     * An IOException while reading the file gives 0. Any other failure is left to
     * getRotationDegrees, which also yields 0.
     */
    public static int getExifRotationFromPath(String path) {
        try {
            ExifInterface exifInterface = new ExifInterface(path);
            return getRotationDegrees(exifInterface);
        } catch (IOException e) {
            LogUtil.warn(TAG, e);
            return 0;
        }
    }

    /**
     * Builds a new filtered bitmap rotated by the given degrees. The source is not recycled here,
     * so both callers recycle it once the result exists.
     */
    public static Bitmap rotateBitmap(int output_rotatedegress, Bitmap outoutbm) {
        Matrix matrix = new Matrix();
        matrix.postRotate(output_rotatedegress);
        Bitmap bm2 = Bitmap.createBitmap(outoutbm, 0, 0, outoutbm.getWidth(), outoutbm.getHeight(), matrix, true);
        return bm2;
    }

    /**
     * The existing content at the path is replaced.
     */
    public static File saveBytesToFile(byte[] bytes, String path) {
        File photo = null;
        BufferedOutputStream bos = null;
        try {
            photo = new File(path);
            if (!photo.exists()) {
                photo.createNewFile();
            }
            FileOutputStream fileOutputStream = new FileOutputStream(photo);
            bos = new BufferedOutputStream(fileOutputStream);
            bos.write(bytes);
            LogUtil.info(TAG, "picture save success path: " + path);
        } catch (Exception e) {
            LogUtil.warn(TAG, e);
            return photo;
        } finally {
            if (bos != null) {
                try {
                    bos.close();
                } catch (IOException e) {
                    LogUtil.warn(TAG, e);
                }
            }
        }
        // The File is returned after a failed write as well, so callers cannot tell from the
        // result whether the bytes were saved. The result is null only when building the File
        // itself threw.
        return photo;
    }

    /**
     * Null is allowed, and close failures are only logged, so cleanup in a finally block never
     * throws from here.
     */
    private static void closeQuietly(InputStream is) {
        if (is == null) {
            return;
        }
        try {
            is.close();
        } catch (IOException e) {
            LogUtil.warn(TAG, e);
        }
    }

    /**
     * The URI is opened three times: once for bounds, once for pixels and once for EXIF. Each
     * decode consumes its stream, so the same one cannot be reused. If any open fails the result
     * is null.
     */
    public static Bitmap decodeUriSampled(Uri uri, int reqWidth, int reqHeight) {
        long start = System.currentTimeMillis();
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        InputStream boundsInput = null;

        try {
            // The bounds stream is closed before the pixel stream is opened.
            boundsInput = AppInfoHelper.getContext().getContentResolver().openInputStream(uri);
        } catch (FileNotFoundException e) {
            return null;
        }
        Bitmap bitmap = null;
        try {
            BitmapFactory.decodeStream(boundsInput, null, options);
        } finally {
            closeQuietly(boundsInput);
        }
        int relWidth = options.outWidth;
        int relHight = options.outHeight;
        LogUtil.info(TAG, " relWidth : " + relWidth + " relHight : " + relHight);
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
        LogUtil.debug(TAG, options.outWidth + "  " + options.outHeight + "  " + options.inSampleSize);
        options.inJustDecodeBounds = false;
        //需要计算内存大小
        try {
            //原图所需内存大于目标尺寸所需内存时，按宽度重新设置采样率
            long totalMemory = relHight * relWidth * 4;
            LogUtil.debug(TAG, " -totalMemory---> " + totalMemory + "  options.inSampleSize " + options.inSampleSize);
            // When the source has more pixels than the request, the computed sample size is
            // replaced by one chosen only from the width. For example, a width of 4500 gives 4. A
            // width of exactly 4000, 5000, 6000, 7000 or 8000 matches no branch and keeps the
            // value from calculateInSampleSize.
            if (totalMemory > reqWidth * reqHeight * 4) {
                if (relWidth <= 3000) {
                    options.inSampleSize = 2;
                } else if (relWidth > 3000 && relWidth < 4000) {
                    options.inSampleSize = 3;
                } else if (relWidth > 4000 && relWidth < 5000) {
                    options.inSampleSize = 4;
                } else if (relWidth > 5000 && relWidth < 6000) {
                    options.inSampleSize = 5;
                } else if (relWidth > 6000 && relWidth < 7000) {
                    options.inSampleSize = 6;
                } else if (relWidth > 7000 && relWidth < 8000) {
                    options.inSampleSize = 7;
                } else if (relWidth > 8000) {
                    options.inSampleSize = 8;
                }
                options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                LogUtil.debug(TAG, " start zoom agin ");
            }
            long handle = System.currentTimeMillis();
            InputStream pixelInput;
            try {
                // A fresh stream is needed because the bounds pass already consumed the first one.
                pixelInput = AppInfoHelper.getContext().getContentResolver().openInputStream(uri);
            } catch (FileNotFoundException e) {
                return null;
            }
            try {
                bitmap = BitmapFactory.decodeStream(pixelInput, null, options);
            } finally {
                closeQuietly(pixelInput);
            }
            if (bitmap == null) {
                return null;
            }
            try {
                LogUtil.debug(TAG, " handle post size  " + bitmap.getWidth() + "   " + bitmap.getHeight() + "---------------" + (System.currentTimeMillis() - handle));
                // Only width is checked here, so a bitmap that is tall but no wider than MAX_WIDTH
                // is not resized.
                if (bitmap.getWidth() > MAX_WIDTH) {
                    long matrixResize = System.currentTimeMillis();
                    bitmap = resizeBitmap(bitmap, bitmap.getWidth(), bitmap.getHeight());
                    LogUtil.info(TAG, " matrixResize post size  " + bitmap.getWidth() + "   " + bitmap.getHeight() + "  haoshi  " + (System.currentTimeMillis() - matrixResize));
                }
                InputStream inStream;
                try {
                    // EXIF is read from a third stream because the decoded bitmap carries no
                    // orientation.
                    inStream = AppInfoHelper.getContext().getContentResolver().openInputStream(uri);
                } catch (FileNotFoundException e) {
                    return null;
                }
                final int rotation;
                try {
                    rotation = PictureUtil.getExifRotationFromStream(inStream);
                } finally {
                    closeQuietly(inStream);
                }

                // The rotated copy replaces the input, which is recycled, so only one bitmap is
                // returned to the caller.
                if (rotation != 0) {
                    LogUtil.info(TAG, "  getWidth---> " + bitmap.getWidth() + "  getHeight " + bitmap.getHeight());
                    Bitmap rotateBitmap = PictureUtil.rotateBitmap(rotation, bitmap);
                    bitmap.recycle();
                    return rotateBitmap;
                }
            } catch (Exception e1) {
                LogUtil.warn(TAG, e1);
                return null;
            }
        } catch (OutOfMemoryError error) {
            LogUtil.warn(TAG, error);
            return null;
        }
        return bitmap;
    }

    /**
     * 从文件中解析图片
     */
    public static Bitmap decodeFileSampled(String pathName, int reqWidth, int reqHeight) {
        long start = System.currentTimeMillis();
        // First decode with inJustDecodeBounds=true to check dimensions
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // With inJustDecodeBounds set, this call only fills outWidth and outHeight. If the file
        // cannot be decoded those stay at their unset values.
        BitmapFactory.decodeFile(pathName, options);
        int relWidth = options.outWidth;
        int relHight = options.outHeight;
        LogUtil.info(TAG, " relWidth : " + relWidth + " relHight : " + relHight);
        // Calculate inSampleSize
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
        LogUtil.debug(TAG, options.outWidth + "  " + options.outHeight + "  " + options.inSampleSize);
        // Decode bitmap with inSampleSize set
        options.inJustDecodeBounds = false;
        //需要计算内存大小
        long totalMemory = relHight * relWidth * 4;
        Bitmap bitmap = null;
        try {
            //原图所需内存大于目标尺寸所需内存时，按宽度重新设置采样率
            LogUtil.debug(TAG, " -totalMemory---> " + totalMemory + "  options.inSampleSize " + options.inSampleSize);
            // This uses the same width buckets as decodeUriSampled. For example, a width of 7500
            // forces a sample size of 7 whenever the pixel count exceeds the request.
            if (totalMemory > reqWidth * reqHeight * 4) {
                if (relWidth <= 3000) {
                    options.inSampleSize = 2;
                } else if (relWidth > 3000 && relWidth < 4000) {
                    options.inSampleSize = 3;
                } else if (relWidth > 4000 && relWidth < 5000) {
                    options.inSampleSize = 4;
                } else if (relWidth > 5000 && relWidth < 6000) {
                    options.inSampleSize = 5;
                } else if (relWidth > 6000 && relWidth < 7000) {
                    options.inSampleSize = 6;
                } else if (relWidth > 7000 && relWidth < 8000) {
                    options.inSampleSize = 7;
                } else if (relWidth > 8000) {
                    options.inSampleSize = 8;
                }
                options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                LogUtil.debug(TAG, " start zoom agin ");
            }
            long handle = System.currentTimeMillis();
            // Failures in this decode return null. An OutOfMemoryError from the decode or the
            // later resize is caught below and also yields null.
            bitmap = BitmapFactory.decodeFile(pathName, options);
            if (bitmap == null) {
                return null;
            }
            try {
                LogUtil.debug(TAG, " handle post size  " + bitmap.getWidth() + "   " + bitmap.getHeight() + "---------------" + (System.currentTimeMillis() - handle));
                if (bitmap.getWidth() > MAX_WIDTH) {
                    long matrixResize = System.currentTimeMillis();
                    //宽度大于1280时使用matrix进行压缩
                    bitmap = resizeBitmap(bitmap, bitmap.getWidth(), bitmap.getHeight());
                    LogUtil.info(TAG, " matrixResize post size  " + bitmap.getWidth() + "   " + bitmap.getHeight() + "  haoshi  " + (System.currentTimeMillis() - matrixResize));
                }
                // EXIF is read from the path after resizing, and the rotation is applied to the
                // already-reduced bitmap.
                final int rotation = PictureUtil.getExifRotationFromPath(pathName);
                if (rotation != 0) {
                    LogUtil.info(TAG, "  getWidth---> " + bitmap.getWidth() + "  getHeight " + bitmap.getHeight());
                    Bitmap rotateBitmap = PictureUtil.rotateBitmap(rotation, bitmap);
                    bitmap.recycle();
                    bitmap = rotateBitmap;
                }
            } catch (Exception e1) {
                LogUtil.warn(TAG, e1);
                // Any failure during resize or rotation discards the decoded bitmap instead of
                // returning it unrotated.
                bitmap = null;
            }
        } catch (OutOfMemoryError error) {
            //内存溢出
            LogUtil.warn(TAG, error);
            bitmap = null;
        }
        return bitmap;
    }


}
