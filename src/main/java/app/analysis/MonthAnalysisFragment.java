/*
 * Shows analysis for a date range that the top widget reports. Each range change runs two requests
 * with the same child and bounds: progress samples feed the widget's chart, and sign-in stats fill
 * its text, the medal widget and a stack of chart views in chartContainer. The child comes from
 * the arguments in loadData, and both loaders return early while it is null. bindEvents and
 * onLoadResult are empty, so loading starts only from the widget's listener.
 */
package app.analysis;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.ixrorel.promise.R;
import app.fragment.BaseFragment;
import com.ixrorel.promise.library.bean.ChildBean;
import com.ixrorel.promise.widgets.dataAnalysis.AnalysisChartWidget;
import com.ixrorel.promise.widgets.dataAnalysis.MedalAnalysisWidget;
import com.ixrorel.promise.widgets.dataAnalysis.MonthAnalysisTopWidget;

import app.http2.HttpTool;
import app.http2.ResponseCallback;
import app.params.BaseRequest;
import app.report2.ChartData;
import app.report2.ProgressSample;
import app.report2.SignInStats;
import app.request2.DataCenterListRequest;
import app.request2.DataCenterPercentRequest;

import androidx.annotation.NonNull;

import java.util.List;

/**
 * @Description 按月的数据分析
 */
public class MonthAnalysisFragment extends BaseFragment {

    public ChildBean child;

    public MonthAnalysisTopWidget topWidget;//最上面的内容
    public MedalAnalysisWidget medalWidget;
    public LinearLayout chartContainer;

    public static MonthAnalysisFragment newInstance(ChildBean child) {
        MonthAnalysisFragment analysisFragment = new MonthAnalysisFragment();
        Bundle args = new Bundle();
        args.putParcelable("child", child);
        analysisFragment.setArguments(args);
        return analysisFragment;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_data_analysis_month;
    }

    @Override
    public void loadData() {
        if (getArguments() != null) {
            child = getArguments().getParcelable("child");
        }
    }

    @Override
    public void prepareView(@NonNull View rootView) {
        topWidget = rootView.findViewById(R.id.top_widget);
        medalWidget = rootView.findViewById(R.id.medal_widget);
        chartContainer = rootView.findViewById(R.id.ll_content);
    }

    @Override
    public void bindEvents(@NonNull View rootView) {
    }

    @Override
    public void onLoadResult(boolean result) {
    }

    @Override
    public void bindData(@NonNull View rootView) {
        // The listener reports the range start, its end and a formatDay flag.
        topWidget.setListener((time, currTime, formatDay) -> onDateRangeChanged(time, currTime, formatDay));
    }

    /**
     * Both requests get the same bounds; formatDay is not used by either loader.
     */
    private void onDateRangeChanged(long time, long currTime, boolean formatDay) {
        loadChartData(time, currTime);
        loadMedalData(time, currTime);
    }

    /**
     * Builds a fresh chart view for one ChartData with the fragment's context; showCharts calls it
     * once per chart.
     */
    public final AnalysisChartWidget createChartWidget(ChartData chartData) {
        AnalysisChartWidget chartWidget = new AnalysisChartWidget(context);
        chartWidget.setChartBean(chartData);
        return chartWidget;
    }

    public final void loadChartData(long beginTime, long endTime) {
        if (child == null) {
            return;
        }

        BaseRequest request = new DataCenterPercentRequest();
        // Parameters go as headers, with times as decimal epoch milliseconds.
        request.addHeader("childId", child.getChildId());
        request.addHeader("beginTime", String.valueOf(beginTime));
        request.addHeader("endTime", String.valueOf(endTime));
        disposables.add(HttpTool.requestWithCallback(request, new ResponseCallback<List<ProgressSample>>() {
            @Override
            public void onStart(int code) {

            }

            @Override
            public void onSuccess(List<ProgressSample> progressSamples) {
                // Only the top widget's chart data is set here; failure leaves the earlier data in
                // place.
                topWidget.setData(progressSamples);
            }

            @Override
            public void onProgress(int progress) {

            }

            @Override
            public void onFailure(int code, String msg) {

            }
        }));
    }

    public final void loadMedalData(long beginTime, long endTime) {
        if (child == null) {
            return;
        }
        BaseRequest request = new DataCenterListRequest();
        request.addHeader("childId", child.getChildId());
        request.addHeader("beginTime", String.valueOf(beginTime));
        request.addHeader("endTime", String.valueOf(endTime));
        disposables.add(HttpTool.requestWithCallback(request, new ResponseCallback<SignInStats>() {
            @Override
            public void onSuccess(SignInStats signInStats) {
                // 数据请求成功
                if (signInStats != null){
                    // A null body changes nothing, so earlier stats stay on screen. A non-null
                    // body clears the widget's empty state first.
                    topWidget.setEmpty(false);
                    topWidget.setTextInfo(signInStats);
                    // The medal row shows only with at least one pendant. A null or empty list
                    // hides it, so medals from an earlier range do not linger.
                    if (signInStats.getPendants() != null && signInStats.getPendants().size() > 0){
                        medalWidget.setMedalData(signInStats.getPendants());
                        medalWidget.setVisibility(View.VISIBLE);
                    }else{
                        medalWidget.setVisibility(View.GONE);
                    }
                    showCharts(signInStats);
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                // 数据请求失败
                topWidget.setEmpty(true);
                // Failure shows the empty state and clears both medals and charts, unlike a null
                // success, which leaves them.
                medalWidget.setVisibility(View.GONE);
                chartContainer.removeAllViews();
            }

            @Override
            public void onStart(int code) {

            }

            @Override
            public void onProgress(int progress) {

            }
        }));
    }

    public final void showCharts(SignInStats data) {
        // Clears first so charts from earlier ranges never pile up. With null or empty charts the
        // container ends empty; with 3 charts it gets 3 views in list order.
        chartContainer.removeAllViews();
        if (data.getCharts() != null && data.getCharts().size() > 0) {
            for (ChartData chartData : data.getCharts()) {
                chartContainer.addView(createChartWidget(chartData));
            }
        }
    }

}
