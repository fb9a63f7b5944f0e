/*
 * Applies a fixed Typeface to the paint both when the spanned text is measured and when it is
 * drawn, through the shared static applyTypeface.
 */
package app.util;

import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

import androidx.annotation.NonNull;

/**
 * 为文字设置指定字体的 Span
 */
public class TypefaceSpan extends MetricAffectingSpan {
    public final Typeface typeface;

    public TypefaceSpan(Typeface typeface) {
        this.typeface = typeface;
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        applyTypeface(ds, typeface);
    }

    @Override
    public void updateMeasureState(@NonNull TextPaint tp) {
        // Measuring with the same typeface keeps line breaks and widths consistent with the drawn
        // glyphs.
        applyTypeface(tp, typeface);
    }

    public static void applyTypeface(Paint p, Typeface tf) {
        // 设置当前画笔的文字字体样式
        p.setTypeface(tf);
    }
}
