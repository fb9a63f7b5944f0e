/*
 * Lists one task's check-in records for the current child month by month, with a calendar widget
 * whose paging switches both the month loaded and the title. loadRecords is the single loader: it
 * sends child, task, month time and a cursor kept in a field, appends the returned page, and on
 * failure fills errorLayout with a network-error or empty widget. Comment and news-detail screens
 * opened from the list are started for a result, and onActivityResult patches the matching row in
 * place. A share button fetches share data and opens a share dialog.
 */
package com.ixrorel.promise.activities.task;

import android.app.Activity;
import android.app.ActivityOptions;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.app.ActivityOptionsCompat;
import androidx.recyclerview.widget.RecyclerView;

import user.UserManager;
import app.request.ShareRequest;
import app.recycler.EdgeSpacingDecoration;
import app.recycler.StartSpacingDecoration;
import app.share.TypedShareDialog;
import app.adapter.GroupNewsAdapter;
import app.http2.HttpTool;
import app.http2.ResponseCallback;
import app.binding.EmptyContentLayouts;
import app.binding.NetworkDisableLayouts;
import app.params.BaseRequest;
import api.request.MonthRecordRequest;
import app.response.ResponseDataBean;
import app.dimen.DensityUtils;
import app.dimen.DeviceUtils;
import app.dimen.NetworkUtils;
import app.dimen.TimeUtils;

