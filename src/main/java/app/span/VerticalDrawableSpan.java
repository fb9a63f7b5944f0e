/*
 * Span that draws its drawable at the x that text layout supplies, but at a fixed vertical offset
 * stored in baseline, ignoring the line's top, y and bottom.
 */
package app.span;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.style.DynamicDrawableSpan;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;

public class VerticalDrawableSpan extends DynamicDrawableSpan {

    public Drawable drawable;
    public float baseline;


    public VerticalDrawableSpan(Drawable drawable, float baseline) {
        this.drawable = drawable;
        this.baseline = baseline;
    }

    @Override
    public void draw(@NonNull Canvas canvas, CharSequence text, @IntRange(from = 0) int start, @IntRange(from = 0) int end, float x, int top, int y, int bottom, @NonNull Paint paint) {
        canvas.save();
        // Save and restore keep this translation from moving the text drawn after the span.
        canvas.translate(x, baseline);
        drawable.draw(canvas);
        canvas.restore();
    }

    @Override
    public Drawable getDrawable() {
        // DynamicDrawableSpan measures the span's width from this drawable's bounds, so they must
        // be set before layout.
        return drawable;
    }
}
