/*
 * Adds a loading state to the project's Button: a spinning bitmap, optionally followed by a text
 * message, with the pair centered horizontally. startLoading disables the button and drives a
 * 0–360 linear animator, one turn per second, whose frames store the angle and request redraws.
 * onDraw then replaces the normal content with an optional overlay color, the message and the
 * rotated bitmap. Detaching from the window calls stopLoading, so the loading state ends rather
 * than resuming on reattach.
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
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;

import com.ixrorel.promise.library.R;

import androidx.annotation.Nullable;

import app.dimen.DensityUtils;

public class SubmitButton extends Button {

    public boolean loading = false;

    public ValueAnimator rotateAnimator;
    public int rotation;

    public Bitmap loadingBitmap;
    public Paint paint;
    public int loadingLayerColor;
    /**
     * Null draws only the bitmap, centered in the view.
     */
    public String loadingMsg;
    /**
     * Gap in pixels between the bitmap and the message text.
     */
    public float loadingMsgPadding;
    /**
     * Reused on every draw to hold the measured text size without allocating in onDraw.
     */
    public Rect textBounds = new Rect();

    public SubmitButton(Context context) {
        super(context);
        initView(context, null);
    }

    public SubmitButton(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    public SubmitButton(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs);
    }

    /**
     * Animator frame callback: stores the angle and schedules a redraw.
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

    public final void initView(Context context, @Nullable AttributeSet attrs) {
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        // Without attributes the paint keeps this red color and Paint's default text size; with
        // attributes, both are overwritten below.
        paint.setColor(Color.RED);
        paint.setStrokeWidth(5f);

        float drawableSize = 0;
        Drawable drawable = null;
        if (attrs != null) {
            TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.SubmitButton);
            loadingLayerColor = ta.getColor(R.styleable.SubmitButton_loading_layer_color, 0);
            loadingMsg = ta.getString(R.styleable.SubmitButton_loading_msg);
            paint.setColor(ta.getColor(R.styleable.SubmitButton_loading_msg_color, Color.BLACK));
            // The default text size is 13dp converted to pixels.
            paint.setTextSize(ta.getDimension(R.styleable.SubmitButton_loading_msg_size, DensityUtils.dpToPx(context, 13.0f)));
            loadingMsgPadding = ta.getDimensionPixelSize(R.styleable.SubmitButton_loading_msg_padding, 0);
            drawableSize = ta.getDimension(R.styleable.SubmitButton_loading_drawable_size, 0);
            drawable = ta.getDrawable(R.styleable.SubmitButton_loading_drawable);
            ta.recycle();
        }

        Bitmap bitmap = drawableToBitmap(drawable, (int) drawableSize);
        if (bitmap != null) {
            Matrix matrix = new Matrix();
            // Scales both axes by drawableSize / height: a 48 px drawable with a size of 24
            // becomes half size.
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

    public boolean isLoading() {
        return loading;
    }

    /**
     * The animator is created once and reused. Disabling the button blocks clicks while the
     * spinner runs.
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

    @Override
    public void onDetachedFromWindow() {
        // Ends loading and re-enables the button, so a detached view never keeps a running
        // animator.
        stopLoading();
        super.onDetachedFromWindow();
    }

    @Override
    public void onDraw(Canvas canvas) {
        // super.onDraw is skipped while loading, so the button's normal content is hidden.
        if (loading && loadingBitmap != null) {
            if (loadingLayerColor != 0) {
                canvas.drawColor(loadingLayerColor);
            }
            if (loadingMsg != null) {
                paint.getTextBounds(loadingMsg, 0, loadingMsg.length(), textBounds);
                int halfBitmapWidth = loadingBitmap.getWidth() >> 1;
                // Left edge of the bitmap-plus-text group: (300 − 24 − 8 − 100) / 2 = 84 for a 300
                // px view, 24 px bitmap, 8 px gap and 100 px text, so the text starts at 116.
                float startDrawPointX = ((getWidth() - loadingBitmap.getWidth() - loadingMsgPadding
                        - textBounds.width()) / 2f);
                // Vertically centers the text box: with ascent −12 and descent 4 in a 100 px view,
                // the baseline is 50 + 8 − 4 = 54.
                float baselineY = (getHeight() >> 1) + ((paint.descent() - paint.ascent()) / 2f) - paint.descent();
                // The text is drawn before the canvas is translated and rotated, so it stays
                // upright.
                canvas.drawText(
                        loadingMsg,
                        startDrawPointX + loadingBitmap.getWidth() + loadingMsgPadding,
                        baselineY,
                        paint
                );
                // Moves the origin to the bitmap's center, so the rotation turns it in place; both
                // draw offsets use half the bitmap width.
                canvas.translate(startDrawPointX + halfBitmapWidth, getHeight() >> 1);
                canvas.rotate(rotation);
                canvas.drawBitmap(
                        loadingBitmap,
                        -halfBitmapWidth,
                        -halfBitmapWidth,
                        paint
                );
            }else {
                // Without a message, the bitmap is rotated about the view center and drawn
                // centered, as (size − bitmap) >> 1.
                canvas.rotate(rotation, getWidth() >> 1, getHeight() >> 1);
                canvas.drawBitmap(
                        loadingBitmap,
                        getWidth() - loadingBitmap.getWidth() >> 1,
                        getHeight() - loadingBitmap.getHeight() >> 1,
                        paint
                );
            }
        } else {
            super.onDraw(canvas);
        }
    }

    /**
     * Also called from onDetachedFromWindow; resetting rotation makes the next start begin
     * upright.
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
}
