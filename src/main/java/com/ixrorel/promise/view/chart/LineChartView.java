/*
 * Draws the points as one Path across the full content width, with y in proportion to the largest
 * value above a label band. The area under the path is filled if coverLine is set, and the line is
 * stroked if lineForm is set. All drawing shares one Paint, so each step sets the style and colour
 * it needs.
 */
package com.ixrorel.promise.view.chart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

import chart.ChartPoint;

/**
 * Line chart of the statistics pages: the points joined left to right, scaled to the largest value,
 * with their labels under them; with cover line set the area under the line is filled.
 */
public class LineChartView extends View {

    public final List<ChartPoint> points = new ArrayList<>();
    /**
     * lineForm draws the stroked line; coverLine fills the area under it. Both settings redraw
     * when changed.
     */
    public boolean lineForm = true;
    public boolean coverLine;
    public int lineColor = 0xFFFF0000;
    public int coverColor = 0x80FFFF00;
    /**
     * 0, the default, makes the labels use lineColor.
     */
    public int textColor;
    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public LineChartView(Context context) {
        this(context, null);
    }

    public LineChartView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        paint.setTextSize(getResources().getDisplayMetrics().density * 10);
    }

    public void setData(List<ChartPoint> data) {
        points.clear();
        if (data != null) {
            points.addAll(data);
        }
        invalidate();
    }

    public void setLineForm(boolean lineForm) {
        this.lineForm = lineForm;
        invalidate();
    }

    public void setCoverLine(boolean coverLine) {
        this.coverLine = coverLine;
        invalidate();
    }

    /** Colour of the line, of the area under it, and of the text (0 keeps the line colour). */
    public void setDefaultOneLineColor(int lineColor, int coverColor, int textColor) {
        this.lineColor = lineColor;
        this.coverColor = coverColor;
        this.textColor = textColor;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (points.isEmpty()) {
            return;
        }
        float text = paint.getTextSize() * 1.5f;
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float height = getHeight() - getPaddingTop() - getPaddingBottom() - text;
        int max = 1;
        for (ChartPoint point : points) {
            max = Math.max(max, point.value);
        }
        // Example: 5 points across 400 give a step of 100, so x runs from paddingLeft to
        // paddingLeft + 400. A single point gets step 0 and sits at the left edge.
        float step = points.size() > 1 ? width / (points.size() - 1) : 0;
        Path line = new Path();
        for (int i = 0; i < points.size(); i++) {
            float x = getPaddingLeft() + i * step;
            // Same scale as the column chart: value 5 of max 10 with height 200 lands at
            // paddingTop + 100.
            float y = getPaddingTop() + height - height * points.get(i).value / max;
            if (i == 0) {
                line.moveTo(x, y);
            } else {
                line.lineTo(x, y);
            }
            // FILL is set again for every label, because the previous onDraw left the paint in
            // STROKE after drawing the line. The cover path drawn below also relies on this FILL.
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(textColor != 0 ? textColor : lineColor);
            if (points.get(i).label != null && !points.get(i).label.isEmpty()) {
                canvas.drawText(points.get(i).label, x, getHeight() - getPaddingBottom(), paint);
            }
        }
        if (coverLine) {
            // A copy of the line, closed down to the baseline under the last point and back along
            // the baseline to the left edge, gives the fill area.
            Path cover = new Path(line);
            cover.lineTo(getPaddingLeft() + (points.size() - 1) * step, getPaddingTop() + height);
            cover.lineTo(getPaddingLeft(), getPaddingTop() + height);
            cover.close();
            paint.setColor(coverColor);
            canvas.drawPath(cover, paint);
        }
        // The line is stroked after the fill so it stays on top of the covered area.
        if (lineForm) {
            paint.setStyle(Paint.Style.STROKE);
            // The stroke is 2 dp wide.
            paint.setStrokeWidth(getResources().getDisplayMetrics().density * 2);
            paint.setColor(lineColor);
            canvas.drawPath(line, paint);
        }
    }
}
