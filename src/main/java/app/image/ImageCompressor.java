/*
 * Holds compression settings and passes them to BitmapUtils; the defaults are a 612x816 maximum
 * and JPEG at quality 80. compress writes into the directory under the source file's name, and
 * compressTo writes under a chosen name. decode returns the resized bitmap without writing a file.
 * The chaining setters change the fields that later calls read.
 */
package app.image;

import android.graphics.Bitmap;

import java.io.File;
import java.io.IOException;

public class ImageCompressor {
    public float maxWidth = 612.0F;
    public float maxHeight = 816.0F;
    public Bitmap.CompressFormat format;
    public int quality;
    public String directory;

    public ImageCompressor(String directory) {
        this.format = Bitmap.CompressFormat.JPEG;
        this.quality = 80;
        this.directory = directory;
    }

    public File compressTo(File file, String imageName) throws IOException {
        // The output path is the directory and the name joined by the platform's separator.
        return BitmapUtils.saveBitmap(file, this.maxWidth, this.maxHeight, this.format, this.quality, this.directory + File.separator + imageName);
    }

    public Bitmap decode(File file) throws IOException {
        return BitmapUtils.decodeSampledBitmap(file, this.maxWidth, this.maxHeight);
    }

    public File compress(File file) throws IOException {
        return this.compressTo(file, file.getName());
    }

    public ImageCompressor setFormat(Bitmap.CompressFormat format) {
        this.format = format;
        return this;
    }

    public ImageCompressor setDirectory(String directory) {
        this.directory = directory;
        return this;
    }

    public ImageCompressor setMaxHeight(float maxHeight) {
        this.maxHeight = maxHeight;
        return this;
    }

    public ImageCompressor setMaxWidth(float maxWidth) {
        this.maxWidth = maxWidth;
        return this;
    }

    public ImageCompressor setQuality(int quality) {
        this.quality = quality;
        return this;
    }
}
