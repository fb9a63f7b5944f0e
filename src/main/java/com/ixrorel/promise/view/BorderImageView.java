/*
 * An image view that can draw a 1 dp opaque border with 4 dp rounded corners on top of its image.
 * setBorderVisible toggles the border and redraws.
 */
package com.ixrorel.promise.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

import app.dimen.DensityUtils;

public class BorderImageView extends AppCompatImageView {

    public RectF borderRect = new RectF();
    public Paint borderPaint = new Paint();
    /**
     * Width and radius are converted from dp to pixels once, at construction.
     */
    public float borderWidth;
    public float cornerRadius;
    public boolean borderVisible;

    public BorderImageView(Context context) {
        this(context, null);
    }

    public BorderImageView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BorderImageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        borderWidth = DensityUtils.dpToPx(context, 1);
        cornerRadius = DensityUtils.dpToPx(context, 4);

        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(borderWidth);
        borderPaint.setColor(0xFFFFB33C);
        borderPaint.setAntiAlias(true);
    }

    public void setBorderVisible(boolean borderVisible) {
        this.borderVisible = borderVisible;
        // invalidate schedules onDraw so the change shows at once.
        invalidate();
    }

    @Override
    public void onDraw(Canvas canvas) {
        // The border is drawn after the image, so it sits on top.
        super.onDraw(canvas);
        if (borderVisible) {
            // The stroke is centered on the rect, so insetting by half its width keeps it inside
            // the view; 1 dp at 3x density is 3 px, giving an inset of 1.5 px.
            float halfBorderWidth = borderWidth / 2;
            borderRect.set(
                    halfBorderWidth,
                    halfBorderWidth,
                    getWidth() - halfBorderWidth,
                    getHeight() - halfBorderWidth
            );
            canvas.drawRoundRect(
                    borderRect,
                    cornerRadius,
                    cornerRadius,
                    borderPaint
            );
        }
    }

}
