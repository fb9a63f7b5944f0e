/*
 * Draws a six-week, Monday-first calendar grid for the month of a given time. It fetches per-day
 * task records for that month and hands them to the calendar adapter. Which request is used
 * depends on the master argument: 1 for the group's own tasks, 2 for the current child within the
 * group, and 3 for the child alone. The grid is filled right away, and the task map arrives later
 * through the adapter. Tapping a day posts a TimeHolder with that cell's time on the default
 * EventBus.
 */
package app.fragments;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ixrorel.basic.recycler.GridLayoutManager;
import com.ixrorel.promise.R;
import api.request.MonthTaskRecordDayRequest;
import app.event.TimeHolder;
import app.group.request.MonthChildListRequest;
import app.group.request.MonthUserListRequest;
import app.hobby.CalendarAdapter;
import app.http2.HttpTool;
import app.http2.ResponseCallback;
import app.params.BaseRequest;
import user.UserManager;
import toast.ToastUtil;
import com.ixrorel.promise.beans.DateTaskBean;
import com.ixrorel.promise.beans.hobby.HobbyBean;
import com.ixrorel.promise.beans.hobby.HobbyCalendarBean;
import com.ixrorel.promise.beans.task.TaskBean;
import app.fragment.BaseFragment;

import org.greenrobot.eventbus.EventBus;

import java.util.Calendar;
import java.util.Date;
import java.util.Map;

public class HobbyCalendarFragment extends BaseFragment {

    public Date selectedDate;
    public RecyclerView calendarList;
    public Calendar calendar = Calendar.getInstance();
    public CalendarAdapter calendarAdapter;
    public HobbyBean hobbyBean;
    public TaskBean taskBean;
    /**
     * Chooses the request in onLoadResult; any value other than 1, 2 or 3, including the default
     * 0, loads no task data.
     */
    public int master;

