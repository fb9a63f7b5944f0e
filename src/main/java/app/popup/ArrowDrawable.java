/*
 * Draws a filled triangle, in the paint color, inside its bounds, as the popup's arrow. The
 * constructor flips the given gravity, so the tip points toward the anchor. The path is built on
 * bounds changes, or lazily on the first draw. Alpha, color and color filter go to the paint, and
 * the opacity reported follows the paint's alpha.
 */
package app.popup;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;

import androidx.annotation.ColorInt;

/**
 * 气泡箭头
 *
 */
public final class ArrowDrawable extends ColorDrawable {
    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final int gravity;
    public final int backgroundColor;
    public Path path;

    public ArrowDrawable(@ColorInt int color, int gravity) {
        // Example: a popup at BOTTOM gives TOP here, which draws the tip at the top center.
        this.gravity = PopupUtils.flipGravity(gravity);
        this.backgroundColor = Color.TRANSPARENT;
        this.paint.setColor(color);
    }

    /**
     * Each case makes a triangle that spans the bounds, with its apex at the middle of the side
     * named by gravity. A gravity outside the four cases leaves the path empty.
     */
    public final synchronized void updatePath(Rect bounds) {
        this.path = new Path();
        switch (gravity) {
            case Gravity.TOP:
                path.moveTo(0, bounds.height());
                path.lineTo(bounds.width() / 2, 0);
                path.lineTo(bounds.width(), bounds.height());
                path.lineTo(0, bounds.height());
                break;
            case Gravity.BOTTOM:
                path.moveTo(0, 0);
                path.lineTo(bounds.width() / 2, bounds.height());
                path.lineTo(bounds.width(), 0);
                path.lineTo(0, 0);
                break;

            case Gravity.START:
                path.moveTo(bounds.width(), bounds.height());
                path.lineTo(0, bounds.height() / 2);
                path.lineTo(bounds.width(), 0);
                path.lineTo(bounds.width(), bounds.height());
                break;

            case Gravity.END:
                path.moveTo(0, 0);
                path.lineTo(bounds.width(), bounds.height() / 2);
                path.lineTo(0, bounds.height());
                path.lineTo(0, 0);
                break;
        }
        path.close();
    }


    @Override
    public void draw(Canvas canvas) {
        canvas.drawColor(backgroundColor);
        // The path is rebuilt here only if no bounds change has built it yet.
        if (path == null) {
            updatePath(getBounds());
        }
        canvas.drawPath(path, paint);
    }

    @Override
    public int getOpacity() {
        if (paint.getColorFilter() != null) {
            return PixelFormat.TRANSLUCENT;
        }
        // The top byte of the color is the alpha: 255 is opaque, 0 is transparent, and anything
        // else is translucent. A color filter always counts as translucent.
        switch (paint.getColor() >>> 24) {
            case 255: // 完全不透明

                return PixelFormat.OPAQUE;

            case 0: // 完全透明

                return PixelFormat.TRANSPARENT; // can skip all drawing

            default: // 半透明

                return PixelFormat.TRANSLUCENT;
        }
    }

    @Override
    public void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        updatePath(bounds);
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColor(@ColorInt int color) {
        paint.setColor(color);
    }

    @Override
    public void setColorFilter(ColorFilter filter) {
        paint.setColorFilter(filter);
    }
}
