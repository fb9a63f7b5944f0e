package app.imageloader;

/**
 * The size, in pixels, that BitmapLoader asks the image pipeline to decode to.
 */
public class ResizeSpec {

    private final int width;
    private final int height;

    public ResizeSpec(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
