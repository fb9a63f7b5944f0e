/*
 * Shows a paged list of exchange records for the current child held by UserManager, filtered by a
 * month chosen in a date picker. All loading goes through the refresh layout: setting it
 * refreshing calls refreshData, which requests the first page with a reset cursor. The adapter's
 * load-more callback requests later pages using the cursor that RewardViewModel keeps. Results
 * arrive on the history LiveData as code 0 when a request starts, 1 for a page and 2 for a
 * failure. Choosing a month updates the label and selectedTime, then restarts the refresh.
 */
package com.ixrorel.promise.ui.reward;

import android.view.View;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import app.adapter.ExchangeHistoryAdapter;
import app.collect.ApiResult;
import app.datepicker.DatePickerDialog;
import app.dimen.TimeUtils;
import app.response.ResponseDataBean;
import user.UserManager;
import toast.ToastUtil;

import com.ixrorel.basic.recycler.LinearLayoutManager;
import com.ixrorel.basic.refresh.RefreshLayout;
import com.ixrorel.promise.R;
import com.ixrorel.promise.library.BaseActivity;
import com.ixrorel.promise.library.bean.ChildDetailBean;

import ui.scroll.OffsetController;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Objects;

public class ExchangeHistoryActivity extends BaseActivity {

    public TextView timeView;
    public RefreshLayout refreshLayout;
    public RecyclerView recyclerView;
    public ExchangeHistoryAdapter adapter;

    public ChildDetailBean child;
    /**
     * Epoch milliseconds sent as createTime in each history request. It starts at the current time
     * and changes only in onDateSet.
     */
    public long selectedTime;

    public RewardViewModel viewModel;

    @Override
    public int getLayoutId() {
        return R.layout.activity_exchange_history;
    }

    @Override
    public void initViews() {
        timeView = findViewById(R.id.tv_time);
        refreshLayout = findViewById(R.id.index_refresh_layout);
        recyclerView = findViewById(R.id.recycler_view);
    }

    @Override
    public boolean shouldInitData() {
        this.child = UserManager.getInstance().getCurrentChild();
        if (null != child) {
            selectedTime = System.currentTimeMillis();
            return true;
        }
        // With no current child, the empty hint is shown and false is returned.
        findViewById(R.id.tv_empty).setVisibility(View.VISIBLE);
        return false;
    }

