/*
 * Draws a circular progress indicator: an inner disc (filled or outlined), an arc whose sweep is
 * progress/maxProgress of a full turn starting from a chosen side, and the progress number over
 * them. Style values are read once from XML attributes in the constructor. onDraw then reuses one
 * Paint, reconfiguring it for the disc, the arc and the text in turn. setProgress caps the value
 * at maxProgress and schedules a redraw, while the other setters only store values for the next
 * draw. A negative progress switches to an error look, with a full ring and a double-size "!", and
 * as an OffsetListener the view shifts vertically with a scroll offset.
 */
package com.ixrorel.promise.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.ixrorel.promise.R;

import ui.scroll.OffsetListener;

import app.dimen.DensityUtils;

import androidx.core.content.ContextCompat;

/**
 * 圆形进度控件
 */
public class CircleProgressBar extends View implements OffsetListener {
    /**
     * 外圆环颜色
     */
    public int outsideColor;
    /**
     * 外圆环半径
     */
    public float outsideRadius;
    /**
     * 外圆环宽度
     */
    public float progressWidth;

    /**
     * 内圆颜色
     */
    public int insideColor;

    /**
     * 提示文字颜色
     */
    public int progressTextColor;
    /**
     * 提示文字文字大小
     */
    public float progressTextSize;


    /**
     * 当前进度
     */
    public int progress;
    /**
     * 最大进度
     */
    public int maxProgress;
    /**
     * 绘制方向
     */
    public int direction;
    /**
     * 内圆是否只绘制描边
     */
    public boolean stroke;

    /**
     * Scratch rectangles reused on every draw so onDraw allocates no geometry; textBounds receives
     * the measured text box and arcBounds the ring's square.
     */
    public Rect textBounds = new Rect();
    public RectF arcBounds = new RectF();
    /**
     * One Paint shared by every drawing step; onDraw reconfigures it before each shape, so the
     * order of settings there matters.
     */
    public Paint paint;

    public CircleProgressBar(Context context) {
        this(context, null);
    }

    public CircleProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Attributes are read by position within R.styleable.CircleProgressBar, so each numeric
        // index below must match that styleable's order; the second argument of each getter is the
        // value used when the attribute is absent.
        TypedArray attributes = context.getTheme().obtainStyledAttributes(
                attrs,
                R.styleable.CircleProgressBar,
                defStyleAttr, 0
        );

        outsideColor = attributes.getColor(
                3,
                ContextCompat.getColor(getContext(), R.color.color_white)
        );
        // The default radius is 60dp converted to pixels; the ring is stroked along this radius,
        // so half of progressWidth lies inside it and half outside.
        outsideRadius = attributes.getDimension(
                4,
                DensityUtils.dpToPx(getContext(), 60)
        );

        insideColor = attributes.getColor(
                1,
                ContextCompat.getColor(getContext(), R.color.color_black)
        );

        progressTextColor = attributes.getColor(
                7,
                ContextCompat.getColor(getContext(), R.color.color_white)
        );
        progressTextSize = attributes.getDimension(
                8,
                DensityUtils.dpToPx(getContext(), 14)
        );
        progressWidth = attributes.getDimension(
                9,
                DensityUtils.dpToPx(getContext(), 10)
        );
        stroke = attributes.getBoolean(
                6,
                false
        );

        progress = attributes.getInteger(
                5,
                0
        );

        maxProgress = attributes.getInt(
                2,
                100
        );

        // Holds an int code understood by DirectionEnum; the default BOTTOM code starts the arc at
        // 90 degrees, the six o'clock position.
        direction = attributes.getInt(
                0,
                DirectionEnum.BOTTOM.getDirection()
        );

        // Returns the TypedArray to the system pool, so no attribute may be read after this.
        attributes.recycle();

        paint = new Paint();
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Both circles are centred at (half, half), derived from the width alone, so the vertical
        // centre also equals half the width.
        int half = getWidth() / 2;
        // 绘制内切圆
        paint.setColor(insideColor);
        paint.setStyle(stroke ? Paint.Style.STROKE : Paint.Style.FILL);
        paint.setStrokeWidth(progressWidth);
        paint.setAntiAlias(true);
        // Drawn first so the arc paints over it; its radius outsideRadius + progressWidth reaches
        // half a stroke width beyond the ring's outer edge.
        canvas.drawCircle(
                half, half,
                outsideRadius + progressWidth,
                paint
        );
        paint.setStyle(Paint.Style.STROKE);
        // 绘制外圈
        paint.setColor(outsideColor);
        paint.setStrokeWidth(progressWidth);
        // The square whose inscribed circle has radius outsideRadius around the centre; drawArc
        // strokes along that circle.
        arcBounds.set(
                half - outsideRadius,
                half - outsideRadius,
                half + outsideRadius,
                half + outsideRadius
        );
        // Negative progress is the error state: a full 360 degree ring is drawn, whatever the
        // direction.
        if (progress < 0) {
            canvas.drawArc(
                    arcBounds,
                    0,
                    360,
                    false,
                    paint
            );
        } else {
            // The sweep is the fraction of a full turn, clockwise from the direction's start
            // angle; e.g. progress 25 of maxProgress 100 gives 360 * 0.25 = 90 degrees. The float
            // cast prevents integer division, which would give 0 for every value below the
            // maximum.
            canvas.drawArc(
                    arcBounds,
                    DirectionEnum.getDegreeOf(direction),
                    360 * (progress / (float) maxProgress),
                    false,
                    paint
            );
        }
        // 绘制进度
        // 获取绘制后的文字大小
        textBounds.setEmpty();

