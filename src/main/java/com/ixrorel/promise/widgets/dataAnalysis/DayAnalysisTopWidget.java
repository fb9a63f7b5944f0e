/*
 * Shows the header for a daily report: a horizontal strip of day items, a two-line date label and
 * counters for finished tasks and points gained and lost. setTimeData loads samples, selects the
 * last one, scrolls to it and labels the current time. Tapping an item passes that sample's
 * timestamp to the OnDayChangeListener registered through setAnalysisChange, then relabels the
 * dates and moves the selection. setTextInfo fills the three counters independently of the strip.
 */
package com.ixrorel.promise.widgets.dataAnalysis;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.ixrorel.basic.recycler.LinearLayoutManager;
import com.ixrorel.promise.R;

import app.analysis.adapter.TimeAdapter;
import app.recycler.EdgeSpacingDecoration;
import app.recycler.StartSpacingDecoration;
import app.report2.DailyReport;
import app.report2.ProgressSample;
import app.dimen.DensityUtils;
import app.dimen.TimeUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class DayAnalysisTopWidget extends ConstraintLayout {

    public TextView topTimeView;
    public TextView bottomTimeView;
    public TextView overTaskView;
    public TextView getScoreView;
    public TextView lostScoreView;
    public RecyclerView recyclerView;

    /**
     * Created in initView. It receives data only through setTimeData and selection changes only
     * through onItemClick and setTimeData.
     */
    public TimeAdapter adapter;

    /**
     * Optional; onItemClick skips the callback while it is null.
     */
    public OnDayChangeListener listener;

    public DayAnalysisTopWidget(@NonNull Context context) {
        this(context, null);
    }

    public DayAnalysisTopWidget(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public final void initView(Context context) {
        LayoutInflater.from(context)
                .inflate(R.layout.widget_data_analysis_day_top, this);

        this.recyclerView = findViewById(R.id.recycler_view);
        this.topTimeView = findViewById(R.id.tv_top_time);
        this.bottomTimeView = findViewById(R.id.tv_bottom_time);
        this.overTaskView = findViewById(R.id.tv_over_task);
        this.getScoreView = findViewById(R.id.tv_get_score);
        this.lostScoreView = findViewById(R.id.tv_lost_score);

        adapter = new TimeAdapter();

        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(
                new LinearLayoutManager(
                        getContext(), LinearLayoutManager.HORIZONTAL, false
                )
        );
        // 设置item之间间隔
        recyclerView.addItemDecoration(new StartSpacingDecoration(0, DensityUtils.dpToPxInt(context, 5)));
        // Spacing values are converted from dp to pixels so the gaps scale with screen density.
        recyclerView.addItemDecoration(new EdgeSpacingDecoration(0,
                DensityUtils.dpToPxInt(context, 12),
                DensityUtils.dpToPxInt(context, 12)));

        // Item clicks are routed through the adapter's helper, which is given the RecyclerView, to
        // onItemClick.
        adapter.setOnItemClickListener(recyclerView, this::onItemClick);
    }

    /**
     * 子条目点击事件
     */
    private void onItemClick(int index, View view, int position) {
        ProgressSample progressSample = adapter.getItem(position);
        if (listener != null) {
            // The listener is told about the new day before the labels and selection change
            // locally.
            listener.onDaySelected(progressSample.getTime());
        }
        setCurrentTime(progressSample.getTime());
        adapter.setSelectedPosition(position);
        // A full refresh redraws both the newly selected item and the previously selected one.
        adapter.notifyDataSetChanged();
    }

    /**
     * Both dates are cut to midnight by formatting them as yyyy-MM-dd and parsing them back, so
     * the difference counts calendar days rather than elapsed hours. For example, 23:00 yesterday
     * seen at 01:00 today gives 1 and the "yesterday" label, though only two hours have passed.
     * Future dates give a negative difference and take the first branch.
     */
    @SuppressLint("SimpleDateFormat")
    public static String formatDayLabel(long timestamp) throws ParseException {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Date date = new Date(timestamp);
        Date startDate = sdf.parse(sdf.format(date));//输入的时间
        Date endDate = sdf.parse(sdf.format(new Date()));//今天的时间
        if (startDate != null && endDate != null) {
            long difference = (endDate.getTime() - startDate.getTime()) / 86400000L;
            if (difference < 1) {
                return "今天/" + TimeUtils.formatDateWithPattern(timestamp, "dd日");
            } else if (difference == 1) {
                return "昨天 " + TimeUtils.formatDateWithPattern(timestamp, "dd日");
            } else {
                SimpleDateFormat format = new SimpleDateFormat("dd日");
                return format.format(date);
            }
        } else {
            // Reached only if parse returns null for either date.
            return "";
        }
    }

    /**
     * If formatDayLabel throws, the exception is only printed and neither label is updated.
     */
    private void setCurrentTime(long timestamp) {
        try {
            topTimeView.setText(formatDayLabel(timestamp));
            // The second line joins the two-digit month and the weekday name with a middle dot.
            bottomTimeView.setText(
                    String.format(
                            Locale.CHINA,
                            "%s·%s",
                            TimeUtils.formatDateWithPattern(timestamp, "MM"),
                            TimeUtils.formatDateWithPattern(timestamp, "E")
                    )
            );
        } catch (ParseException pe) {
            pe.printStackTrace();
        }
    }

    public void setTextInfo(DailyReport dailyReport) {
        if (dailyReport == null) {
            return;
        }
        // 设置完成任务数量
        SpannableString taskSpannableString = new SpannableString(
                String.format(Locale.CHINA,
                        "%d/%d",
                        dailyReport.getTaskComplete(),
                        dailyReport.getTaskNumber()
                )
        );
        // Only the digits of the completed count are enlarged; for "3/10" that is "3" at 24dp.
        taskSpannableString.setSpan(
                new AbsoluteSizeSpan(24, true),
                0, String.valueOf(dailyReport.getTaskComplete()).length(),
                Spannable.SPAN_INCLUSIVE_EXCLUSIVE
        );
        overTaskView.setText(taskSpannableString);
        // 设置获取积分
        SpannableString addSpannableString = new SpannableString(dailyReport.getScoreAdd() + "分");
        // The span length is the number of characters in the score, so the trailing unit character
        // stays at default size; a negative score's minus sign is inside the span.
        addSpannableString.setSpan(
                new AbsoluteSizeSpan(24, true),
                0, String.valueOf(dailyReport.getScoreAdd()).length(),
                Spannable.SPAN_INCLUSIVE_EXCLUSIVE
        );
        getScoreView.setText(addSpannableString);
        // 设置失去积分
        SpannableString subtractSpannableString = new SpannableString(dailyReport.getScoreSubtract() + "分");
        subtractSpannableString.setSpan(
                new AbsoluteSizeSpan(24, true),
                0, String.valueOf(dailyReport.getScoreSubtract()).length(),
                Spannable.SPAN_INCLUSIVE_EXCLUSIVE
        );
        lostScoreView.setText(subtractSpannableString);
    }

    /**
     * 自动滚动到最新item
     */
    private void scrollToLatest() {
        // The last data index is used as the newest position.
        this.recyclerView.scrollToPosition(adapter.getDataCount() - 1);
    }

    public void setTimeData(List<ProgressSample> data) {
        if (adapter != null && data != null && data.size() > 0) {
            adapter.addAllItems(data);
            adapter.setSelectedPosition(adapter.getItemCount() - 1);
            adapter.notifyDataSetChanged();
            // 自动滚动到最新数据
            recyclerView.post(this::scrollToLatest);
        }
        // The date labels show the current time, not the selected sample, and are set even when
        // data is null or empty.
        setCurrentTime(System.currentTimeMillis());
    }

    public void setAnalysisChange(OnDayChangeListener listener) {
        this.listener = listener;
    }

    public interface OnDayChangeListener {
        void onDaySelected(long timestamp);
    }
}
