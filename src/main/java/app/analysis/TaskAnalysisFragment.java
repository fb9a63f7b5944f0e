/*
 * Shows a day's report as two lists: finished tasks in a vertical list and unfinished tasks in a
 * four-column grid, each section hidden when its list is null or empty. The day fragment calls
 * showData with the report and whether it is for today. That flag decides whether the start prompt
 * appears when nothing is finished and gates the tip dialog, which is checked only when more than
 * two tasks are unfinished. The jump button makes this fragment's child current, posts a
 * ChildHolder event, routes to "/i" and finishes the page.
 */
package app.analysis;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.ixrorel.basic.recycler.GridLayoutManager;
import com.ixrorel.basic.recycler.LinearLayoutManager;
import com.ixrorel.promise.R;
import app.fragment.BaseFragment;
import com.ixrorel.promise.library.bean.ChildBean;
import com.ixrorel.promise.library.view.Button;

import app.analysis.adapter.TaskDownAdapter;
import app.analysis.adapter.TaskNoDownAdapter;
import app.dialog.StyledAlertDialog;
import app.dialog.StyledText;
import app.dimen.DensityUtils;
import app.event.ChildHolder;
import app.recycler.EdgeSpacingDecoration;
import app.recycler.GridOffsetDecoration;
import app.recycler.StartSpacingDecoration;
import app.report2.DailyReport;
import app.store.UserStore;
import user.UserManager;
import deeplink.DeepLinkRouter;

import androidx.annotation.NonNull;

/**
 * @Description 当天完成与未完成的任务列表
 */
public class TaskAnalysisFragment extends BaseFragment {

    /**
     * UserStore key holding the epoch milliseconds of the last tip dialog. showTipsIfNeeded reads
     * it with default 0 and rewrites it each time the dialog opens.
     */
    public static final String TIPS_KEY = "DATA_ANALYSIS_TIPS";

    public RecyclerView taskRecycler;//完成的任务列表
    public RecyclerView gridRecycler;//未完成的任务列表

    public TaskDownAdapter taskAdapter;//对应完成的列表
    public TaskNoDownAdapter gridAdapter;//对应未完成的列表

    public LinearLayout tipsLayout;
    public LinearLayout jumpIndexLayout;//跳转首页布局
    public Button jumpIndexButton;//跳转按钮
    public LinearLayout downTaskLayout;//完成的任务列表布局
    public LinearLayout noDownTaskLayout;//未完成的任务列表布局

    public ChildBean child;

    public static TaskAnalysisFragment newInstance(ChildBean child) {
        TaskAnalysisFragment analysisFragment = new TaskAnalysisFragment();
        Bundle args = new Bundle();
        args.putParcelable("child", child);
        analysisFragment.setArguments(args);
        return analysisFragment;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_data_analysis_task;
    }

    @Override
    public void loadData() {
        if (getArguments() != null) {
            child = getArguments().getParcelable("child");
        }
    }

    @Override
    public void onLoadResult(boolean result) {

    }

    @Override
    public void prepareView(@NonNull View rootView) {
        taskRecycler = rootView.findViewById(R.id.recycler_view_1);
        gridRecycler = rootView.findViewById(R.id.recycler_view_2);

        jumpIndexLayout = rootView.findViewById(R.id.ll_jump_jump_index);
        downTaskLayout = rootView.findViewById(R.id.ll_down_task);
        noDownTaskLayout = rootView.findViewById(R.id.ll_no_down_task);
        jumpIndexButton = rootView.findViewById(R.id.btn_jump_index);

        tipsLayout = rootView.findViewById(R.id.ll_tips);
    }

    @Override
    public void bindEvents(@NonNull View rootView) {
        taskAdapter = new TaskDownAdapter();
        taskRecycler.setLayoutManager(new LinearLayoutManager(context));
        // Spacings are converted from dp to pixels with the fragment's context: 10 dp and 20 dp
        // for the finished list.
        taskRecycler.addItemDecoration(new StartSpacingDecoration(1, DensityUtils.dpToPxInt(context, 10)));
        taskRecycler.addItemDecoration(new EdgeSpacingDecoration(1, 0, DensityUtils.dpToPxInt(context, 20)));
        taskRecycler.setAdapter(taskAdapter);

        gridAdapter = new TaskNoDownAdapter();
        // Four columns, matching the count passed to GridOffsetDecoration below, so the two must
        // change together.
        gridRecycler.setLayoutManager(new GridLayoutManager(getContext(), 4));
        gridRecycler.addItemDecoration(new GridOffsetDecoration(1, 4, DensityUtils.dpToPxInt(context, 26)));
        gridRecycler.setAdapter(gridAdapter);
    }

