/*
 * Builds a month report header: a navigable month title, a seven-column calendar grid of day
 * samples, completion and streak figures with a circular progress bar, an empty state and two
 * buttons that copy fixed texts. The shared calendar field is the navigation cursor. Each back or
 * forward click shifts it by one month, and setTime recomputes the range, updates the title and
 * forward button, and reports the range to the listener. The third argument is true only for the
 * current month. setListener performs the first setTime(true), so the first month shown is the one
 * before today's. setData also moves the same cursor, to the first sample's date.
 */
package com.ixrorel.promise.widgets.dataAnalysis;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.ixrorel.basic.recycler.GridLayoutManager;
import com.ixrorel.promise.R;
import com.ixrorel.promise.library.view.Button;
import com.ixrorel.promise.library.view.ImageButton;
import com.ixrorel.promise.view.CircleProgressBar;

import app.analysis.adapter.TimeAdapter;
import app.report2.ProgressSample;
import app.report2.SignInStats;
import toast.ToastUtil;
import app.dimen.TimeUtils;

import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class MonthAnalysisTopWidget extends LinearLayout {

    public OnMonthChangeListener listener;

    /**
     * Starts at the current time. Both setTime and setData write it, so later navigation continues
     * from whichever ran last.
     */
    public final Calendar calendar = Calendar.getInstance();
    /**
     * Last millisecond of the month on display, used by getTimeCreate for its countdown.
     */
    public long endTime;

    public TextView centerProgressView;

    public ImageButton forwardButton;

    public TextView overTaskView;
    public TextView getScoreView;
    public TextView lostScoreView;

    public CircleProgressBar progressBar;

    public View emptyLayout;
    public TextView emptyText;
    public View bottomView;

    public TimeAdapter adapter;

    public MonthAnalysisTopWidget(Context context) {
        this(context, null);
    }

    public MonthAnalysisTopWidget(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public final void initView(Context context) {
        LayoutInflater.from(context)
                .inflate(R.layout.widget_data_analysis_month_top, this);

        setOrientation(LinearLayout.VERTICAL);

        centerProgressView = findViewById(R.id.tv_center_progress);
        ImageButton backButton = findViewById(R.id.ivb_back);
        forwardButton = findViewById(R.id.ivb_forward);

        RecyclerView recyclerView = findViewById(R.id.recycler_view);

        overTaskView = findViewById(R.id.tv_over_task);
        getScoreView = findViewById(R.id.tv_get_score);
        lostScoreView = findViewById(R.id.tv_lost_score);
        progressBar = findViewById(R.id.progress_bar);
        emptyLayout = findViewById(R.id.ll_empty);
        emptyText = findViewById(R.id.tv_empty);
        bottomView = findViewById(R.id.view_bottom);

        Button copyQQButton = findViewById(R.id.btn_copy_qq);
        Button copyWXButton = findViewById(R.id.btn_copy_wx);

        adapter = new TimeAdapter();

        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new GridLayoutManager(context, 7));

        backButton.setOnClickListener(this::onBackClick);
        forwardButton.setOnClickListener(this::onForwardClick);
        copyQQButton.setOnClickListener(this::onCopyQQClick);
        copyWXButton.setOnClickListener(this::onCopyWXClick);
    }

    /**
     * Splits the time remaining until endTime into days, hours and minutes. For example, 192600000
     * ms gives day 2, hour 53 - 48 = 5 and minute 3210 - 2880 - 300 = 30.
     */
    private String getTimeCreate() {
        long s = endTime - System.currentTimeMillis();
        long day = s / 86400000L;
        long hour = s / 3600000L - day * 24L;
        long minute = s / 60000L - day * 24L * 60L - hour * 60L;
        return String.format(Locale.CHINA, "%d天%d小时%d分后将生成本月数据", day, hour, minute);
    }

    /**
     * The listener must be set first, since it is called without a null check. startTime is the
     * month's first day at midnight and endTime the last millisecond of its last day.
     */
    private void setTime(boolean back) {
        // The previous call leaves the cursor on the month's last day. Calendar clamps a month
        // shift to the target month's last valid day (Mar 31 back one month gives Feb 28 or 29),
        // so setting DATE to 1 afterwards lands on the intended month.
        calendar.add(Calendar.MONTH, back ? -1 : 1);
        calendar.set(Calendar.DATE, 1);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        long startTime = calendar.getTimeInMillis();
        // getActualMaximum gives 28 to 31 depending on the month and leap year.
        calendar.set(Calendar.DATE, calendar.getActualMaximum(Calendar.DATE));
        calendar.set(Calendar.HOUR_OF_DAY, 23);
        calendar.set(Calendar.MINUTE, 59);
        calendar.set(Calendar.SECOND, 59);
        calendar.set(Calendar.MILLISECOND, 999);
        endTime = calendar.getTimeInMillis();
        centerProgressView.setText(
                TimeUtils.formatDateWithPattern(startTime, "yyyy.MM")
        );
        // Only the month matching today's year.month counts as current, and that is the month
        // where forward is disabled, so navigation cannot go past today's month.
        if (!TimeUtils.formatDateWithPattern(startTime, "yyyy.MM")
                .equals(TimeUtils.formatDateWithPattern(System.currentTimeMillis(), "yyyy.MM"))) {
            forwardButton.setEnabled(true);
            listener.onRangeChanged(startTime, endTime, false);
            emptyText.setText("本月没有记录");
        } else {
            forwardButton.setEnabled(false);
            listener.onRangeChanged(startTime, endTime, true);
            emptyText.setText(getTimeCreate());
        }
    }

    private void onBackClick(View v) {
        setTime(true);
    }

    private void onForwardClick(View v) {
        setTime(false);
    }

    public final void copyToClipboard(int id) {
        // getSystemService may return null, hence the guard below. The toast is shown either way.
        ClipboardManager manager = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
        // 将文本内容放到系统剪贴板里。
        ClipData clip = ClipData.newPlainText(
                "content",
                id == R.id.btn_copy_qq ? "123456789" : "example_wechat"
        );
        if (manager != null) {
            manager.setPrimaryClip(clip);
        }
        ToastUtil.show(getContext(), "复制成功");
    }

    private void onCopyQQClick(View v) {
        copyToClipboard(v.getId());
    }

    private void onCopyWXClick(View v) {
        copyToClipboard(v.getId());
    }

    /**
     * data must hold at least one sample, since data.get(0) is read unguarded; the first sample is
     * taken as the first day of the grid.
     */
    public void setData(List<ProgressSample> data) {
        adapter.clearItems();
        calendar.setTime(new Date(data.get(0).getTime()));

        // Placeholder cells so the first day lands in its weekday column (week starts on Monday)
        int count = 0;
        // Counts leading blank cells so the grid runs Monday to Sunday. A month that starts on
        // Thursday gets 3 blanks. Monday matches no case and keeps 0.
        switch (calendar.get(Calendar.DAY_OF_WEEK)) {
            case Calendar.SUNDAY:
                count = 6;
                break;
            case Calendar.TUESDAY:
                count = 1;
                break;
            case Calendar.WEDNESDAY:
                count = 2;
                break;
            case Calendar.THURSDAY:
                count = 3;
                break;
            case Calendar.FRIDAY:
                count = 4;
                break;
            case Calendar.SATURDAY:
                count = 5;
                break;
        }

        for (int i = 0; i < count; i++) {
            ProgressSample placeSample = new ProgressSample();
            // Blank cells carry -1L instead of a real timestamp.
            placeSample.time = -1L;
            adapter.addItem(placeSample);
        }

        adapter.addAllItems(data);
        adapter.notifyDataSetChanged();
    }

    /**
     * The empty layout and the bottom view are always in opposite visibility states.
     */
    public void setEmpty(boolean empty) {
        if (!empty) {
            emptyLayout.setVisibility(GONE);
            bottomView.setVisibility(VISIBLE);
        } else {
            emptyLayout.setVisibility(VISIBLE);
            bottomView.setVisibility(GONE);
        }
    }

    public void setListener(OnMonthChangeListener listener) {
        this.listener = listener;
        setTime(true);
    }

    public void setTextInfo(SignInStats signInStats) {
        // 设置完成率
        SpannableString taskSpannableString = new SpannableString(signInStats.getPercent() + "%");
        // The span stops one short of the end, so the trailing "%" stays at default size; "75%"
        // enlarges "75".
        taskSpannableString.setSpan(
                new AbsoluteSizeSpan(24, true),
                0, taskSpannableString.length() - 1,
                Spannable.SPAN_INCLUSIVE_EXCLUSIVE
        );
        overTaskView.setText(taskSpannableString);
        // The percent value is passed to the progress bar unchanged.
        progressBar.setProgress(signInStats.getPercent());
        // 设置连续获取积分
        SpannableString addSpannableString = new SpannableString(signInStats.getContinueDay() + "天");
        addSpannableString.setSpan(
                new AbsoluteSizeSpan(24, true),
                0, addSpannableString.length() - 1,
                Spannable.SPAN_INCLUSIVE_EXCLUSIVE
        );
        getScoreView.setText(addSpannableString);
        // 设置满分天数
        SpannableString subtractSpannableString = new SpannableString(signInStats.getHundredPercentDay() + "天");
        subtractSpannableString.setSpan(
                new AbsoluteSizeSpan(24, true),
                0, subtractSpannableString.length() - 1,
                Spannable.SPAN_INCLUSIVE_EXCLUSIVE
        );
        lostScoreView.setText(subtractSpannableString);
    }

    /**
     * isAfterThan is true when the reported range is the current month.
     */
    public interface OnMonthChangeListener {
        void onRangeChanged(long startTime,
                            long endTime,
                            boolean isAfterThan);
    }
}
