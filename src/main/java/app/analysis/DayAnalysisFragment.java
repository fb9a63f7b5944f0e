/*
 * Shows one day's analysis for a child: a top widget holds a timeline and that day's summary, and
 * a nested TaskAnalysisFragment lists the day's tasks. The child comes from the arguments in
 * loadData, and both loaders return early while it is null. bindEvents moves the shared calendar
 * back ten days and installs the task fragment. onLoadResult then requests the timeline from that
 * point to now, plus today's report. After that, the widget's date-change callback reloads only
 * the daily report.
 */
package app.analysis;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;

import app.http2.HttpTool;
import app.http2.ResponseCallback;
import app.params.BaseRequest;
import app.report2.DailyReport;
import app.report2.ProgressSample;
import app.request2.DataCenterGetRequest;
import app.request2.DataCenterPercentRequest;

import com.ixrorel.promise.R;
import app.fragment.BaseFragment;
import com.ixrorel.promise.library.bean.ChildBean;
import com.ixrorel.promise.widgets.dataAnalysis.DayAnalysisTopWidget;

import androidx.annotation.NonNull;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * @Description 按日的数据分析，顶部控件切换日期时重新加载当天数据
 */
public class DayAnalysisFragment extends BaseFragment {

    public ChildBean child;//要显示的孩子，通过bundle传过来

    /**
     * Start of the timeline range. It is created at the current time and shifted back ten days in
     * bindEvents, so each further bindEvents call would shift it again.
     */
    public final Calendar calendar = Calendar.getInstance();

    public DayAnalysisTopWidget topWidget;//Fragment上部

    public TaskAnalysisFragment taskFragment;

    public static DayAnalysisFragment newInstance(ChildBean child) {
        DayAnalysisFragment analysisFragment = new DayAnalysisFragment();
        Bundle args = new Bundle();
        args.putParcelable("child", child);
        analysisFragment.setArguments(args);
        return analysisFragment;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_data_analysis_day_main;
    }

    @Override
    public void loadData() {
        if (getArguments() != null) {
            child = getArguments().getParcelable("child");
        }
    }

    /**
     * 找到视图
     */
    @Override
    public void prepareView(@NonNull View rootView) {
        topWidget = rootView.findViewById(R.id.top_widget);
    }

    /**
     * 时间轴从10天前开始，并放入任务分析fragment
     */
    @Override
    public void bindEvents(@NonNull View rootView) {
        // Calendar is lenient by default, so going below day 1 rolls into the previous year: on
        // January 5 (day 5) this sets day -5, which normalizes to late December.
        calendar.set(Calendar.DAY_OF_YEAR, calendar.get(Calendar.DAY_OF_YEAR) - 10);
        taskFragment = TaskAnalysisFragment.newInstance(child);
        // commitNow attaches taskFragment synchronously, so it is in place before a daily report
        // arrives and calls showData on it.
        getChildFragmentManager().beginTransaction()
                .replace(R.id.fl_content, taskFragment)//将任务分析fragment放入fl_content里
                .commitNow();
    }

    /**
     * 加载时间轴和当天的数据
     */
    @Override
    public void onLoadResult(boolean success) {
        //加载时间框
        loadTimeData(calendar.getTimeInMillis(), System.currentTimeMillis());
        //加载当天数据
        loadDayData(System.currentTimeMillis());
    }

    /**
     * 切换日期时重新加载当天数据
     */
    @Override
    public void bindData(@NonNull View rootView) {
        // The widget passes the chosen time in milliseconds; the timeline stays as onLoadResult
        // loaded it.
        topWidget.setAnalysisChange((currentTime) -> loadDayData(currentTime));
    }

    /**
     * 当日数据处理
     */
    public final void loadDayData(long currentTime) {
        if (child == null) {
            return;
        }
        BaseRequest request = new DataCenterGetRequest();//新建reqeust
        // Query values travel as request headers, with times as decimal epoch milliseconds.
        request.addHeader("dateTime", String.valueOf(currentTime));
        request.addHeader("childId", child.getChildId());
        disposables.add(HttpTool.requestWithCallback(request, new ResponseCallback<DailyReport>() {
            @Override
            public void onSuccess(DailyReport dailyReport) {
                try {
                    // setTextInfo runs before isToday is evaluated, so if parsing throws, the top
                    // text is updated but the task lists keep their earlier content.
                    topWidget.setTextInfo(dailyReport);
                    taskFragment.showData(dailyReport, isToday(currentTime));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onStart(int code) {

            }

            @Override
            public void onProgress(int progress) {

            }

            @Override
            public void onFailure(int code, String msg) {

            }
        }));
    }

    /**
     * 时间线数据处理
     */
    public final void loadTimeData(long beginTime, long endTime) {
        if (child == null) {
            return;
        }
        BaseRequest request = new DataCenterPercentRequest();
        request.addHeader("childId", child.getChildId());
        request.addHeader("beginTime", String.valueOf(beginTime));
        request.addHeader("endTime", String.valueOf(endTime));
        disposables.add(HttpTool.requestWithCallback(request, new ResponseCallback<List<ProgressSample>>() {
            @Override
            public void onStart(int code) {

            }

            @Override
            public void onSuccess(List<ProgressSample> progressSamples) {
                topWidget.setTimeData(progressSamples);
            }

            @Override
            public void onProgress(int progress) {

            }

            @Override
            public void onFailure(int code, String msg) {

            }
        }));
    }

    @SuppressLint("SimpleDateFormat")
    public final boolean isToday(long time) throws ParseException {
        DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");

        Date today = formatter.parse(formatter.format(new Date(time)));
        Date curDate = formatter.parse(formatter.format(new Date()));

        // Stays -1 if either parse yields null, so the method then returns false.
        long day = -1;
        if (today != null && curDate != null) {
            day = curDate.getTime() - today.getTime();
        }
        return day == 0;
    }
}
