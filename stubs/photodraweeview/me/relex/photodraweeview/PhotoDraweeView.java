// Stand-in for PhotoDraweeView: a Fresco SimpleDraweeView with pinch, double-tap zoom and drag.
package me.relex.photodraweeview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.ViewParent;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;

public class PhotoDraweeView extends SimpleDraweeView {

    private static final float MIN_SCALE = 1f;
    private static final float MID_SCALE = 1.75f;
    private static final float MAX_SCALE = 3f;

    private final Matrix drawMatrix = new Matrix();
    private final RectF displayRect = new RectF();
    private final float[] values = new float[9];
    private ScaleGestureDetector scaleDetector;
    private GestureDetector gestureDetector;
    private boolean enableDraweeMatrix = true;
    private int imageWidth = -1;
    private int imageHeight = -1;
    private OnViewTapListener onViewTapListener;

    public PhotoDraweeView(Context context) {
        super(context);
        init(context);
    }

    public PhotoDraweeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public PhotoDraweeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        // The zoom works on the whole image fitted into the view.
        if (hasHierarchy()) {
            getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.FIT_CENTER);
        }
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float scale = getScale();
                float factor = detector.getScaleFactor();
                float target = Math.max(MIN_SCALE * 0.75f, Math.min(MAX_SCALE, scale * factor));
                factor = target / scale;
                drawMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                fixBounds();
                return true;
            }

            @Override
            public void onScaleEnd(ScaleGestureDetector detector) {
                // Below the minimum scale the stub snaps straight back to the fitted image, while
                // the library animates the zoom back.
                if (getScale() < MIN_SCALE) {
                    drawMatrix.reset();
                    invalidate();
                }
            }
        });
        // This stub gives a drag no fling, so the image stops when the finger lifts, whereas the
        // library's PhotoDraweeView keeps it sliding after a fast swipe.
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                if (scaleDetector.isInProgress()) {
                    return false;
                }
                drawMatrix.postTranslate(-distanceX, -distanceY);
                fixBounds();
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (onViewTapListener != null) {
                    onViewTapListener.onViewTap(PhotoDraweeView.this, e.getX(), e.getY());
                    return true;
                }
                return performClick();
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                float scale = getScale();
                // The stub jumps straight to the next level (under 1.75 goes to 1.75, under 3 goes
                // to 3, otherwise back to 1), while the library's double tap animates the change.
                float target = scale < MID_SCALE ? MID_SCALE : scale < MAX_SCALE ? MAX_SCALE : MIN_SCALE;
                if (target == MIN_SCALE) {
                    drawMatrix.reset();
                } else {
                    drawMatrix.postScale(target / scale, target / scale, e.getX(), e.getY());
                }
                fixBounds();
                return true;
            }
        });
    }

    public void setOnViewTapListener(OnViewTapListener listener) {
        onViewTapListener = listener;
    }

    public OnViewTapListener getOnViewTapListener() {
        return onViewTapListener;
    }

    /** Turns the zoom matrix on or off; off also resets it. */
    public void setEnableDraweeMatrix(boolean enable) {
        enableDraweeMatrix = enable;
        if (!enable) {
            drawMatrix.reset();
        }
        invalidate();
    }

    public boolean isEnableDraweeMatrix() {
        return enableDraweeMatrix;
    }

    /** Tells the view the size of the image shown, and resets the zoom. */
    public void update(int imageInfoWidth, int imageInfoHeight) {
        imageWidth = imageInfoWidth;
        imageHeight = imageInfoHeight;
        drawMatrix.reset();
        invalidate();
    }

    /** Shows the picture at uri and fits the zoom to it once it has loaded. */
    public void setPhotoUri(Uri uri) {
        setController(Fresco.newDraweeControllerBuilder()
                .setUri(uri)
                .setOldController(getController())
                .setControllerListener(new BaseControllerListener<ImageInfo>() {
                    @Override
                    public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable animatable) {
                        if (imageInfo != null) {
                            update(imageInfo.getWidth(), imageInfo.getHeight());
                        }
                    }
                })
                .build());
    }

    public float getScale() {
        drawMatrix.getValues(values);
        return (float) Math.sqrt(values[Matrix.MSCALE_X] * values[Matrix.MSCALE_X]
                + values[Matrix.MSKEW_Y] * values[Matrix.MSKEW_Y]);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!enableDraweeMatrix) {
            return super.onTouchEvent(event);
        }
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        ViewParent parent = getParent();
        if (parent != null) {
            // Let a pager take the swipe unless the image is zoomed and not at an edge.
            int action = event.getActionMasked();
            boolean zoomed = getScale() > MIN_SCALE + 0.01f;
            boolean keep = scaleDetector.isInProgress() || event.getPointerCount() > 1 || (zoomed && !atHorizontalEdge());
            parent.requestDisallowInterceptTouchEvent(keep && action != MotionEvent.ACTION_UP
                    && action != MotionEvent.ACTION_CANCEL);
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (!enableDraweeMatrix || drawMatrix.isIdentity()) {
            super.onDraw(canvas);
            return;
        }
        int saveCount = canvas.save();
        canvas.concat(drawMatrix);
        super.onDraw(canvas);
        canvas.restoreToCount(saveCount);
    }

    /** The image's rectangle in the view before zoom: fitted and centred (the whole view when unknown). */
    private RectF baseRect() {
        float viewWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        float viewHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        RectF rect = new RectF(getPaddingLeft(), getPaddingTop(), getPaddingLeft() + viewWidth,
                getPaddingTop() + viewHeight);
        if (imageWidth > 0 && imageHeight > 0 && viewWidth > 0 && viewHeight > 0) {
            float scale = Math.min(viewWidth / imageWidth, viewHeight / imageHeight);
            float w = imageWidth * scale;
            float h = imageHeight * scale;
            rect.left = getPaddingLeft() + (viewWidth - w) / 2;
            rect.top = getPaddingTop() + (viewHeight - h) / 2;
            rect.right = rect.left + w;
            rect.bottom = rect.top + h;
        }
        return rect;
    }

    private boolean atHorizontalEdge() {
        displayRect.set(baseRect());
        drawMatrix.mapRect(displayRect);
        return displayRect.left >= -0.5f || displayRect.right <= getWidth() + 0.5f;
    }

    /** Keeps the zoomed image covering the view (or centred where it is smaller than the view). */
    private void fixBounds() {
        displayRect.set(baseRect());
        drawMatrix.mapRect(displayRect);
        float dx = 0;
        float dy = 0;
        int width = getWidth();
        int height = getHeight();
        if (displayRect.width() <= width) {
            dx = (width - displayRect.width()) / 2 - displayRect.left;
        } else if (displayRect.left > 0) {
            dx = -displayRect.left;
        } else if (displayRect.right < width) {
            dx = width - displayRect.right;
        }
        if (displayRect.height() <= height) {
            dy = (height - displayRect.height()) / 2 - displayRect.top;
        } else if (displayRect.top > 0) {
            dy = -displayRect.top;
        } else if (displayRect.bottom < height) {
            dy = height - displayRect.bottom;
        }
        drawMatrix.postTranslate(dx, dy);
        invalidate();
    }
}
