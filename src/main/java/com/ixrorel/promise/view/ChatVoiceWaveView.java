/*
 * Draws a strip of thin vertical bars on a transparent TextureView and highlights bars outward
 * from the center in proportion to a progress value. drawBars paints the plain bars when the
 * surface becomes available or on refresh, and setProgress repaints through drawWave. Both lock
 * the surface canvas, clear it and post the frame, so each call replaces the whole picture.
 */
package com.ixrorel.promise.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.SurfaceTexture;
import android.util.AttributeSet;
import android.view.TextureView;

import androidx.annotation.FloatRange;

import app.dimen.DensityUtils;

public class ChatVoiceWaveView extends TextureView implements TextureView.SurfaceTextureListener {

    /**
     * 2 dp: the gap between bars, and half of it is the line width.
     */
    public final float barSpacing;
    // 柱子
    public Paint primaryPaint;
    // 高亮柱子
    public Paint secondaryPaint;

    public ChatVoiceWaveView(Context context) {
        this(context, null, 0);
    }

    public ChatVoiceWaveView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ChatVoiceWaveView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        barSpacing = DensityUtils.dpToPx(context, 2);

        primaryPaint = new Paint();
        primaryPaint.setColor(0x1A334054);
        primaryPaint.setAntiAlias(true);
        primaryPaint.setStyle(Paint.Style.FILL);
        // Lines take their thickness from the stroke width even with FILL style, so bars are 1 dp
        // wide.
        primaryPaint.setStrokeWidth(barSpacing / 2);

        secondaryPaint = new Paint();
        secondaryPaint.setColor(0x80334054);
        secondaryPaint.setAntiAlias(true);
        secondaryPaint.setStyle(Paint.Style.FILL);
        secondaryPaint.setStrokeWidth(barSpacing / 2);

        // Non-opaque, so cleared pixels show whatever is behind the view.
        setOpaque(false);
        setSurfaceTextureListener(this);
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        drawBars();
    }

    /**
     * 设置波动进度
     */
    public void setProgress(@FloatRange(from = 0, to = 1) float progress) {
        drawWave(progress);
    }

    public void refresh() {
        drawBars();
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {

    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        // Returning true lets the view release the SurfaceTexture itself.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {

    }

    public final synchronized void drawBars() {
        Canvas canvas = lockCanvas();
        if (canvas != null) {
            // CLEAR mode wipes the previous frame to transparent before redrawing.
            canvas.drawColor(0, PorterDuff.Mode.CLEAR);

            float height = getHeight();

            // Forty bars, each one spacing further right, cover x from 2 dp to 80 dp whatever the
            // view's width.
            for (int i = 0; i < 40; ++i) {
                canvas.drawLine(
                        barSpacing + i * barSpacing, 0,
                        barSpacing + i * barSpacing, height,
                        primaryPaint
                );
            }
        }
        unlockCanvasAndPost(canvas);
    }

    public final void drawWave(float progress) {
        Canvas canvas = lockCanvas();
        if (canvas != null) {
            canvas.drawColor(0, PorterDuff.Mode.CLEAR);

            float height = getHeight();

            // getWidth() / 2 is integer division before the float conversion, so an odd width puts
            // the center half a pixel left.
            float cX = getWidth() / 2;

            for (int i = 0; i < 40; ++i) {
                // Highlights mirror around the center. Progress 0.5 gives i from 0 to 10, which is
                // 11 pairs with i 0 drawn twice at the center; progress 1 reaches i 20, 40 dp on
                // each side.
                if (i <= 20 * progress) {
                    canvas.drawLine(
                            cX + i * barSpacing,
                            0,
                            cX + i * barSpacing,
                            height,
                            secondaryPaint
                    );
                    canvas.drawLine(
                            cX - i * barSpacing,
                            0,
                            cX - i * barSpacing,
                            height,
                            secondaryPaint
                    );
                }
                // Plain bars are drawn on every pass, after the highlights of the same index, so
                // where they overlap the plain bar paints over the highlight.
                canvas.drawLine(
                        barSpacing + i * barSpacing,
                        0,
                        barSpacing + i * barSpacing,
                        height,
                        primaryPaint
                );
            }
        }
        unlockCanvasAndPost(canvas);
    }

}