        // reset clears the STROKE style and stroke width left over from the ring before the text
        // settings are applied.
        paint.reset();
        paint.setColor(progressTextColor);
        if (progress < 0) {
            // The error "!" is drawn at twice the configured text size.
            paint.setTextSize(progressTextSize * 2);
        } else {
            paint.setTextSize(progressTextSize);
        }
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(0);
        paint.setAntiAlias(true);

        String progressTextStr = getProgressText();
        // Only the measured width is used, for horizontal placement; vertical placement comes from
        // the font metrics.
        paint.getTextBounds(progressTextStr, 0, progressTextStr.length(), textBounds);

        // 对齐
        Paint.FontMetricsInt fontMetricsInt = paint.getFontMetricsInt();
        // Centres the font's line box vertically: top is negative, so (height - bottom + top) / 2
        // is the box's top offset, and subtracting top moves down to the baseline. E.g. height
        // 140, top -20, bottom 5: (140 - 5 - 20) / 2 = 57, and 57 + 20 = 77.
        int baseLine = (getMeasuredHeight() - fontMetricsInt.bottom + fontMetricsInt.top) / 2 - fontMetricsInt.top;

        // X is (measuredWidth - textWidth - 2 * progressWidth) halved by the shift; e.g. width
        // 130, text 20, stroke 10 gives (130 - 20 - 20) >> 1 = 45, one stroke width left of the
        // exact centre 55.
        canvas.drawText(
                progressTextStr,
                (getMeasuredWidth() - textBounds.width() - (int) (progressWidth * 2)) >> 1,
                baseLine,
                paint
        );
    }

    /**
     * Returns "!" for negative progress and otherwise the decimal progress value.
     */
    private String getProgressText() {
        if (progress < 0) {
            return "!";
        }
        return progress + "";
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Unless the parent fixes a size, each side asks for 2 * outsideRadius + progressWidth,
        // the ring's outer diameter; e.g. radius 60px and width 10px give 130px.
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        if (widthMode != MeasureSpec.EXACTLY)
            widthSize = (int) (outsideRadius * 2 + progressWidth);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        if (heightMode != MeasureSpec.EXACTLY)
            heightSize = (int) (outsideRadius * 2 + progressWidth);
        setMeasuredDimension(
                widthSize, heightSize
        );
    }

    public int getOutsideColor() {
        return outsideColor;
    }

    public void setOutsideColor(int outsideColor) {
        this.outsideColor = outsideColor;
    }

    public float getOutsideRadius() {
        return outsideRadius;
    }

    public void setOutsideRadius(float outsideRadius) {
        this.outsideRadius = outsideRadius;
    }

    public float getProgressWidth() {
        return progressWidth;
    }

    public void setProgressWidth(float progressWidth) {
        this.progressWidth = progressWidth;
    }

    public int getInsideColor() {
        return insideColor;
    }

    public void setInsideColor(int insideColor) {
        this.insideColor = insideColor;
    }

    public int getProgressTextColor() {
        return progressTextColor;
    }

    public void setProgressTextColor(int progressTextColor) {
        this.progressTextColor = progressTextColor;
    }

    public float getProgressTextSize() {
        return progressTextSize;
    }

    public void setProgressTextSize(float progressTextSize) {
        this.progressTextSize = progressTextSize;
    }

    public synchronized float getProgress() {
        return progress;
    }

    /**
     * Caps progress at maxProgress but keeps negative values, which select the error display;
     * postInvalidate lets this be called from a non-UI thread.
     */
    public synchronized void setProgress(int progress) {
        this.progress = progress > maxProgress ? maxProgress : progress;
        postInvalidate();
    }

    public synchronized int getMaxProgress() {
        return maxProgress;
    }

    /**
     * Rejects negative values but accepts zero; it requests no redraw and does not re-cap the
     * current progress.
     */
    public synchronized void setMaxProgress(int maxProgress) {
        if (maxProgress < 0)
            throw new IllegalArgumentException("maxProgress should not be less than 0");
        this.maxProgress = maxProgress;
    }

    @Override
    public void onOffsetChanged(int offset) {
        // Moves the view up by the offset so it travels with the scrolled content.
        setTranslationY(-offset);
    }

    @Override
    public void onOffsetReset(int offset) {
        setTranslationY(offset);
    }

    /**
     * Maps direction codes to arc start angles in Android's clockwise-from-three-o'clock
     * convention.
     */
    public enum DirectionEnum {
        LEFT(0, 180),
        TOP(1, 270),
        RIGHT(2, 0),
        BOTTOM(3, 90);
        private final int direction;
        private final float degree;

        DirectionEnum(int direction, float degree) {
            this.direction = direction;
            this.degree = degree;
        }

        /**
         * Unknown codes resolve through fromDirection's RIGHT fallback, so e.g. code 7 gives 0
         * degrees.
         */
        public static float getDegreeOf(int direction) {
            DirectionEnum directionEnum = fromDirection(direction);
            if (directionEnum == null)
                return 0;
            return directionEnum.degree;
        }

        /**
         * Linear search over the constants by code; an unmatched code returns RIGHT rather than
         * null.
         */
        public static DirectionEnum fromDirection(int direction) {
            for (DirectionEnum value : DirectionEnum.values())
                if (value.matches(direction))
                    return value;
            return DirectionEnum.RIGHT;
        }

        public boolean matches(int direction) {
            return this.direction == direction;
        }

        public float getDegree() {
            return degree;
        }

        public int getDirection() {
            return direction;
        }
    }
}
