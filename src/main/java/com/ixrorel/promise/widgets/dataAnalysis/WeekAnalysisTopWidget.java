/*
 * Week version of the month header: a navigable Monday-to-Sunday range, a horizontal strip of day
 * samples and the same figures, progress bar, empty state and copy buttons. The shared calendar
 * field is the cursor. Each back or forward click moves it seven days, and setTime rebuilds the
 * range, title and forward-button state, then reports the range to the listener, with true only
 * for the current week. setListener stores the listener and runs setTime(true), which must happen
 * before any click because the listener is called without a null check. The first range shown is
 * therefore the week before the current one.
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

import com.ixrorel.basic.recycler.LinearLayoutManager;
import com.ixrorel.promise.R;
import com.ixrorel.promise.library.view.Button;
import com.ixrorel.promise.library.view.ImageButton;
import com.ixrorel.promise.view.CircleProgressBar;

import app.analysis.adapter.TimeAdapter;
import app.recycler.EdgeSpacingDecoration;
import app.recycler.StartSpacingDecoration;
import app.report2.ProgressSample;
import app.report2.SignInStats;
import toast.ToastUtil;
import app.dimen.DensityUtils;
import app.dimen.TimeUtils;

import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class WeekAnalysisTopWidget extends LinearLayout {

    public OnWeekChangeListener listener;

    /**
     * Cursor between calls. setTime leaves it parked on the Thursday of the week on display.
     */
    public final Calendar calendar = Calendar.getInstance();
    /**
     * Last millisecond of the Sunday of the week on display; getTimeCreate counts down to it.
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

    public WeekAnalysisTopWidget(Context context) {
        this(context, null);
    }

    public WeekAnalysisTopWidget(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public final void initView(Context context) {
        LayoutInflater.from(context)
                .inflate(R.layout.widget_data_analysis_week_top, this);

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
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), HORIZONTAL, false));
        recyclerView.addItemDecoration(new StartSpacingDecoration(0, DensityUtils.dpToPxInt(context, 3)));
        recyclerView.addItemDecoration(new EdgeSpacingDecoration(0,
                DensityUtils.dpToPxInt(context, 12),
                DensityUtils.dpToPxInt(context, 12)));

        backButton.setOnClickListener(this::onBackClick);
        forwardButton.setOnClickListener(this::onForwardClick);
        copyQQButton.setOnClickListener(this::onCopyQQClick);
        copyWXButton.setOnClickListener(this::onCopyWXClick);
    }

    /**
     * Same day, hour and minute split as the month widget; 90061000 ms remaining gives 1 day, 1
     * hour and 1 minute.
     */
    private String getTimeCreate() {
        long s = endTime - System.currentTimeMillis();
        long day = s / 86400000L;
        long hour = s / 3600000L - day * 24L;
        long minute = s / 60000L - day * 24L * 60L - hour * 60L;
        return String.format(Locale.CHINA, "%d天%d小时%d分后将生成本周数据", day, hour, minute);
    }

    private void setTime(boolean back) {
        calendar.add(Calendar.DATE, back ? -7 : 7);
        // 2 is Calendar.MONDAY, so the range always starts on a Monday at midnight.
        calendar.set(Calendar.DAY_OF_WEEK, 2);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        long startTime = calendar.getTimeInMillis();
        // endTime is the last millisecond of the Sunday six days after startTime.
        calendar.add(Calendar.DATE, 6);
        calendar.set(Calendar.HOUR_OF_DAY, 23);
        calendar.set(Calendar.MINUTE, 59);
        calendar.set(Calendar.SECOND, 59);
        calendar.set(Calendar.MILLISECOND, 999);
        endTime = calendar.getTimeInMillis();
        // Moving back from Sunday to Thursday keeps the cursor mid-week. The next ±7 step and the
        // set to Monday then stay in the adjacent week even when the calendar's first day of week
        // is Sunday; from a Sunday cursor, the set to Monday could otherwise jump forward a week.
        calendar.add(Calendar.DATE, -4);
        centerProgressView.setText(
                String.format(
                        Locale.CHINA,
                        "%s-%s",
                        TimeUtils.formatDateWithPattern(startTime, "yyyy.MM.dd"),
                        TimeUtils.formatDateWithPattern(endTime, "yyyy.MM.dd")
                )
        );
        // A range counts as current while less than 7 days have passed since its Monday midnight;
        // on a Wednesday, about two days have passed, so forward is disabled and the countdown is
        // shown.
        if (System.currentTimeMillis() - startTime < 604800000L) {
            forwardButton.setEnabled(false);
            listener.onRangeChanged(startTime, endTime, true);
            emptyText.setText(getTimeCreate());
        } else {
            forwardButton.setEnabled(true);
            listener.onRangeChanged(startTime, endTime, false);
            emptyText.setText("本周没有记录");
        }
    }

    private void onBackClick(View v) {
        setTime(true);
    }

    private void onForwardClick(View v) {
        setTime(false);
    }

    public final void copyToClipboard(int id) {
        ClipboardManager manager = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
        // 将文本内容放到系统剪贴板里。
        ClipData clip = ClipData.newPlainText(
                "content",
                id == R.id.btn_copy_qq ? "123456789" : "example_wechat"
        );
        // The clipboard service may be null; the success toast is shown regardless.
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
     * Items are replaced without placeholders, since the strip is a single row and not a weekday
     * grid.
     */
    public void setData(List<ProgressSample> data) {
        adapter.clearItems();
        adapter.addAllItems(data);
        adapter.notifyDataSetChanged();
    }

    /**
     * The empty layout and the bottom view always take opposite visibility.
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

    public void setListener(OnWeekChangeListener listener) {
        this.listener = listener;
        setTime(true);
    }

    public void setTextInfo(SignInStats signInStats) {
        // 设置完成率
        SpannableString taskSpannableString = new SpannableString(signInStats.getPercent() + "%");
        // Ending the span at length minus one keeps the trailing "%" or "天" at default size while
        // the number is drawn at 24dp.
        taskSpannableString.setSpan(
                new AbsoluteSizeSpan(24, true),
                0, taskSpannableString.length() - 1,
                Spannable.SPAN_INCLUSIVE_EXCLUSIVE
        );
        overTaskView.setText(taskSpannableString);
        // The progress bar takes the same percent value as the text above it.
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
     * isAfterThan is true when the reported range is the current week.
     */
    public interface OnWeekChangeListener {
        void onRangeChanged(long startTime,
                            long endTime,
                            boolean isAfterThan);
    }
}
