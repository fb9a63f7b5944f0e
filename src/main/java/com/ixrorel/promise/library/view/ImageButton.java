/*
 * Extends an image view with a loading state and debounced clicks. startLoading disables the view
 * and runs a linear 0–360 animator with a one-second period. Each frame stores the angle and
 * schedules a redraw, and onDraw then replaces the normal image with an optional overlay color and
 * the loading bitmap, rotated about the view's center. The loading bitmap is built once from XML
 * attributes, scaled to the configured size. Image and background drawables are wrapped in
 * PressAlphaLayerDrawable, and click listeners are wrapped in DebouncedClickListener unless
 * setClickListener asks otherwise.
 */
package com.ixrorel.promise.library.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.PointerIcon;
import android.view.animation.LinearInterpolator;

import androidx.appcompat.widget.AppCompatImageView;

import com.ixrorel.promise.library.R;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import app.ui.widget.PressAlphaLayerDrawable;
import app.ui.widget.DebouncedClickListener;

public class ImageButton extends AppCompatImageView {

    /**
     * Chooses the onDraw branch and decides whether the animator restarts on reattach.
     */
    public boolean loading = false;

    public ValueAnimator rotateAnimator;
    /**
     * Current angle in degrees from the animator; stopLoading resets it to 0.
     */
    public int rotation;

    /**
     * Stays null when no loading_drawable attribute is given; loading then still disables the view
     * but draws the normal image.
     */
    public Bitmap loadingBitmap;
    public Paint paint;
    /**
     * Zero means no overlay is painted.
     */
    public int loadingLayerColor;

    public ImageButton(Context context) {
        super(context);
        initView(context, null);
    }

    public ImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    public ImageButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs);
    }

    /**
     * Runs on every animator frame; postInvalidate schedules the redraw that uses the new angle.
     */
    private void updateRotation(ValueAnimator valueAnimator) {
        rotation = (int) valueAnimator.getAnimatedValue();
        postInvalidate();
    }

    @Nullable
    public final Bitmap drawableToBitmap(@Nullable Drawable drawable, int defDisplayWidth) {
        if (drawable == null) return null;
        int width = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : defDisplayWidth;
        int height = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : defDisplayWidth;
        Canvas canvas = new Canvas();
        Bitmap map = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_4444);
        canvas.setBitmap(map);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return map;

    }

    public final void initView(Context context, AttributeSet attrs) {
        setScaleType(ScaleType.CENTER);
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.RED);
        paint.setStrokeWidth(5f);

        float drawableSize = 0;
        Drawable drawable = null;
        // A view built in code without attributes gets no loading bitmap and no overlay color.
        if (attrs != null) {
            TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.ImageButton);
            loadingLayerColor = ta.getColor(R.styleable.ImageButton_loading_layer_color, 0);
            drawableSize = ta.getDimension(R.styleable.ImageButton_loading_drawable_size, 0);
            drawable = ta.getDrawable(R.styleable.ImageButton_loading_drawable);
            ta.recycle();
        }

        Bitmap bitmap = drawableToBitmap(drawable, (int) drawableSize);
        if (bitmap != null) {
            Matrix matrix = new Matrix();
            // The scale factor comes from the height and applies to both axes, keeping the aspect
            // ratio: an intrinsic 48×48 drawable with a size of 24 gives f = 0.5 and a 24×24
            // bitmap.
            if (drawableSize > 0 && drawableSize != bitmap.getHeight()) {
                float f = drawableSize / bitmap.getHeight();
                matrix.postScale(f, f);
            }
            loadingBitmap = Bitmap.createBitmap(
                    bitmap,
                    0, 0,
                    bitmap.getWidth(), bitmap.getHeight(),
                    matrix,
                    true
            );
            bitmap.recycle();
        }
    }

    @Override
    public CharSequence getAccessibilityClassName() {
        // Accessibility services see a platform ImageButton, so the view is announced as a button.
        return android.widget.ImageButton.class.getName();
    }

    /**
     * canDouble true skips debouncing by going straight to super; false goes through the wrapping
     * override below.
     */
    public void setClickListener(@Nullable OnClickListener onClickListener, boolean canDouble) {
        if (canDouble) {
            super.setOnClickListener(onClickListener);
        } else {
            setOnClickListener(onClickListener);
        }
    }

    /**
     * 防抖处理点击事件
     *
     * @param onClickListener 原生的事件监听器
     */
    @Override
    public void setOnClickListener(@Nullable OnClickListener onClickListener) {
        // Even a null listener is wrapped, so super always receives a non-null wrapper.
        super.setOnClickListener(new DebouncedClickListener(onClickListener));
    }

    public boolean isLoading() {
        return loading;
    }

    /**
     * Disabling blocks clicks while loading. The animator is built once and reused: 0 to 360 over
     * 1000 ms, linear, restarting forever, so one full turn per second.
     */
    public void startLoading() {
        loading = true;
        setEnabled(false);
        if (rotateAnimator == null) {
            rotateAnimator = ValueAnimator.ofInt(0, 360);
            rotateAnimator.addUpdateListener(this::updateRotation);
            rotateAnimator.setRepeatMode(ValueAnimator.RESTART);
            rotateAnimator.setRepeatCount(ValueAnimator.INFINITE);
            rotateAnimator.setDuration(1000);
            rotateAnimator.setInterpolator(new LinearInterpolator());
        }
        rotateAnimator.start();
    }

    /**
     * Cancelling stops further updates; the redraw posted here shows the normal image again.
     */
    public void stopLoading() {
        loading = false;
        setEnabled(true);
        postInvalidate();
        if (rotateAnimator != null) {
            rotateAnimator.cancel();
        }
        rotation = 0;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Detaching cancels the animator, so a view that is still loading resumes spinning when
        // reattached.
        if (loading && rotateAnimator != null && !rotateAnimator.isStarted()) {
            rotateAnimator.start();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if (rotateAnimator != null) {
            rotateAnimator.cancel();
        }
        super.onDetachedFromWindow();
    }

    @Override
    public void onDraw(Canvas canvas) {
        // super.onDraw is skipped while loading, so the normal image is hidden.
        if (loading && loadingBitmap != null) {
            if (loadingLayerColor != 0) {
                canvas.drawColor(loadingLayerColor);
            }
            canvas.rotate(rotation, getWidth() >> 1, getHeight() >> 1);
            // Subtraction binds tighter than >>, so each coordinate is (view size − bitmap size) /
            // 2: width 100 and bitmap 24 give x = 38.
            canvas.drawBitmap(loadingBitmap, getWidth() - loadingBitmap.getWidth() >> 1, getHeight() - loadingBitmap.getHeight() >> 1, paint);
        } else {
            super.onDraw(canvas);
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.N)
    @Override
    public PointerIcon onResolvePointerIcon(MotionEvent event, int pointerIndex) {
        // The hand cursor is shown only when no explicit icon is set and the view is clickable and
        // enabled, so a loading (disabled) button falls back to the default.
        if (getPointerIcon() == null && isClickable() && isEnabled()) {
            return PointerIcon.getSystemIcon(getContext(), PointerIcon.TYPE_HAND);
        }
        return super.onResolvePointerIcon(event, pointerIndex);
    }

    @Override
    public void setBackgroundDrawable(Drawable background) {
        // Non-null drawables are wrapped; null is passed through to clear the background.
        super.setBackgroundDrawable(background != null ? new PressAlphaLayerDrawable(background) : background);
    }

    @Override
    public void setImageDrawable(@Nullable Drawable drawable) {
        super.setImageDrawable(drawable != null ? new PressAlphaLayerDrawable(drawable) : drawable);
    }
}
