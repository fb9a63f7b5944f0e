package app.imageloader;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

public class BitmapUtils {

    /**
     * Scales uniformly by one side only and draws from the top-left corner. Anything past the
     * right or bottom edge is cut off.
     */
    public static Bitmap scaleToCover(Bitmap source, int viewWidth, int viewHeight) {
        if (source == null) {
            return null;
        }

        float scale;
        // Sources relatively taller than the view match the view width, others match the view
        // height. For a 400x800 source in a 200x200 view, scale is 0.5, giving 200x400 with the
        // lower half clipped.
        if ((long) source.getWidth() * viewHeight < (long) source.getHeight() * viewWidth) {
            scale = (float) viewWidth / source.getWidth();
        } else {
            scale = (float) viewHeight / source.getHeight();
        }


        Matrix m = new Matrix();
        m.setScale(scale, scale);

        // Non-positive view sizes make createBitmap throw.
        Bitmap canvasBitmap = Bitmap.createBitmap(viewWidth, viewHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(canvasBitmap);
        canvas.concat(m);
        canvas.drawBitmap(source, 0, 0, new Paint());

        return canvasBitmap;
    }
}
