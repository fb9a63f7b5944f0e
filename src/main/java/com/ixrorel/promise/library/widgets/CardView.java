/*
 * Rounds each corner of a card with its own radius by clipping, not by the card's single built-in
 * radius. The constructor reads four corner sizes from layout attributes. Each onDraw rebuilds one
 * rounded-rectangle path from them and intersects the canvas clip with it before the base class
 * draws.
 */
package com.ixrorel.promise.library.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ixrorel.promise.library.R;

public class CardView extends androidx.cardview.widget.CardView {

    /**
     * Corner radii in pixels, read once in the constructor. An attribute left unset gives 0, which
     * is a square corner.
     */
    public final float topLeftRadius, topRightRadius, bottomRightRadius, bottomLeftRadius;

    public final Path clipPath = new Path();

    public CardView(@NonNull Context context) {
        this(context, null);
    }

    public CardView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, R.attr.materialCardViewStyle);
    }

    public CardView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // 圆角由自定义属性裁剪实现
        setRadius(0);
        // 获取自定义属性
        TypedArray arr = context.obtainStyledAttributes(attrs, R.styleable.CardView);
        topLeftRadius = arr.getDimension(R.styleable.CardView_topLeftRadius, 0);
        topRightRadius = arr.getDimension(R.styleable.CardView_topRightRadius, 0);
        bottomRightRadius = arr.getDimension(R.styleable.CardView_bottomRightRadius, 0);
        bottomLeftRadius = arr.getDimension(R.styleable.CardView_bottomLeftRadius, 0);
        arr.recycle();
        // The view must draw for the framework to call onDraw, which is where the clip is set.
        setWillNotDraw(false);
    }

    /**
     * Converts the view's drawing rectangle to float form for Path. That rectangle is the view's
     * own bounds shifted by its current scroll.
     */
    private RectF getRectF() {
        Rect rect = new Rect();
        getDrawingRect(rect);
        return new RectF(rect);
    }

    @Override
    public void onDraw(Canvas canvas) {
        // The path is reset on every draw so that a changed size does not add a second rectangle
        // to the old one.
        clipPath.reset();
        RectF rectF = this.getRectF();
        // Path takes an x and a y radius per corner, clockwise from top-left, so each value
        // appears twice. Radii 8, 8, 0, 0 round only the two top corners.
        float[] radii = new float[]{topLeftRadius, topLeftRadius, topRightRadius, topRightRadius,
                bottomRightRadius, bottomRightRadius, bottomLeftRadius, bottomLeftRadius};
        clipPath.addRoundRect(rectF, radii, Path.Direction.CW);
        canvas.clipPath(clipPath, Region.Op.INTERSECT);
        super.onDraw(canvas);
    }

}
