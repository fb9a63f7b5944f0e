/*
 * A full-screen overlay that dims the screen and cuts see-through holes for the highlight shapes
 * it has been given. addShape and clearShapes change the list and ask for a redraw. onDraw paints
 * the dim color, then erases each circle or rectangle with a CLEAR paint, and draws a white frame
 * round a RectFrameHighlight. Child views are drawn after onDraw, so hint views sit on top of the
 * cover.
 */
package com.ixrorel.promise.guide;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

import app.guide.CircleHighlight;
import app.guide.HighlightBase;
import app.guide.RectFrameHighlight;
import app.guide.RectHighlight;

/**
 * Full-screen guide layer: a dim cover with holes cut where the highlighted views are (a frame is
 * drawn round a RectFrameHighlight). Child views (hints) are placed by their margins.
 */
public class GuideView extends FrameLayout {

    private final List<HighlightBase> shapes = new ArrayList<>();
    private final Paint clearPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public GuideView(Context context) {
        super(context);
        // FrameLayout skips onDraw by default. Without this line the cover and the holes would not
        // be drawn.
        setWillNotDraw(false);
        // CLEAR then erases pixels only in this view's own software layer, which lets the screen
        // beneath show through the holes.
        setLayerType(LAYER_TYPE_SOFTWARE, null);
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setColor(Color.WHITE);
        // A 2 dp stroke: at density 3 this is 6 px.
        framePaint.setStrokeWidth(2 * context.getResources().getDisplayMetrics().density);
    }

    public void addShape(HighlightBase shape) {
        shapes.add(shape);
        invalidate();
    }

    public void clearShapes() {
        shapes.clear();
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Alpha 0xB3 is 179 of 255, about 70% opaque black.
        canvas.drawColor(0xB3000000);
        for (HighlightBase shape : shapes) {
            // Shapes of any other type are skipped and leave no hole.
            if (shape instanceof CircleHighlight) {
                CircleHighlight circle = (CircleHighlight) shape;
                canvas.drawCircle(circle.getCenterX(), circle.getCenterY(), circle.getRadius(), clearPaint);
            } else if (shape instanceof RectFrameHighlight) {
                RectF rect = ((RectFrameHighlight) shape).getRect();
                canvas.drawRect(rect, clearPaint);
                // The frame is drawn after the clear, so it is not erased. The stroke is centred
                // on the rectangle's edge.
                canvas.drawRect(rect, framePaint);
            } else if (shape instanceof RectHighlight) {
                canvas.drawRect(((RectHighlight) shape).getRect(), clearPaint);
            }
        }
        // FrameLayout's own onDraw runs after the cover. Its children are drawn later by
        // dispatchDraw, above everything painted here.
        super.onDraw(canvas);
    }
}