import com.ixrorel.basic.recycler.LinearLayoutManager;
import com.ixrorel.promise.R;
import com.ixrorel.promise.activities.CommentSubmitActivity;
import com.ixrorel.promise.activities.MediaDetailsActivity;
import com.ixrorel.promise.beans.CommentBean;
import com.ixrorel.promise.beans.ShareDefaultBean;
import com.ixrorel.promise.beans.group.GroupNewsBean;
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

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class TaskDetailRecordActivity extends BaseActivity implements View.OnClickListener {

    /**
     * These request codes separate the comment screen's result from the news detail screen's
     * result in onActivityResult.
     */
    public static final int REQUEST_CODE_COMMENT = 0x1;
    public static final int REQUEST_CODE_NEWS = 0x2;

    public HobbyCalendarWidget calendarWidget;
    public TextView dateText;
    public RecyclerView recyclerView;
    public GroupNewsAdapter adapter;
    public AutoClearAnimationFrameLayout errorLayout;

    /**
     * Read once when the activity object is created, not again on each load.
     */
    public ChildDetailBean child = UserManager.getInstance().getCurrentChild();
    public TaskBean taskBean;

    public long cursor;
    /**
     * Month time used by load-more and retry; it stays 0 until the calendar is paged, which
     * matches the time sent by the first load.
     */
    public long selectedTime = 0L;

    /**
     * Captured at construction; updateDateTitle compares years against it.
     */
    public Calendar today = Calendar.getInstance();

    @Override
    public int getLayoutId() {
        return R.layout.activity_task_detail_record;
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
        taskBean = getIntent().getParcelableExtra("taskBean");
        // Reports whether both the current child and the task extra are present, since every load
        // reads ids from both.
        return child != null && taskBean != null;
    }

    @Override
    public void initData() {
        // Registering the player as a lifecycle observer lets it follow this activity's lifecycle
        // events before it is handed to the list adapter.
        SinglePlayer imagePlayer = new SinglePlayer(activity);
        getLifecycle().addObserver(imagePlayer);
        calendarWidget.bind(null, taskBean, 3);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) calendarWidget.getLayoutParams();
        params.topMargin = DensityUtils.dpToPxInt(activity, DeviceUtils.getStatusBarHeight(activity));
        calendarWidget.setLayoutParams(params);
        // The title starts on the current month, before any calendar paging.
        updateDateTitle(System.currentTimeMillis());
        adapter = new GroupNewsAdapter(imagePlayer, null, false);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false));
        recyclerView.addItemDecoration(new StartSpacingDecoration(LinearLayoutManager.VERTICAL,
                DensityUtils.dpToPxInt(activity, 10)));
        recyclerView.addItemDecoration(new EdgeSpacingDecoration(LinearLayoutManager.VERTICAL,
                DensityUtils.dpToPxInt(activity, 6), DensityUtils.dpToPxInt(activity, 30)));
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onDelayedInit() {
        // The first refresh sends time 0, the value selectedTime starts with, so a following
        // load-more stays on the same month.
        loadRecords(true, 0);
        showLoadingView();
    }

    @Override
    public void initListeners() {
        adapter.setLoadMoreListener(this::loadMoreRecords);
        adapter.setOnNewsActionListener(recyclerView, new GroupNewsAdapter.OnNewsActionListener() {
            @Override
            public void onMediaClick(int position, View view, int index, int type) {
            }

            @Override
            public void onCommentClick(int position, @Nullable CommentBean replyBean) {
                GroupNewsBean news = adapter.getItem(position);
                Intent intent = new Intent(activity, CommentSubmitActivity.class);
                // The row position travels with the intent and comes back in the result, so the
                // new comment can be attached to the right row.
                intent.putExtra("businessId", "60005");
                intent.putExtra("contact_id", news.getMomentId());
                intent.putExtra("contact_uid", news.getUserId());
                intent.putExtra("position", position);
                intent.putExtra("reply", replyBean);
                // The comment screen opens with a fade, and its result comes back under
                // REQUEST_CODE_COMMENT.
                Bundle bundle = ActivityOptions.makeCustomAnimation(activity, R.anim.anim_alpha_in, R.anim.anim_alpha_out).toBundle();
                startActivityForResult(intent, REQUEST_CODE_COMMENT, bundle);
            }

            @Override
            public void onVideoClick(int position, View view, int index) {
                Intent intent = new Intent(activity, MediaDetailsActivity.class);
                intent.putExtra("videos", adapter.getItem(position).getVideos());
                intent.putExtra("position", index);
                ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(activity, view, "videos");
                startActivity(intent, options.toBundle());
            }

            @Override
            public void onImageClick(int position, View view, int index) {
                Intent intent = new Intent(activity, MediaDetailsActivity.class);
                intent.putExtra("images", adapter.getItem(position).getImgs());
                intent.putExtra("position", index);
                ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(activity, view, "images");
                startActivity(intent, options.toBundle());
            }

            @Override
            public void onTeacherReviewClick(int position, int viewType) {

            }

            @Override
            public void onNewsClick(int position) {
                Intent intent = new Intent(activity, GroupNewsDetailsActivity.class);
                intent.putExtra("position", position);
                // The whole row and its position are sent so that onActivityResult can replace or
                // remove that row.
                intent.putExtra("news", adapter.getItem(position));
                startActivityForResult(intent, REQUEST_CODE_NEWS);
            }
        });
        calendarWidget.setListener(new HobbyCalendarWidget.CalendarListener() {
            @Override
            public void onDateSelected(long date) {
            }

            @Override
            public void onDatePaged(long date) {
                // Paging to the month already shown does nothing, so a repeated callback does not
                // wipe and reload the list.
                if (selectedTime == date) {
                    return;
                }
                // The title and the list follow the paged month; selectedTime then records it for
                // load-more and retry.
                updateDateTitle(date);
                loadRecords(true, date);
                selectedTime = date;
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_COMMENT && resultCode == Activity.RESULT_OK && data != null) {
            int position = data.getIntExtra("position", -1);
            CommentBean commentBean = data.getParcelableExtra("content");
            // Out-of-range positions, such as -1 when the extra is missing, are ignored, and so is
            // a result without content.
            if (position >= 0 && position < adapter.getDataCount()) {
                if (commentBean != null) { // 添加评论
                    // A row with no comment list gets an empty one, so the new comment can go in
                    // at index 0, newest first, and the count is raised by one to match.
                    if (adapter.getItem(position).getCommentList() == null) {
                        adapter.getItem(position).setCommentList(new ArrayList<>());
                    }
                    adapter.getItem(position).getCommentList().add(0, commentBean);
                    adapter.getItem(position).setCommentCount(adapter.getItem(position).getCommentCount() + 1);
                    adapter.notifyItemChanged(position);
                }
            }
        } else if (requestCode == REQUEST_CODE_NEWS && resultCode == Activity.RESULT_OK && data != null) {
            int position = data.getIntExtra("position", -1);
            // A missing position reads as -1 and drops the result.
            if (position < 0) {
                return;
            }
            GroupNewsBean news = data.getParcelableExtra("news");
            if (news == null) {// 删除新闻
                adapter.removeItem(position);
                adapter.notifyItemRemoved(position);
            } else {// 修改新闻
                adapter.setItem(position, news);
                adapter.notifyItemChanged(position);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Only the share button shares; any other click routed here closes the page.
        if (v.getId() == R.id.ivb_share) {
            shareTask();
        } else {
            finish();
        }
    }

    private void loadMoreRecords() {
        loadRecords(false, selectedTime);
    }

    public final void loadRecords(final boolean isRefresh, long time) {
        // A refresh empties the list at once, before the response arrives, and restarts the cursor
        // at 0.
        if (isRefresh) {
            adapter.clearItems();
            cursor = 0L;
        }
        BaseRequest request = new MonthRecordRequest(isVisible());
        request.addHeader("childId", child.getChildId());
        request.addHeader("time", String.valueOf(time));
        request.addHeader("taskId", taskBean.getTaskId());
        request.addHeader("cursor", String.valueOf(cursor));
        disposables.add(HttpTool.requestWithCallback(request, new ResponseCallback<ResponseDataBean<GroupNewsBean>>() {

            @Override
            public void onStart(int requestCode) {
                errorLayout.setVisibility(View.GONE);
            }

            @Override
            public void onProgress(int requestCode) {

            }

            @Override
            public void onSuccess(ResponseDataBean<GroupNewsBean> data) {
                // The returned cursor replaces the field, so the next load-more continues from
                // here. Rows are only appended, because a refresh already cleared the list before
                // sending.
                cursor = data.getCursor();
                adapter.addAllItems(data.getList());
                adapter.setNoMore(data.isHasMore());
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(int requestCode, String message) {
                // A failure whose code is not 404 while getNetworkType returns 0 shows the
                // network-error widget with a retry. Anything else, 404 included, clears the rows
                // and shows the message in the empty widget.
                if (requestCode != 404 && NetworkUtils.getNetworkType(activity) == 0) {
                    showNetworkErrorView(this::retryLoad);
                } else {
                    adapter.clearItems();
                    showEmptyView(message);
                }
                // Either way the adapter is refreshed, so the list matches the cleared or kept
                // rows.
                adapter.notifyDataSetChanged();
            }

            private void retryLoad(View view) {
                // Retry refreshes the month shown, which selectedTime holds (0 until the
                // calendar is paged).
                loadRecords(true, selectedTime);
            }
        }));
    }

    /**
     * All three state views follow one pattern: errorLayout's contents are replaced by a single
     * widget centred horizontally 20 dp from the top, and the layout is made visible. Each load's
     * onStart hides it again.
     */
    public final void showLoadingView() {
        LoadingWidget emptyContentWidget = new LoadingWidget(activity);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        params.gravity = Gravity.CENTER_HORIZONTAL;
        params.topMargin = DensityUtils.dpToPxInt(activity, 20);
        errorLayout.removeAllViews();
        errorLayout.addView(emptyContentWidget, params);
        if (errorLayout.getVisibility() != View.VISIBLE) {
            errorLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The retry listener reaches the widget through NetworkDisableLayouts.
     */
    public final void showNetworkErrorView(View.OnClickListener listener) {
        NetworkDisableWidget emptyContentWidget = new NetworkDisableWidget(activity);
        FrameLayout.LayoutParams params = NetworkDisableLayouts.layoutNetworkDisable(
                emptyContentWidget,
                listener,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        params.gravity = Gravity.CENTER_HORIZONTAL;
        params.topMargin = DensityUtils.dpToPxInt(activity, 20);
        errorLayout.removeAllViews();
        errorLayout.addView(emptyContentWidget, params);
        if (errorLayout.getVisibility() != View.VISIBLE) {
            errorLayout.setVisibility(View.VISIBLE);
        }
    }

    public final void showEmptyView(String message) {
        EmptyContentWidget emptyContentWidget = new EmptyContentWidget(activity);
        FrameLayout.LayoutParams params = EmptyContentLayouts.layoutEmptyContent(
                emptyContentWidget,
                message,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        params.gravity = Gravity.CENTER_HORIZONTAL;
        params.topMargin = DensityUtils.dpToPxInt(activity, 20);
        errorLayout.removeAllViews();
        errorLayout.addView(emptyContentWidget, params);
        if (errorLayout.getVisibility() != View.VISIBLE) {
            errorLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public String getPageName() {
        return "任务落地页打卡记录";
    }

    public final void shareTask() {
        // Sharing needs a signed-in user, a child and a task; without all three the click does
        // nothing.
        if (UserManager.getInstance().getCurrentUser() != null && child != null && taskBean != null) {
            BaseRequest request = new ShareRequest(true);
            request.addHeader("userId", UserManager.getInstance().getCurrentUser().getUserId());
            request.addHeader("taskId", taskBean.getTaskId());
            request.addHeader("childId", child.getChildId());
            request.addHeader("position", ShareRequest.shareCodeTwo);
            disposables.add(HttpTool.requestWithCallback(request, new ResponseCallback<ShareDefaultBean>() {

                @Override
                public void onStart(int requestCode) {

                }

                @Override
                public void onProgress(int requestCode) {

                }

                @Override
                public void onSuccess(ShareDefaultBean data) {
                    // The dialog is built from the response, and a failure shows nothing.
                    new TypedShareDialog(activity, R.style.DialogBottom, data, "1").show();
                }

                @Override
                public void onFailure(int requestCode, String message) {

                }
            }));
        }
    }

    /**
     * Titles a month. A date in a different year from today's shows year and month, and a date in
     * the current year shows only the month. For March of the current year the title ends in 3月,
     * and March of another year puts that year before it. Any exception is printed and leaves the
     * previous title in place.
     */
    public final void updateDateTitle(long date) {
        try {
            Calendar createCalendar = Calendar.getInstance();
            createCalendar.setTime(new Date(date));
            if (createCalendar.get(Calendar.YEAR) != today.get(Calendar.YEAR)) {// 非今年，直接展示年份和月份
                dateText.setText(String.format(Locale.CHINA, "打卡记录·%s", TimeUtils.formatDateWithPattern(date, "yyyy年M月")));
            } else {// 今年，只展示月份
                dateText.setText(String.format(Locale.CHINA, "打卡记录·%s", TimeUtils.formatDateWithPattern(date, "M月")));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
