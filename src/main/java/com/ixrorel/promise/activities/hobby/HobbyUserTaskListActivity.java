/*
 * Shows one child's check-in records for a single task of an interest group, filtered by a date
 * picked on a calendar widget. The hobby and task come in as intent extras, and the child is the
 * current child from UserManager. initData wires the calendar, the date label and a
 * GroupNewsAdapter on a vertical list. onDelayedInit then fetches records with time 0 through
 * RecordChildListRequest, and later calendar picks and load-more refetch with the chosen time. One
 * overlay layout, errorLayout, swaps between loading, empty and network-error widgets. Results
 * from the comment and detail screens patch single rows in place.
 */
package com.ixrorel.promise.activities.hobby;

import android.app.ActivityOptions;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import user.UserManager;
import app.binding.EmptyContentLayouts;
import app.binding.NetworkDisableLayouts;
import app.dimen.DensityUtils;
import app.dimen.NetworkUtils;
import app.dimen.TimeUtils;
import app.group.request.RecordChildListRequest;
import app.http2.HttpTool;
import app.http2.ResponseCallback;
import app.adapter.GroupNewsAdapter;
import app.params.BaseRequest;
import app.recycler.EdgeSpacingDecoration;
import app.recycler.StartSpacingDecoration;
import androidx.core.app.ActivityOptionsCompat;
import com.ixrorel.promise.R;
import com.ixrorel.promise.activities.CommentSubmitActivity;
import com.ixrorel.promise.activities.MediaDetailsActivity;
import com.ixrorel.promise.beans.CommentBean;
import com.ixrorel.promise.beans.group.GroupNewsBean;
import com.ixrorel.promise.beans.hobby.HobbyBean;
import com.ixrorel.promise.beans.task.TaskBean;
import com.ixrorel.promise.library.BaseActivity;
import com.ixrorel.promise.library.bean.ChildDetailBean;
import com.ixrorel.promise.library.media.SinglePlayer;
import com.ixrorel.promise.ui.group.details.GroupNewsDetailsActivity;
import com.ixrorel.promise.view.AutoClearAnimationFrameLayout;
import com.ixrorel.promise.widgets.EmptyContentWidget;
import com.ixrorel.promise.widgets.LoadingWidget;
import com.ixrorel.promise.widgets.NetworkDisableWidget;
import com.ixrorel.promise.widgets.hobby.HobbyCalendarWidget;

import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 用户参与兴趣组的某个任务的打卡记录
 */
