/*
 * A FrameLayout that fades its children out toward chosen edges. Each child is drawn into its own
 * offscreen layer, and then a gradient strip edgeWidth deep is drawn with DST_OUT, which erases
 * the child where the gradient is opaque. Canvas rotations reuse that one top-edge strip for the
 * bottom, left and right edges. The edge_position attribute is a bit mask of the four flags, where
 * 0 means all edges, and edge_width defaults to 20dp. onSizeChanged rebuilds the shader and caches
 * the size that drawChild reads.
 */
package com.ixrorel.promise.library.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.ixrorel.promise.library.R;

import app.dimen.DensityUtils;

/**
 * 给一个布局加透明边和线性渐变
 */
public class EdgeGradientLayout extends FrameLayout {

    /**
     * The flags are bits 1, 2, 4 and 8, so an edgePosition of 5 selects top and left.
     */
    public int topFlag = 1;
    public int bottomFlag = topFlag << 1;
    public int leftFlag = topFlag << 2;
    public int rightFlag = topFlag << 3;

    /**
     * -1 is the int with all bits set, an opaque colour, and 0 is fully transparent. Under DST_OUT
     * only alpha matters, so the strip erases completely at the edge and not at all at edgeWidth.
     */
    public int[] gradientColors = new int[]{-1, 0};
    public float[] gradientPositions = new float[]{0, 1};

    public Paint paint;

    public int edgePosition;
    public float edgeWidth;
    public int viewWidth;
    public int viewHeight;

    public EdgeGradientLayout(Context context) {
        super(context);
        init(context, null);
    }

    public EdgeGradientLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public EdgeGradientLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    public final void init(Context context, AttributeSet attributeSet) {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
        // 设置混合模式
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
        // The one-argument constructor passes a null attribute set, which still yields the
        // defaults: position 0 (all edges) and a width of 20dp.
        TypedArray typedArray = context.obtainStyledAttributes(attributeSet, R.styleable.EdgeGradientLayout);
        edgePosition = typedArray.getInt(R.styleable.EdgeGradientLayout_edge_position, 0);
        edgeWidth = typedArray.getDimension(R.styleable.EdgeGradientLayout_edge_width, DensityUtils.dpToPx(getContext(),20));
        typedArray.recycle();
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateShader();
        // drawChild reads these cached sizes; until the first size change they are 0, and the
        // strips have no width.
        viewWidth = getWidth();
        viewHeight = getHeight();
    }

    @Override
    public void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    @Override
    public boolean drawChild(Canvas canvas, View child, long drawingTime) {
        // Each child gets a fresh transparent layer, so DST_OUT erases only that child's pixels
        // and not siblings or anything drawn earlier.
        int save = canvas.saveLayer(0, 0, getWidth(), getHeight(), null, Canvas.ALL_SAVE_FLAG);
        boolean result = super.drawChild(canvas, child, drawingTime);

        // 上
        if (edgePosition == 0 || (edgePosition & topFlag) != 0) {
            // The rect spans y 0 to edgeWidth, the same range as the shader, so it is fully erased
            // at the top edge and fades out inward.
            canvas.drawRect(0, 0, viewWidth, edgeWidth, paint);
        }
        // 下
        if (edgePosition == 0 || (edgePosition & bottomFlag) != 0) {
            int sc = canvas.save();
            // A 180-degree turn about the centre maps the top strip onto the bottom edge, with the
            // gradient reversed so the erasing is strongest at the bottom.
            canvas.rotate(180, viewWidth / 2f, viewHeight / 2f);
            canvas.drawRect(0, 0, viewWidth, edgeWidth, paint);
            canvas.restoreToCount(sc);
        }
        // After a 90 or 270 degree turn about the centre, width and height swap. With width 200
        // and height 400, v is 100: the rect spans -100 to 300 (400px, the full height), and the
        // shift by v puts it flush with the side edge.
        float v = (viewHeight - viewWidth) / 2f;
        // 左
        if (edgePosition == 0 || (edgePosition & leftFlag) != 0) {
            int sc = canvas.save();
            // A 270-degree turn lays the strip along the left edge, erasing most at x 0 and fading
            // out by x edgeWidth.
            canvas.rotate(270, viewWidth / 2f, viewHeight / 2f);
            canvas.translate(0, v);
            canvas.drawRect(0 - v, 0, viewWidth + v, edgeWidth, paint);
            canvas.restoreToCount(sc);
        }
        // 右
        if (edgePosition == 0 || (edgePosition & rightFlag) != 0) {
            int sc = canvas.save();
            // A 90-degree turn mirrors the left case onto the right edge.
            canvas.rotate(90, viewWidth / 2f, viewHeight / 2f);
            canvas.translate(0, v);
            canvas.drawRect(0 - v, 0, viewWidth + v, edgeWidth, paint);
            canvas.restoreToCount(sc);
        }

        // Restoring to the saved count composites the faded child layer onto the parent canvas.
        canvas.restoreToCount(save);
        return result;
    }

    public final void updateShader() {
        // The gradient runs along y from 0 to edgeWidth. CLAMP repeats the end colours outside
        // that range, though every rect drawn stays within it.
        LinearGradient lg = new LinearGradient(0, 0, 0, edgeWidth, gradientColors,
                gradientPositions, Shader.TileMode.CLAMP);
        paint.setShader(lg);
    }
}