    @Override
    public void initData() {
        // The label shows the year and month of selectedTime, which is the month being queried.
        timeView.setText(TimeUtils.formatDateWithPattern(selectedTime, "yyyy年MM月"));
        viewModel = new ViewModelProvider(this).get(RewardViewModel.class);
        OffsetController headerView = findViewById(R.id.refresh_header_view);
        refreshLayout.setViewHolder(headerView);
        refreshLayout.setRecyclerView(recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity, 1, false));
        this.adapter = new ExchangeHistoryAdapter();
        recyclerView.setAdapter(adapter);
        ((SimpleItemAnimator) Objects.requireNonNull(recyclerView.getItemAnimator())).setSupportsChangeAnimations(false);
    }

    @Override
    public void onDelayedInit() {
        // Loading goes through the refresh layout, whose listener is refreshData. Setting
        // refreshing here triggers the first page.
        // The refresh animation runs on the main thread.
        runOnUiThread(() -> refreshLayout.setRefreshing(true));
    }

    @Override
    public void initListeners() {
        // Both the first load and every month change arrive here by way of setRefreshing(true).
        refreshLayout.setOnRefreshListener(this::refreshData);
        // Later pages reuse selectedTime and pass isReset false, so the ViewModel's stored cursor
        // continues the list.
        adapter.setLoadMoreListener(this::loadNextPage);
        viewModel.getHistory().observe(this, this::onHistoryResult);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btn_back) {
            finish();
        } else if (view.getId() == R.id.tv_time) {
            showDatePicker();
        }
    }

    private void refreshData() {
        if (null != child) {
            // The empty hint is hidden before each reload, so a failure on an empty list can show
            // it again.
            findViewById(R.id.tv_empty).setVisibility(View.GONE);
            viewModel.loadHistory(child.getChildId(), selectedTime, true);
        } else {
            // Without a child there is nothing to load, so the spinner is stopped at once.
            refreshLayout.setRefreshing(false);
        }
    }

    private void loadNextPage() {
        viewModel.loadHistory(child.getChildId(), selectedTime, false);
    }

    public final void showDatePicker() {
        Calendar calendar = Calendar.getInstance(Locale.CHINA);
        int currentYear = calendar.get(Calendar.YEAR);

        DatePickerDialog.Builder builder = new DatePickerDialog.Builder(activity);
        builder.title = "选择日期";
        // Without a known start time the range runs from 2019 to 100 years ahead
        if (null == UserManager.getInstance().getCurrentChild() || UserManager.getInstance().getCurrentChild().getCreateTime() == 0) {
            builder.startYear = 2019;
            builder.endYear = currentYear + 100;
        } else {
            Calendar start = Calendar.getInstance(Locale.CHINA);
            // The child's creation time (epoch milliseconds) gives the start. Its year becomes the first
            // selectable year, and nothing later than the current year can be picked.
            start.setTime(new Date(UserManager.getInstance().getCurrentChild().getCreateTime()));
            builder.startYear = start.get(Calendar.YEAR);
            builder.endYear = currentYear;
        }
        // With no selected time, the picker opens on the first of the current month.
        // Calendar.MONTH is zero-based, so March (2) is passed as 3.
        if (selectedTime == 0) {
            builder.setSelectedDate(currentYear, calendar.get(Calendar.MONTH) + 1, 1);
        } else {
            calendar.setTime(new Date(selectedTime));
            builder.setSelectedDate(
                    calendar.get(Calendar.YEAR),
                    calendar.get(Calendar.MONTH) + 1,
                    calendar.get(Calendar.DAY_OF_MONTH)
            );
        }
        builder.showDay = false;
        builder.cyclic = false;
        builder.listener = this::onDateSet;
        builder.create().show();
    }

    /**
     * The picker gives a one-based month, so the label prints it as it is and Calendar.set takes
     * month - 1; for example, month 3 becomes Calendar month 2. The calendar starts at the current
     * instant and only year, month and day are set, so the hour and minute of the moment of
     * picking are kept in selectedTime.
     */
    private void onDateSet(DatePickerDialog dialog, int year, int month, int day) {
        dialog.dismiss();
        timeView.setText(String.format(Locale.CHINA, "%d年%d月", year, month));
        Calendar calendar = Calendar.getInstance(Locale.CHINA);
        calendar.set(year, month - 1, day);
        selectedTime = calendar.getTimeInMillis();
        if (null != child) {
            // Setting refreshing sends the new month through refreshData, so it loads from a reset
            // cursor.
            refreshLayout.setRefreshing(true);
        }
    }

    @Override
    public String getPageName() {
        return "兑换记录";
    }

    private void onHistoryResult(ApiResult result) {
        // The spinner is stopped on every emission, including the code-0 start signal.
        refreshLayout.setRefreshing(false);
        if (null == result) {
            return;
        }
        switch (result.getCode()) {
            case 0:
                // Code 0 comes from the request's onStart. The list is cleared there only when
                // isSuccess holds, before the new page arrives.
                if (result.isSuccess()) {
                    adapter.clearItems();
                }
                break;
            case 1:
                // Pages are appended, so the list grows with each load-more until it is cleared.
                adapter.addAllItems(((ResponseDataBean) result.getData()).getList());
                adapter.notifyDataSetChanged();
                adapter.setNoMore(((ResponseDataBean) result.getData()).isHasMore());
                break;
            case 2:
                ToastUtil.show(activity, result.getMessage());
                // A failure with nothing loaded shows the empty hint. A failure after earlier
                // pages keeps those pages on screen.
                if (adapter.getItemCount() == 0) {
                    findViewById(R.id.tv_empty).setVisibility(View.VISIBLE);
                }
                adapter.notifyDataSetChanged();
                break;
        }
    }

}
