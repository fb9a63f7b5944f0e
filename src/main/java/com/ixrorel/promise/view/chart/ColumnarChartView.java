/*
 * Draws one column per point in the copy made by setData. The content width is split into equal
 * slots. Each column's height is in proportion to the largest value, above a band at the bottom
 * kept for labels.
 */
package com.ixrorel.promise.view.chart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

import chart.ChartPoint;

/**
 * Column chart of the statistics pages: one column per point, scaled to the largest value, with its
 * label under it.
 */
public class ColumnarChartView extends View {

    public final List<ChartPoint> points = new ArrayList<>();
    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public ColumnarChartView(Context context) {
        this(context, null);
    }

    public ColumnarChartView(Context context, @Nullable AttributeSet attrs) {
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

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (points.isEmpty()) {
            return;
        }
        // A band of 1.5 times the text size is kept under the columns for labels.
        float text = paint.getTextSize() * 1.5f;
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float height = getHeight() - getPaddingTop() - getPaddingBottom() - text;
        // max starts at 1, so an all-zero set does not divide by zero and draws flat columns.
        int max = 1;
        for (ChartPoint point : points) {
            max = Math.max(max, point.value);
        }
        // Example: content width 400 and 4 points give slots of 100. Column 1 then spans padding +
        // 125 to padding + 175, a half-slot width centred in its slot.
        float slot = width / points.size();
        for (int i = 0; i < points.size(); i++) {
            float left = getPaddingLeft() + i * slot + slot / 4;
            // Example: value 5, max 10, height 200. The top is at paddingTop + 100, half way up
            // the chart area.
            float top = getPaddingTop() + height - height * points.get(i).value / max;
            // A point whose colour is 0 is drawn in the fixed default colour.
            paint.setColor(points.get(i).color != 0 ? points.get(i).color : 0xFFFF7A45);
            canvas.drawRect(left, top, left + slot / 2, getPaddingTop() + height, paint);
            if (points.get(i).label != null && !points.get(i).label.isEmpty()) {
                // The label starts at the column's left edge, with its baseline on the bottom
                // padding line.
                canvas.drawText(points.get(i).label, left, getHeight() - getPaddingBottom(), paint);
            }
        }
    }
}
