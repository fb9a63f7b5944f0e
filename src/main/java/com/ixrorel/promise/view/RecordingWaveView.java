/*
 * Renders a bar waveform of audio levels onto a transparent TextureView surface. addLevel
 * normalises each incoming level, appends it to levels and redraws so the newest bar sits just
 * left of the horizontal centre. setProgress redraws instead with the bar at a given fraction of
 * the list placed at the centre, and later bars to its right. Each redraw locks the surface
 * canvas, clears it and draws vertical lines centred on the view's mid-height. The surface
 * listener triggers the first draw once the texture becomes available.
 */
package com.ixrorel.promise.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.SurfaceTexture;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.TextureView;

import androidx.annotation.FloatRange;

import java.util.LinkedList;
import java.util.List;

import app.dimen.DensityUtils;
import app.dimen.DeviceUtils;

/**
 * 录音状态下的波形视图
 */
public class RecordingWaveView extends TextureView implements TextureView.SurfaceTextureListener {

    // 噪声基准，低于这个值时只画最短的线
    public final static float NOISE_FLOOR = 25;
    // 最大线的高度
    public final static float MAX_LEVEL = 100;

    // 线间隔
    public final float barSpacing;
    public final float viewWidth;
    /**
     * Both values come from the display width, so the bar layout assumes a full-width view.
     */
    public final float centerX;

    public Paint paint;

    /**
     * Normalised levels in arrival order; only clear removes entries.
     */
    public List<Float> levels = new LinkedList<>();


    public RecordingWaveView(Context context) {
        this(context, null);
    }

    public RecordingWaveView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RecordingWaveView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        final DisplayMetrics displayMetrics = DeviceUtils.getDisplayMetrics(context);
        viewWidth = displayMetrics.widthPixels;
        centerX = viewWidth / 2;
        // The same value is the stroke width, while bars are placed two spacings apart, so each
        // gap is as wide as a bar.
        barSpacing = DensityUtils.dpToPx(context, 2);
        paint = new Paint();
        paint.setColor(0xFFFF990B);
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(barSpacing);

        setOpaque(false);
        setSurfaceTextureListener(this);

    }

    public void addLevel(float up) {
        // Example: input 55 becomes (55 - 25) * 1.5 = 45, while anything at or below 25 becomes
        // 1.3 so silence still shows a short bar.
        if (up - NOISE_FLOOR > 0) {
            up = (up - NOISE_FLOOR) * 1.5F;
        } else {
            up = 1.3F;
        }

        levels.add(up);
        drawWave();
    }

    public void clear() {
        levels.clear();
        drawWave();
    }

    public final synchronized void drawWave() {
        Canvas canvas = lockCanvas();
        if (canvas != null) {
            canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            int heightPx = getHeight();
            float lineByteLength = barSpacing * 2;
            float drawStartY = heightPx / 2f;
            // This is the number of bars that fit in half the width. Example: a 1080px screen at 3
            // px per dp gives barSpacing 6 and a step of 12, so 1080 / 12 / 2 = 45.
            int maxLineCount = (int) (viewWidth / lineByteLength / 2);
            // With 10 levels the first bar is at centerX - 120 and the last at centerX - 12, just
            // left of centre.
            float currentX = centerX - lineByteLength * Math.min(levels.size(), maxLineCount);
            // Only the newest maxLineCount levels are drawn; with 60 levels and 45 fitting,
            // drawing starts at index 15.
            int start = levels.size() >= maxLineCount ? levels.size() - maxLineCount : 0;
            for (int index = start; index < levels.size(); index++) {
                // The full line length equals level * height / 100, so a level of 100 spans the
                // whole height. Example: level 45 at height 200 draws from y 55 to 145.
                float value = (Float) levels.get(index) * heightPx / MAX_LEVEL / 2f;
                canvas.drawLine(currentX, drawStartY - value, currentX, drawStartY + value, paint);
                currentX += lineByteLength;
            }
        }
        unlockCanvasAndPost(canvas);
    }

    public final void drawWaveAt(int progress) {
        Canvas canvas = lockCanvas();
        if (canvas != null) {
            canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            int heightPx = getHeight();
            float lineByteLength = barSpacing * 2;
            float drawStartY = heightPx / 2f;
            int maxLineCount = (int) (viewWidth / lineByteLength / 2);
            // The bar at index progress lands exactly on centerX. Up to maxLineCount earlier bars
            // go to its left, and later bars fill the right half up to end.
            int end = Math.min(progress + maxLineCount, levels.size());
            float currentX = centerX - lineByteLength * Math.min(progress, maxLineCount);
            int start = progress >= maxLineCount ? progress - maxLineCount : 0;
            for (int index = start; index < end; index++) {
                float value = (Float) levels.get(index) * heightPx / MAX_LEVEL / 2f;
                canvas.drawLine(currentX, drawStartY - value, currentX, drawStartY + value, paint);
                currentX += lineByteLength;
            }
        }
        unlockCanvasAndPost(canvas);
    }

    /**
     * 设置进度
     *
     * @param percentage 百分比
     */
    public void setProgress(@FloatRange(from = 0F, to = 1F) float percentage) {
        // Example: 90 levels at 0.5 gives progress 45. The cast truncates toward zero.
        int progress = (int) (levels.size() * percentage);
        drawWaveAt(progress);
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        // lockCanvas yields a canvas only once the surface exists, so levels added before this
        // point are first shown here.
        drawWave();
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {

    }

    /**
     * Returning true lets TextureView release the SurfaceTexture itself.
     */
    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {

    }
}
