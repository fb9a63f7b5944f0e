/*
 * Renders one ChartData as either a line chart or a column chart, with a title and a total whose
 * leading characters are enlarged. setChartBean stores the data and hides the whole widget when
 * the coordinate or data list is null, empty or of unequal length. Otherwise it calls
 * refreshChart, which relies on those checks having passed. Type 1 selects the line chart, where
 * each coordinate is parsed as an epoch-millisecond timestamp and shown as month.day. Any other
 * type selects the column chart, where coordinates are used as labels unchanged and each bar
 * carries its own color.
 */
package com.ixrorel.promise.widgets.dataAnalysis;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.ixrorel.promise.R;
import com.ixrorel.promise.view.chart.ColumnarChartView;
import com.ixrorel.promise.view.chart.LineChartView;

import chart.ChartPoint;
import app.report2.ChartData;
import app.dimen.TimeUtils;

import java.util.ArrayList;

public class AnalysisChartWidget extends ConstraintLayout {

    public LineChartView lineChart;
    public ColumnarChartView columnarChart;
    public TextView nameView;
    public TextView scoreView;

    /**
     * Written by setChartBean before validation. refreshChart reads it with no null check, so
     * refreshChart must only run after setChartBean has accepted a valid bean.
     */
    public ChartData chartBean;

    public AnalysisChartWidget(@NonNull Context context) {
        this(context, null);
    }

    public AnalysisChartWidget(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public final void initView(Context context) {
        // Inflating with this widget as the root attaches the layout's children directly to it,
        // which the findViewById lookups below depend on.
        LayoutInflater.from(context)
                .inflate(R.layout.widget_data_analysis_chart, this);

        lineChart = findViewById(R.id.line_chart);
        columnarChart = findViewById(R.id.column_chat);

        nameView = findViewById(R.id.tv_name);
        scoreView = findViewById(R.id.tv_score);
    }

    public final void refreshChart() {
        // Both chart views stay in the layout; swapping their visibility makes only the chart for
        // the current type take space.
        if (chartBean.getType() == 1) {
            lineChart.setVisibility(VISIBLE);
            columnarChart.setVisibility(GONE);

            ArrayList<ChartPoint> chartPoints = new ArrayList<>();
            for (int i = 0; i < chartBean.getCoordinateList().size(); i++) {
                // With many points only every seventh one gets a date label
                if (chartBean.getCoordinateList().size() > 20) {
                    // Coordinates must be decimal millisecond strings here, since Long.parseLong
                    // throws NumberFormatException otherwise.
                    long time = Long.parseLong(chartBean.getCoordinateList().get(i));
                    String s = "";
                    // With 30 points, only indices 0, 7, 14, 21 and 28 get a label; the others get
                    // an empty string so the axis stays readable.
                    if (i % 7 == 0) {
                        s = TimeUtils.formatDateWithPattern(time, "M.d");
                    }
                    chartPoints.add(new ChartPoint(chartBean.getDataList().get(i), s));
                } else {
                    long time = Long.parseLong(chartBean.getCoordinateList().get(i));
                    chartPoints.add(
                            new ChartPoint(
                                    chartBean.getDataList().get(i),
                                    TimeUtils.formatDateWithPattern(time, "M.d")
                            )
                    );
                }
            }
            lineChart.setData(chartPoints);
            lineChart.setLineForm(true);
            lineChart.setCoverLine(true);
            try {
                // The first color is the line color. The second has its '#' stripped and "80"
                // prepended, giving an #AARRGGBB value at half alpha; for example "#3366FF"
                // becomes "#803366FF". A missing entry or a malformed string throws and falls
                // through to the fixed red and yellow pair below.
                int color = Color.parseColor(chartBean.getColors().get(0));
                lineChart.setDefaultOneLineColor(
                        color,
                        Color.parseColor("#80" + chartBean.getColors().get(1).replace("#", "")),
                        0
                );
            } catch (Exception e) {
                lineChart.setDefaultOneLineColor(
                        0xFFFF0000,
                        0xFFFFFF00,
                        0
                );
            }
        } else {
            lineChart.setVisibility(GONE);
            columnarChart.setVisibility(VISIBLE);

            ArrayList<ChartPoint> chartPoints = new ArrayList<>();
            for (int i = 0; i < chartBean.getCoordinateList().size(); i++) {
                int color;
                // The colors list needs at least one entry per coordinate. A null or empty entry
                // falls back to opaque red instead of being parsed.
                if (TextUtils.isEmpty(chartBean.getColors().get(i))) {
                    color = 0xFFFF0000;
                } else {
                    color = Color.parseColor(chartBean.getColors().get(i));
                }
                chartPoints.add(
                        new ChartPoint(
                                chartBean.getDataList().get(i),
                                chartBean.getCoordinateList().get(i),
                                color
                        )
                );
            }
            columnarChart.setData(chartPoints);
        }
        nameView.setText(chartBean.getTitle());

        // The span runs from 0 to length minus one, so the last character keeps the view's default
        // size; for a four-character total, the first three are drawn at 18dp.
        SpannableString spannableString = new SpannableString(chartBean.getTotal());
        spannableString.setSpan(
                new AbsoluteSizeSpan(18, true),
                0, chartBean.getTotal().length() - 1,
                Spannable.SPAN_INCLUSIVE_EXCLUSIVE
        );
        scoreView.setText(spannableString);
    }

    public void setChartBean(ChartData chartBean) {
        this.chartBean = chartBean;
        // The checks are ordered so that each size() call runs only after its list is known to be
        // non-null. A rejected bean hides the whole widget rather than showing an empty chart.
        if (chartBean == null
                || chartBean.getCoordinateList() == null
                || chartBean.getDataList() == null
                || chartBean.getDataList().size() != chartBean.getCoordinateList().size()
                || chartBean.getCoordinateList().size() <= 0) {
            setVisibility(GONE);
            return;
        }
        refreshChart();
    }
}