    @Override
    public void bindData(@NonNull View rootView) {
        jumpIndexButton.setOnClickListener(view -> {
            // Finds the child by its index in UserManager's children list, so the match uses
            // equals, and makes that entry the current child.
            UserManager.getInstance().setCurrentChild(UserManager.getInstance().getChildAt(UserManager.getInstance().getChildren().indexOf(child)));
            // Subscribers on the default EventBus learn of the child switch before the route
            // opens.
            org.greenrobot.eventbus.EventBus.getDefault().post(new ChildHolder(0, UserManager.getInstance().getCurrentChild()));
            DeepLinkRouter deepLinkRouter = new DeepLinkRouter(context);
            deepLinkRouter.routeUri(Uri.parse("/i"));
            finishPage();
        });
    }

    /**
     * 显示数据，两个list在一个fragment中
     */
    public void showData(DailyReport dailyReport,boolean isToday) {
        // A null report leaves both sections as they were.
        if (dailyReport == null){
            return;
        }

        //完成的任务不为空且大于0
        if (dailyReport.getFinishTask() != null && dailyReport.getFinishTask().size() > 0) {
            downTaskLayout.setVisibility(View.VISIBLE);
            // Clears before adding so the list holds only this report's tasks, then refreshes the
            // whole list.
            taskAdapter.clearItems();

            taskAdapter.addAllItems(dailyReport.getFinishTask());

            taskAdapter.notifyDataSetChanged();
            jumpIndexLayout.setVisibility(View.GONE);
        } else {//长度为空 或 长度刚好为0
            // With no finished tasks, the start prompt is shown only for today; for another day
            // its visibility is left as it was.
            downTaskLayout.setVisibility(View.GONE);
            //是今天的情况下
            if (isToday){
                jumpIndexLayout.setVisibility(View.VISIBLE);//开始按钮可见
            }
        }

        if (dailyReport.getUnFinishTask() != null && dailyReport.getUnFinishTask().size() > 0) {
            noDownTaskLayout.setVisibility(View.VISIBLE);
            gridAdapter.clearItems();
            gridAdapter.addAllItems(dailyReport.getUnFinishTask());
            gridAdapter.notifyDataSetChanged();
            // More than two unfinished tasks, e.g. 3, shows the tips layout and checks the dialog;
            // 1 or 2 hide the layout.
            if (dailyReport.getUnFinishTask().size() > 2) {
                tipsLayout.setVisibility(View.VISIBLE);
                showTipsIfNeeded(isToday);
            } else {
                tipsLayout.setVisibility(View.GONE);
            }
        } else {
            noDownTaskLayout.setVisibility(View.GONE);
        }
    }

    public final void showTipsIfNeeded(boolean canShow) {
        // 每天弹窗一次
        if (System.currentTimeMillis() - UserStore.getInstance().getLong(TIPS_KEY, 0L) > 24 * 60 * 60 * 1000
                && !canShow) {
            // Stores the time before building the dialog, so the next 24-hour window starts from
            // this call.
            UserStore.getInstance().putLong(TIPS_KEY, System.currentTimeMillis());
            StyledAlertDialog.AlertBuilder alertBuilder = new StyledAlertDialog.AlertBuilder(context);
            alertBuilder.titleText = new StyledText("小提示");
            alertBuilder.msgText = new StyledText("本日宝贝未完成任务较多，习惯的养成是循序渐进的，建议根据宝贝的时间来调整每日任务数量。");
            // The single button only dismisses the dialog.
            alertBuilder.setSingleButton(new StyledText("确定"), (dialog, which) -> dialog.dismiss());
            alertBuilder.create().show();
        }
    }
}