public class HobbyUserTaskListActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Request codes that tell the comment editor's result apart from the news-details result in
     * onActivityResult.
     */
    public static final int REQUEST_COMMENT = 1;
    public static final int REQUEST_NEWS_DETAILS = 2;

    /**
     * 兴趣组详情
     */
    public HobbyBean hobby;
    /**
     * Task whose records are listed; its id is sent as the taskId header on every load.
     */
    public TaskBean task;

    /**
     * 日历控件
     */
    public HobbyCalendarWidget calendarWidget;
    public TextView dateText;
    public RecyclerView recyclerView;
    public AutoClearAnimationFrameLayout errorLayout;
    public GroupNewsAdapter adapter;
    /**
     * Last day picked on the calendar, stored after each pick and reused by load-more; it stays 0
     * until the user picks a day.
     */
    public long selectedTime = 0;
    /**
     * Captured once at construction; it gives the initial day-of-month label and the year and
     * month that updateDateText compares against.
     */
    public Calendar today;
    /**
     * Resolved once from UserManager; loadNews checks it for null before building a request.
     */
    public ChildDetailBean child;

    /**
     * Runs before the activity has its intent or views, so it only reads state that does not
     * depend on them.
     */
    public HobbyUserTaskListActivity() {
        today = Calendar.getInstance();
        child = UserManager.getInstance().getChildManager().getCurrentChild();
    }

    /**
     * removeAllViews comes first so errorLayout holds only one state widget at a time; the loading
     * widget is centred horizontally 20dp below the top.
     */
    private void showLoading() {
        // 加载控件
        LoadingWidget loading = new LoadingWidget(activity);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT
                , ViewGroup.LayoutParams.WRAP_CONTENT
        );
        layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
        layoutParams.topMargin = DensityUtils.dpToPxInt(activity, 20);
        errorLayout.removeAllViews();
        errorLayout.addView(loading, layoutParams);
        if (errorLayout.getVisibility() != View.VISIBLE) {
            errorLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_hobby_user_clock;
    }

    @Override
    public void initViews() {
        calendarWidget = findViewById(R.id.calendar);
        dateText = findViewById(R.id.tv_date);
        recyclerView = findViewById(R.id.recycler_view);
        errorLayout = findViewById(R.id.layout_error);
    }

    @Override
    public boolean shouldInitData() {
        // Returns false if either parcelable extra or the current child is missing; initData,
        // initListeners and loadNews dereference hobby and task without further checks.
        hobby = getIntent().getParcelableExtra("hobbyBean");
        task = getIntent().getParcelableExtra("taskBean");
        return hobby != null && child != null && task != null;
    }

    @Override
    public void initData() {
        // A single SinglePlayer is shared by every row of the adapter and is registered as a
        // lifecycle observer of this activity.
        SinglePlayer singlePlayer = new SinglePlayer(activity);
        getLifecycle().addObserver(singlePlayer);
        calendarWidget.bind(hobby, task, 2);
        // The label starts at today's day of month, e.g. 8日记录 on the 8th; updateDateText rewrites
        // it after each calendar pick.
        dateText.setText(String.format(Locale.CHINA, "%d日记录", today.get(Calendar.DAY_OF_MONTH)));

        adapter = new GroupNewsAdapter(singlePlayer, hobby.getGroupId(), false);
        recyclerView.setLayoutManager(
                new com.ixrorel.basic.recycler.LinearLayoutManager(activity, RecyclerView.VERTICAL, false)
        );
        // Spacing values are in dp and are converted to pixels for the current screen density:
        // 10dp start spacing, then 6dp and 30dp edge spacing.
        recyclerView.addItemDecoration(
                new StartSpacingDecoration(RecyclerView.VERTICAL, DensityUtils.dpToPxInt(activity, 10))
        );
        recyclerView.addItemDecoration(
                new EdgeSpacingDecoration(
                        RecyclerView.VERTICAL
                        , DensityUtils.dpToPxInt(activity, 6)
                        , DensityUtils.dpToPxInt(activity, 30))
        );
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onDelayedInit() {
        // The first fetch passes 0 as the time rather than a calendar date.
        loadNews(0);
    }

    @Override
    public void initListeners() {
        // Load-more refetches with the currently selected time, so it stays on the day shown in
        // the label.
        adapter.setLoadMoreListener(
                () -> loadNews(selectedTime)
        );
        adapter.setOnNewsActionListener(
                recyclerView
                , new GroupNewsAdapter.OnNewsActionListener() {
                    @Override
                    public void onTeacherReviewClick(int position, int viewType) {

                    }

                    @Override
                    public void onCommentClick(int position, @Nullable CommentBean commentBean) {
                        // The row position goes along and comes back in the result, so
                        // onActivityResult can patch the same row; a non-null commentBean is sent
                        // under reply.
                        GroupNewsBean news = adapter.getItem(position);
                        Intent intent = new Intent(activity, CommentSubmitActivity.class);
                        intent.putExtra("businessId", "60005");
                        intent.putExtra("contact_id", news.getMomentId());
                        intent.putExtra("contact_uid", news.getChildId());
                        intent.putExtra("position", position);
                        intent.putExtra("reply", commentBean);
                        // Opens the editor with a fade-in/fade-out animation instead of the
                        // default transition.
                        Bundle bundle = ActivityOptions.makeCustomAnimation(
                                activity, R.anim.anim_alpha_in, R.anim.anim_alpha_out
                        ).toBundle();
                        startActivityForResult(intent, REQUEST_COMMENT, bundle);
                    }

                    @Override
                    public void onVideoClick(int position, View view, int childPosition) {
                        // Opens the media viewer with the post's videos and the index of the
                        // tapped one; the shared-element animation needs a view in the target
                        // named videos.
                        Intent intent = new Intent(activity, MediaDetailsActivity.class);
                        intent.putExtra(
                                "videos"
                                , adapter.getItem(position).getVideos()
                        );
                        intent.putExtra("position", childPosition);
                        ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(
                                activity, view, "videos"
                        );
                        startActivity(intent, options.toBundle());
                    }

                    @Override
                    public void onImageClick(int position, View view, int childPosition) {
                        // Same as the video case, using the post's image list and the images
                        // transition name.
                        Intent intent = new Intent(activity, MediaDetailsActivity.class);
                        intent.putExtra(
                                "images"
                                , adapter.getItem(position).getImgs()
                        );
                        intent.putExtra("position", childPosition);
                        ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(
                                activity, view, "images"
                        );
                        startActivity(intent, options.toBundle());
                    }

                    @Override
                    public void onMediaClick(int position, View view, int index, int type) {

                    }

                    @Override
                    public void onNewsClick(int position) {
                        // The whole post is passed on; the details result either replaces or
                        // removes this row.
                        Intent intent = new Intent(activity, GroupNewsDetailsActivity.class);
                        intent.putExtra("position", position);
                        intent.putExtra("news", adapter.getItem(position));
                        startActivityForResult(intent, REQUEST_NEWS_DETAILS);
                    }

                }
        );
        calendarWidget.setListener(new HobbyCalendarWidget.CalendarListener() {
            @Override
            public void onDateSelected(long time) {
                // The label is updated and the picked day is fetched before selectedTime is
                // stored, so later load-more calls reuse this day.
                updateDateText(time);
                loadNews(time);
                selectedTime = time;
            }

            @Override
            public void onDatePaged(long time) {

            }
        });
    }

    @Override
    public void onClick(View view) {
        // Any view that uses this listener closes the screen.
        finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result that carries data is applied; a cancelled editor leaves the
        // list untouched.
        if (requestCode == REQUEST_COMMENT && resultCode == RESULT_OK && data != null) {
            int position = data.getIntExtra("position", -1);
            CommentBean comment = data.getParcelableExtra("content");
            // Positions are checked against the current data count because the list can be
            // reloaded while the editor is open; e.g. a returned position 5 with only 3 items is
            // ignored.
            if (position < 0 || position >= adapter.getDataCount() || comment == null) {
                return;
            }
            // The list is created lazily so the new comment can be inserted at index 0, putting it
            // first; the count is raised separately, e.g. from 3 to 4.
            if (adapter.getItem(position).getCommentList() == null) {
                adapter.getItem(position).setCommentList(new ArrayList<>());
            }
            adapter.getItem(position).getCommentList().add(0, comment);
            // 在这个位置修改评论资源
            adapter.getItem(position).setCommentCount(adapter.getItem(position).getCommentCount() + 1);
            adapter.notifyItemChanged(position);
        } else if (requestCode == REQUEST_NEWS_DETAILS && resultCode == RESULT_OK && data != null) {
            int position = data.getIntExtra("position", -1);
            if (position < 0 || position >= adapter.getDataCount()) {
                return;
            }
            // A null news extra removes the row; otherwise the returned post replaces it, so
            // changes made on the details screen show here.
            GroupNewsBean news = data.getParcelableExtra("news");
            if (news == null) {
                adapter.removeItem(position);
                adapter.notifyItemRemoved(position);
            } else {
                adapter.setItem(position, news);
                adapter.notifyItemChanged(position);
            }
        }
    }

    /**
     * 加载动态
     */
    private void loadNews(long timestamp) {
        // Without a child no request is sent; the list is emptied and a message is shown in the
        // overlay.
        if (child == null) {
            showEmptyView("网络异常,请检查网络");
            adapter.clearItems();
            adapter.notifyDataSetChanged();
            return;
        }
        // The loading widget appears only when nothing is listed yet, so a reload on a filled list
        // keeps the old rows visible until the response arrives.
        if (adapter.getDataCount() == 0) {
            showLoading();
        }
        // Filters travel as headers: childId, groupId, time (0 or a calendar timestamp in
        // milliseconds, as Date(time) reads it in updateDateText) and taskId.
        BaseRequest request = new RecordChildListRequest(isVisible());
        request.addHeader("childId", child.getChildId());
        request.addHeader("groupId", hobby.getGroupId());
        request.addHeader("time", String.valueOf(timestamp));
        request.addHeader("taskId", task.getTaskId());
        disposables.add(
                HttpTool.requestWithCallback(request, new ResponseCallback<List<GroupNewsBean>>() {

                    @Override
                    public void onStart(int code) {
                        errorLayout.setVisibility(View.GONE);
                    }

                    @Override
                    public void onSuccess(List<GroupNewsBean> data) {
                        // Each successful response replaces the whole list.
                        adapter.clearItems();
                        adapter.addAllItems(data);
                        adapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onFailure(int code, String message) {
                        // A 404, or any network type other than 0, clears the list and shows the
                        // server message as empty content. In any other case the network-error
                        // widget offers a retry that reloads with time 0. Both paths notify the
                        // adapter.
                        if (
                                code == 404 || NetworkUtils.getNetworkType(activity) != 0
                        ) {
                            adapter.clearItems();
                            showEmptyView(message);
                        } else {
                            showNetworkError(this::retry);
                        }
                        adapter.notifyDataSetChanged();
                    }

                    private void retry(View v) {
                        loadNews(0);
                    }

                    @Override
                    public void onProgress(int progress) {

                    }

                }
                ));
    }

    /**
     * Picks the shortest label that is unambiguous next to today. A day in the current month gives
     * d日 (e.g. 5日记录), another month of the same year gives M月d日, and another year adds the year.
     * MONTH is compared only after YEAR matches.
     */
    private void updateDateText(long time) {
        try {
            Calendar c = Calendar.getInstance();
            c.setTime(new Date(time));
            if (c.get(Calendar.YEAR) != today.get(Calendar.YEAR)) {
                dateText.setText(String.format(
                        Locale.CHINA, "%s记录"
                        , TimeUtils.formatDateWithPattern(time, "yyyy年M月d日")
                ));
            } else if (c.get(Calendar.MONTH) != today.get(Calendar.MONTH)) {
                dateText.setText(String.format(
                        Locale.CHINA, "%s记录"
                        , TimeUtils.formatDateWithPattern(time, "M月d日")
                ));
            } else {
                dateText.setText(String.format(
                        Locale.CHINA, "%s记录"
                        , TimeUtils.formatDateWithPattern(time, "d日")
                ));
            }
        } catch (Exception e) {
            // Formatting errors are only logged; the label keeps its previous text.
            e.printStackTrace();
        }
    }

    /**
     * Same placement as showLoading, but shows message in an empty-content widget; it replaces
     * whatever the overlay held.
     */
    private void showEmptyView(String message) {
        EmptyContentWidget emptyContentWidget = new EmptyContentWidget(activity);
        FrameLayout.LayoutParams layoutParams = EmptyContentLayouts.layoutEmptyContent(
                emptyContentWidget, message,
                ViewGroup.LayoutParams.WRAP_CONTENT
                , ViewGroup.LayoutParams.WRAP_CONTENT
        );
        layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
        layoutParams.topMargin = DensityUtils.dpToPxInt(activity, 20);
        errorLayout.removeAllViews();
        errorLayout.addView(emptyContentWidget, layoutParams);
        if (errorLayout.getVisibility() != View.VISIBLE) {
            errorLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shows the network-error widget with listener as its retry action, again replacing the
     * overlay's current content.
     */
    private void showNetworkError(View.OnClickListener listener) {
        NetworkDisableWidget networkDisable = new NetworkDisableWidget(activity);
        FrameLayout.LayoutParams layoutParams = NetworkDisableLayouts.layoutNetworkDisable(
                networkDisable, listener,
                ViewGroup.LayoutParams.WRAP_CONTENT
                , ViewGroup.LayoutParams.WRAP_CONTENT
        );
        layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
        layoutParams.topMargin = DensityUtils.dpToPxInt(activity, 20);
        errorLayout.removeAllViews();
        errorLayout.addView(networkDisable, layoutParams);
        if (errorLayout.getVisibility() != View.VISIBLE) {
            errorLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public String getPageName() {
        return "兴趣组打卡记录";
    }

}
