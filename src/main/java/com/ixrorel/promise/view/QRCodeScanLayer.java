/*
 * Draws a semi-transparent dark overlay over everything outside a square scan window, plus four
 * white L-shaped corner brackets around that window. init computes the window once: a 234dp square
 * centred on the display width, with its top 152dp below the page top padding dimension. onDraw
 * reads scanRect and the corner sizes on every frame. getRect returns the same Rect instance, so
 * changes made through it show on the next draw.
 */
package com.ixrorel.promise.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.ixrorel.promise.R;

import androidx.annotation.Nullable;

import app.dimen.DensityUtils;
import app.dimen.DeviceUtils;

public class QRCodeScanLayer extends View {


    /**
     * 扫码范围
     */
    public Rect scanRect;

    public Paint paint;
    /**
     * cornerWidth is the bracket thickness (2dp) and cornerLength the arm length (24dp). The
     * brackets sit just outside scanRect, so each arm starts cornerWidth beyond the window edge.
     */
    public int cornerLength, cornerWidth;


    public QRCodeScanLayer(Context context) {
        super(context);
        init(context);
    }

    public QRCodeScanLayer(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public QRCodeScanLayer(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public final void init(Context context) {
        cornerWidth = DensityUtils.dpToPxInt(context, 2);
        cornerLength = DensityUtils.dpToPxInt(context, 24);
        int scanWidth = DensityUtils.dpToPxInt(context, 234);
        // Centring uses the display width, not this view's width, so the window is centred only
        // when the view spans the full screen width.
        int centerX = DeviceUtils.getDisplayMetrics(context).widthPixels / 2;

        scanRect = new Rect();

        int top = getResources().getDimensionPixelSize(R.dimen.page_padding_top);
        scanRect.top = top + DensityUtils.dpToPxInt(context, 152);
        // Example, assuming 3 px per dp: scanWidth is 702px, and on a 1080px-wide screen centerX
        // is 540, giving left 189 and right 891.
        scanRect.left = centerX - scanWidth / 2;
        scanRect.right = centerX + scanWidth / 2;
        scanRect.bottom = scanRect.top + scanWidth;

        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        final int width = getWidth();
        final int height = getHeight();

        // Alpha 0x70 keeps the dim translucent. The four rectangles tile the area around the
        // window. Because of the +1 offsets, the dim starts one pixel past the right and bottom
        // edges, so that column and row stay clear.
        paint.setColor(0x700E0E13);
        // top
        canvas.drawRect(0, 0, width, scanRect.top, paint);
        // left
        canvas.drawRect(0, scanRect.top, scanRect.left, scanRect.bottom + 1, paint);
        // right
        canvas.drawRect(scanRect.right + 1, scanRect.top, width, scanRect.bottom + 1, paint);
        // bottom
        canvas.drawRect(0, scanRect.bottom + 1, width, height, paint);

        // Each corner is a horizontal arm and a vertical arm that overlap in a cornerWidth square
        // at the outer corner. Example with left 189, top 300, width 6 and length 72: the
        // horizontal arm spans x 183..255, y 294..300, and the vertical arm spans x 183..189, y
        // 294..366.
        paint.setColor(Color.WHITE);
        // left top
        canvas.drawRect(scanRect.left - cornerWidth, scanRect.top - cornerWidth, scanRect.left - cornerWidth + cornerLength, scanRect.top, paint);
        canvas.drawRect(scanRect.left - cornerWidth, scanRect.top - cornerWidth, scanRect.left, scanRect.top - cornerWidth + cornerLength, paint);
        // left bottom
        canvas.drawRect(scanRect.left - cornerWidth, scanRect.bottom + cornerWidth - cornerLength, scanRect.left, scanRect.bottom + cornerWidth, paint);
        canvas.drawRect(scanRect.left - cornerWidth, scanRect.bottom, scanRect.left - cornerWidth + cornerLength, scanRect.bottom + cornerWidth, paint);
        // right top
        canvas.drawRect(scanRect.right + cornerWidth - cornerLength, scanRect.top - cornerWidth, scanRect.right + cornerWidth, scanRect.top, paint);
        canvas.drawRect(scanRect.right, scanRect.top - cornerWidth, scanRect.right + cornerWidth, scanRect.top - cornerWidth + cornerLength, paint);
        // right bottom
        canvas.drawRect(scanRect.right + cornerWidth - cornerLength, scanRect.bottom, scanRect.right + cornerWidth, scanRect.bottom + cornerWidth, paint);
        canvas.drawRect(scanRect.right, scanRect.bottom + cornerWidth - cornerLength, scanRect.right + cornerWidth, scanRect.bottom + cornerWidth, paint);
    }

    public Rect getRect() {
        return scanRect;
    }
}
