/*
 * Adds pinch zoom and panning to a Fresco image view by concatenating one Matrix onto the canvas
 * before the drawee draws. The scale detector multiplies the matrix and the running scale about a
 * fixed pivot. The gesture detector pans only while zoomed in and, on a confirmed single tap,
 * resets the zoom and calls tapListener. After a pinch ends and after each pan step,
 * clampTranslation shifts the matrix so no gap opens at the view's edges. Every new image resets
 * the zoom.
 */
package com.ixrorel.promise.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import com.facebook.drawee.view.SimpleDraweeView;

import com.facebook.drawee.interfaces.DraweeController;

public class ZoomableView extends SimpleDraweeView {


    public ScaleGestureDetector scaleDetector;

    public GestureDetector gestureDetector;

    /**
     * Product of all scale factors since the last reset, used only to compare against 1. For
     * example, factors 1.5 then 0.8 give 1.2.
     */
    public float scale = 1f;

    /**
     * Zero means unset. The first pinch fills each one with the view's center, and resetZoom does
     * not clear them, so later pinches keep scaling about that same point.
     */
    public float pivotX;
    public float pivotY;

    public Matrix matrix;

    public TapListener tapListener;


    public ZoomableView(Context context) {
        super(context);
        initGestures();
    }

    public ZoomableView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initGestures();
    }

    public ZoomableView(Context context, AttributeSet attrs, int defAttrStyle) {
        super(context, attrs, defAttrStyle);
        initGestures();
    }

    /**
     * matrix is null if this runs before initGestures has assigned it; scale still returns to 1 in
     * that case.
     */
    public final void resetZoom() {
        if (matrix != null) {
            matrix.reset();
        }
        scale = 1f;
        invalidate();
    }

    public final void initGestures() {

        matrix = new Matrix();

        ScaleGestureDetector.SimpleOnScaleGestureListener scaleListener = new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float scaleFactor = detector.getScaleFactor();
                scale *= scaleFactor;

                // 未设置缩放中心时使用视图中心
                if (pivotX == 0) {
                    pivotX = getWidth() / 2f;
                }
                if (pivotY == 0) {
                    pivotY = getHeight() / 2f;
                }

                matrix.postScale(scaleFactor, scaleFactor, pivotX, pivotY);
                invalidate();
                return true;
            }

            @Override
            public void onScaleEnd(ScaleGestureDetector detector) {
                super.onScaleEnd(detector);
                // Shrinking below the original size snaps back to the identity matrix. For
                // example, factors 0.9 then 0.8 give 0.72, which triggers a reset.
                if (scale < 1f) {
                    resetZoom();
                }
                clampTranslation();
            }
        };
        scaleDetector = new ScaleGestureDetector(getContext(), scaleListener);

        GestureDetector.SimpleOnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // GestureDetector reports distance as previous minus current position, so the
                // negation moves the image with the finger. Panning at scale 1 or below is
                // ignored.
                if (scale > 1f) {
                    matrix.postTranslate(-distanceX, -distanceY);
                    invalidate();
                    clampTranslation();
                }
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                // 单击时重置缩放并回调监听
                resetZoom();
                if (tapListener != null) {
                    tapListener.onTap();
                }
                return true;
            }

        };
        gestureDetector = new GestureDetector(getContext(), gestureListener);
    }

    @Override
    public void onDraw(Canvas canvas) {
        // save and restoreToCount keep the zoom transform from reaching anything drawn after this
        // view.
        int count = canvas.save();
        canvas.concat(matrix);
        super.onDraw(canvas);
        canvas.restoreToCount(count);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Always consumes the event. The tap and scroll detector sees events only while no pinch
        // is in progress, so a pinch is not also read as a pan.
        scaleDetector.onTouchEvent(event);
        if (!scaleDetector.isInProgress()) {
            gestureDetector.onTouchEvent(event);
        }
        return true;
    }

    /**
     * Maps the view rectangle through the matrix and shifts it back so it covers the view. A
     * 100-wide view at scale 2 about x=50 spans -50..150. Panning 70 left gives -120..80; right is
     * below 100, so deltaX is 20 and the span becomes -100..100. If both sides leave a gap, the
     * right and bottom checks win because they assign last.
     */
    public final void clampTranslation() {

        RectF mappedBounds = mapBounds(matrix);

        float deltaX = 0;
        float deltaY = 0;

        boolean needClamp = false;

        if (mappedBounds.left > 0) {
            deltaX = -mappedBounds.left;
            needClamp = true;
        }
        if (mappedBounds.top > 0) {
            deltaY = -mappedBounds.top;
            needClamp = true;
        }
        if (mappedBounds.right < getWidth()) {
            deltaX = getWidth() - mappedBounds.right;
            needClamp = true;
        }
        if (mappedBounds.bottom < getHeight()) {
            deltaY = getHeight() - mappedBounds.bottom;
            needClamp = true;
        }

        if (needClamp) {
            matrix.postTranslate(deltaX, deltaY);
            invalidate();
        }
    }

    public final RectF mapBounds(Matrix matrix) {
        // The bounds use the view's own local coordinates.
        RectF bounds = new RectF(0, 0, getWidth(), getHeight());
        // mapRect overwrites bounds in place with the transformed, axis-aligned rectangle.
        matrix.mapRect(bounds);
        return bounds;
    }

    @Override
    public void setController(DraweeController controller) {
        // Each new image starts unzoomed.
        resetZoom();
        super.setController(controller);
    }

    @Override
    public void setImageURI(Uri uri) {
        resetZoom();
        super.setImageURI(uri);
    }

    @Override
    public void setImageBitmap(Bitmap bitmap) {
        resetZoom();
        super.setImageBitmap(bitmap);
    }

    /**
     * Overloads rather than overrides View.setOnClickListener. Since onTouchEvent never calls the
     * superclass, this listener receives the confirmed single taps.
     */
    public void setOnClickListener(TapListener tapListener) {
        this.tapListener = tapListener;
    }

    public interface TapListener {
        void onTap();
    }


}
