/*
 * Drawable that fills its bounds with a rounded rectangle in the background color and draws the
 * text centered on it. The text size and color are fixed at construction.
 */
package app.span;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class TextBadgeDrawable extends Drawable {
    public String text;
    public Paint paint = new Paint();
    public Rect bounds = new Rect();
    public int textColor;
    public int backgroundColor;
    public int radius = 0;

    public TextBadgeDrawable(String text, int textColor, float textSizePx, int backgroundColor) {
        this.text = text;
        this.textColor = textColor;
        this.backgroundColor = backgroundColor;
        paint.setTextAlign(Paint.Align.LEFT);
        paint.setTextSize(textSizePx);
        paint.setAntiAlias(true);
    }

    public TextBadgeDrawable(String text, int textColor, float textSizePx, int backgroundColor, int radius) {
        this.text = text;
        this.textColor = textColor;
        this.backgroundColor = backgroundColor;
        this.radius = radius;
        paint.setTextAlign(Paint.Align.LEFT);
        paint.setTextSize(textSizePx);
        paint.setAntiAlias(true);
    }

    @Override
    public void draw(@NonNull Canvas canvas) {
        paint.setColor(backgroundColor);
        if (radius == 0) {
            // The shape runs from the canvas origin to the right and bottom of the bounds, and
            // radius 0 means a pill: bottom 40 gives corners of 20.
            canvas.drawRoundRect(0, 0, getBounds().right, getBounds().bottom, getBounds().bottom >> 1, getBounds().bottom >> 1, paint);
        } else {
            canvas.drawRoundRect(0, 0, getBounds().right, getBounds().bottom, radius, radius, paint);
        }

        float bottom = getBounds().bottom;
        float right = getBounds().right;
        // Measures the text into the reused bounds Rect, whose top is negative above the baseline.
        paint.getTextBounds(text, 0, text.length(), bounds);
        // Centers horizontally while allowing for the left bearing: right 100, text width 30 and
        // left 2 give x = 50 - 15 - 2 = 33.
        float x = right / 2 - bounds.width() / 2.0F - bounds.left;
        // Picks the baseline so the glyph box is vertically centered: bottom 40 and text bounds
        // from -20 to 4 give 20 + 12 - 4 = 28, so the glyphs span 8 to 32.
        float y = bottom / 2 + bounds.height() / 2.0F - bounds.bottom;
        paint.setColor(textColor);
        canvas.drawText(text, x, y, paint);
    }

    @Override
    public void setAlpha(int i) {
    }

    @Override
    public void setColorFilter(@Nullable ColorFilter colorFilter) {

    }

    @Override
    public int getOpacity() {
        // Reports translucent because the rounded corners leave pixels uncovered.
        return PixelFormat.TRANSLUCENT;
    }
}