    public static HobbyCalendarFragment newInstance(long selectedTime, HobbyBean hobbyBean, TaskBean taskBean, int master) {
        HobbyCalendarFragment fragment = new HobbyCalendarFragment();
        Bundle bundle = new Bundle();
        bundle.putLong("time", selectedTime);
        bundle.putInt("master", master);
        bundle.putParcelable("hobbyBean", hobbyBean);
        bundle.putParcelable("taskBean", taskBean);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void loadData() {
        // Without arguments, selectedDate stays null and calendar keeps the current time, so the
        // grid shows this month.
        if (getArguments() != null) {
            hobbyBean = getArguments().getParcelable("hobbyBean");
            taskBean = getArguments().getParcelable("taskBean");
            master = getArguments().getInt("master");
            long time = getArguments().getLong("time");
            selectedDate = new Date(time);
            // The shared calendar now points at the selected month; fillCalendarDays reads its
            // month and never changes it.
            calendar.setTime(selectedDate);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_hobby_calendar;
    }

    @Override
    public void prepareView(@NonNull View findView) {
        calendarList = findView.findViewById(R.id.recycler_view);
    }

    @Override
    public void bindEvents(@NonNull View findView) {
        // Seven columns, so each grid row is one week.
        calendarList.setLayoutManager(new GridLayoutManager(context, 7));
        calendarAdapter = new CalendarAdapter();
        calendarList.setAdapter(calendarAdapter);
    }

    @Override
    public void bindData(@NonNull View findView) {
        calendarAdapter.setOnItemClickListener(calendarList, this::onDayClick);
    }

    @Override
    public void onLoadResult(boolean isFirst) {
        switch (master) {
            case 1:
                loadGroupTasks();
                break;
            case 2:
                loadGroupChildTasks();
                break;
            case 3:
                loadChildTasks();
                break;
        }
        // Runs without waiting for the request, so cells appear at once and the task map is
        // applied when the response lands.
        fillCalendarDays();
    }

    /**
     * 加载本组任务完成情况
     */
    public final void loadGroupTasks() {
        // Without a hobby group, nothing is requested and the grid stays without task data.
        if (hobbyBean == null) return;
        BaseRequest request = new MonthUserListRequest(true);
        request.addHeader("groupId", hobbyBean.getGroupId());
        // The month is sent as the selected time in epoch milliseconds, not as a month number.
        request.addHeader("time", String.valueOf(selectedDate.getTime()));
        request.addHeader("taskId", String.valueOf(taskBean.getTaskId()));
        disposables.add(HttpTool.requestWithCallback(request, new ResponseCallback<Map<Integer, DateTaskBean>>() {
            @Override
            public void onStart(int requestId) {

            }

            @Override
            public void onProgress(int requestId) {

            }

            @Override
            public void onSuccess(Map<Integer, DateTaskBean> taskBeanMap) {
                // Replaces the whole map rather than merging, so only the latest response is
                // shown.
                calendarAdapter.setDateTasks(taskBeanMap);
                calendarAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(int requestId, String errorMsg) {
                ToastUtil.show(context, errorMsg);
            }
        }));
    }

    /**
     * 加载任务的完成情况
     */
    public final void loadChildTasks() {
        // Unlike the group requests, this one does not check for a group or a current child before
        // building its headers.
        BaseRequest request = new MonthTaskRecordDayRequest(true);
        request.addHeader("time", String.valueOf(selectedDate.getTime()));
        request.addHeader("taskId", String.valueOf(taskBean.getTaskId()));
        request.addHeader("childId", UserManager.getInstance().getCurrentChild().getChildId());
        disposables.add(HttpTool.requestWithCallback(request, new ResponseCallback<Map<Integer, DateTaskBean>>() {
            @Override
            public void onStart(int requestId) {

            }

            @Override
            public void onProgress(int requestId) {

            }

            @Override
            public void onSuccess(Map<Integer, DateTaskBean> taskBeanMap) {
                calendarAdapter.setDateTasks(taskBeanMap);
                calendarAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(int requestId, String errorMsg) {
                ToastUtil.show(context, errorMsg);
            }
        }));
    }

    /**
     * 加载其他组友孩子任务完成情况
     */
    public final void loadGroupChildTasks() {
        // Both the group and a selected child are required; if either is missing the request is
        // skipped.
        if (hobbyBean == null || UserManager.getInstance().getCurrentChild() == null) return;
        BaseRequest request = new MonthChildListRequest(true);
        request.addHeader("groupId", hobbyBean.getGroupId());
        request.addHeader("time", String.valueOf(selectedDate.getTime()));
        request.addHeader("taskId", String.valueOf(taskBean.getTaskId()));
        request.addHeader("childId", UserManager.getInstance().getCurrentChild().getChildId());
        disposables.add(HttpTool.requestWithCallback(request, new ResponseCallback<Map<Integer, DateTaskBean>>() {
            @Override
            public void onStart(int requestId) {
            }

            @Override
            public void onProgress(int requestId) {

            }

            @Override
            public void onSuccess(Map<Integer, DateTaskBean> taskBeanMap) {
                calendarAdapter.setDateTasks(taskBeanMap);
                calendarAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(int requestId, String errorMsg) {
                ToastUtil.show(context, errorMsg);
            }
        }));
    }

    /**
     * 填充日历
     * 1. 获取每月第一天是星期几
     * 2. 往前退dayOfWeek天
     */
    public final void fillCalendarDays() {
        // Existing cells are dropped first, so calling this again rebuilds the grid instead of
        // appending to it.
        calendarAdapter.clearItems();
        int space = 0;
        // Works on a clone so stepping through days leaves the shared calendar on the selected
        // date.
        Calendar temp = (Calendar) this.calendar.clone();
        // 前半部分
        temp.set(Calendar.DAY_OF_MONTH, 1);
        int day = temp.get(Calendar.DAY_OF_WEEK);
        // Converts the weekday of the 1st into the count of leading days from the previous month
        // for a Monday-first week. Monday has no case and keeps space 0, and Sunday needs 6.
        switch (day) {
            case Calendar.SUNDAY:
                space = 6;
                break;
            case Calendar.TUESDAY:
                space = 1;
                break;
            case Calendar.WEDNESDAY:
                space = 2;
                break;
            case Calendar.THURSDAY:
                space = 3;
                break;
            case Calendar.FRIDAY:
                space = 4;
                break;
            case Calendar.SATURDAY:
                space = 5;
                break;
        }
        // Example: if the 1st is a Wednesday, space is 2, so the grid starts on the Monday two
        // days earlier.
        temp.add(Calendar.DATE, -space);
        // 内容
        for (int i = 0; i < 6 * 7; i++) {
            HobbyCalendarBean hobbyCalendarBean = new HobbyCalendarBean();
            Date date = temp.getTime();
            // Days outside the selected month get time 0, which marks them as padding cells.
            if (calendar.get(Calendar.MONTH) == temp.get(Calendar.MONTH)) {
                hobbyCalendarBean.time = date.getTime();
            } else {
                hobbyCalendarBean.time = 0;
            }
            calendarAdapter.addItem(hobbyCalendarBean);
            temp.add(Calendar.DATE, 1);
        }
        calendarAdapter.notifyDataSetChanged();
    }

    /**
     * 点击天事件
     */
    private void onDayClick(int itemType, View view, int position) {
        // Padding cells still post an event, carrying time 0.
        if (calendarAdapter != null && calendarAdapter.getItem(position) != null) {
            TimeHolder timeHolder = new TimeHolder(calendarAdapter.getItem(position).getTime());
            EventBus.getDefault().post(timeHolder);
        }
    }

    /**
     * Only highlights a day in the adapter; selectedDate and the loaded month stay unchanged, and
     * bindEvents must already have created the adapter.
     */
    public void setDate(long time) {
        calendarAdapter.setSelectedDate(time);
        calendarAdapter.notifyDataSetChanged();
    }

    public Date getSelectedDate() {
        return selectedDate;
    }
}
