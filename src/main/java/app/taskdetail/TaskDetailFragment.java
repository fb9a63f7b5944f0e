/*
 * Shows one task's detail screen for a child: a header with the task's details, a calendar for
 * picking a date, and a paged list of group news records for that task and date. The arguments
 * supply the child and the task. onLoadResult starts the detail request, whose result fills
 * headWidget and is reported to the host through TaskDetailCallback, and it also starts the first
 * news page. The calendar, paging, task updates and retry all reload news through loadNews, with
 * cursor and selectedTime carrying the page position and chosen date between calls. One container
 * overlays the loading, empty and network-error widgets, and results from the comment and
 * news-detail screens patch list items in place.
 */
package app.taskdetail;

import android.app.Activity;
import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.GroupNewsAdapter;
import api.request.ChildInfoRequest;
import api.request.MonthRecordRequest;
import app.bean.TaskDetailBean;
import app.binding.EmptyContentLayouts;
import app.binding.NetworkDisableLayouts;
import app.dimen.TimeUtils;
import app.dimen.DensityUtils;
import app.dimen.NetworkUtils;
import app.http2.HttpTool;
import app.http2.ResponseCallback;
import app.params.BaseRequest;
import app.recycler.EdgeSpacingDecoration;
import app.recycler.StartSpacingDecoration;
import app.response.ResponseDataBean;
import user.UserManager;

import com.ixrorel.basic.recycler.LinearLayoutManager;
import com.ixrorel.promise.R;
import com.ixrorel.promise.activities.CommentSubmitActivity;
import com.ixrorel.promise.activities.MediaDetailsActivity;
import com.ixrorel.promise.activities.VideoUploadActivity;
import com.ixrorel.promise.activities.task.TaskDetailMedalActivity;
import com.ixrorel.promise.beans.CommentBean;
import com.ixrorel.promise.beans.group.GroupNewsBean;
import com.ixrorel.promise.beans.task.TaskBean;
import com.ixrorel.promise.fragments.index.center.DiaryChildViewModel;
import com.ixrorel.promise.library.bean.ChildBean;
import com.ixrorel.promise.library.bean.ChildDetailBean;
import com.ixrorel.promise.library.media.SinglePlayer;
import com.ixrorel.promise.ui.group.details.GroupNewsDetailsActivity;
import com.ixrorel.promise.ui.score.ScoreActivity;
import com.ixrorel.promise.view.AutoClearAnimationFrameLayout;
import com.ixrorel.promise.view.PullSimpleDraweeView;
import com.ixrorel.promise.widgets.EmptyContentWidget;
import com.ixrorel.promise.widgets.LoadingWidget;
import com.ixrorel.promise.widgets.NetworkDisableWidget;
import com.ixrorel.promise.widgets.hobby.HobbyCalendarWidget;
import com.ixrorel.promise.widgets.task.TaskDetailHeadWidget;
import com.ixrorel.promise.widgets.task.TaskDetailToolBarWidgets;
import com.google.android.material.appbar.PullLayout;

import androidx.core.app.ActivityOptionsCompat;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class TaskDetailFragment extends BaseTaskFragment implements View.OnClickListener {

    /**
     * REQUEST_SCORE is started through getActivity(), and onActivityResult here handles only REQUEST_COMMENT
     * and REQUEST_NEWS_DETAIL.
     */
    public static final int REQUEST_COMMENT = 1;
    public static final int REQUEST_NEWS_DETAIL = 2;
    public static final int REQUEST_SCORE = 4;

    /**
     * Filled from the "taskBean" argument in loadData; loadDetail and loadNews call getTaskId on
     * it, so it must be non-null by the time they run.
     */
    public TaskBean taskBean;
    /**
     * Filled from the "childBean" argument; when it is null, loadDetail falls back to
     * UserManager's current child and loadNews sends no childId header.
     */
    public ChildDetailBean childBean;

    // View相关
    public PullLayout appBarLayout;
    public PullSimpleDraweeView refreshHeaderView;
    public TaskDetailToolBarWidgets toolbarWidget;
    public TaskDetailHeadWidget headWidget;
    public HobbyCalendarWidget calendarWidget;
    public RecyclerView recyclerView;
    public AutoClearAnimationFrameLayout emptyContainer;
    public TextView titleView;

    /**
     * Holds the news items; requests with init true clear it, and later pages append to it.
     */
    public GroupNewsAdapter newsAdapter;

    /**
     * Obtained from the activity's ViewModelProvider, so it is shared with the activity and other
     * fragments of that activity; bindData observes its empty signal.
     */
    public DiaryChildViewModel viewModel;

    /**
     * Captured when the fragment is created; updateTitleDate compares a timestamp's year with this
     * one to decide whether the title shows the year.
     */
    public Calendar calendar = Calendar.getInstance();

    /**
     * Paging position returned by the last successful news response; it is reset to 0 on an init
     * load and sent as the "cursor" header so the next page continues from it.
     */
    public long cursor;
    /**
     * Date chosen in the calendar; 0 means none has been chosen, and loadNews then uses the
     * current time, so paging, retry and task updates stay on the chosen date once one is picked.
     */
    public long selectedTime = 0;

    /**
     * Set in onAttach and cleared in onDetach, so request callbacks that arrive after detach
     * report nothing.
     */
    public TaskDetailCallback callback;

    /**
     * Packs both beans as parcelables under the keys that loadData reads back.
     */
    public static TaskDetailFragment newInstance(ChildBean childBean, TaskBean taskBean) {
        TaskDetailFragment fragment = new TaskDetailFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("childBean", childBean);
        bundle.putParcelable("taskBean", taskBean);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_task_detail_custom;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The host context must implement TaskDetailCallback, otherwise this cast throws
        // ClassCastException at attach time.
        callback = (TaskDetailCallback) context;
    }

    @Override
    public void onDetach() {
        callback = null;
        super.onDetach();
    }

    @Override
    public void loadData() {
        // Without arguments both beans stay null, and the later getTaskId calls would fail.
        if (getArguments() != null) {
            childBean = getArguments().getParcelable("childBean");
            taskBean = getArguments().getParcelable("taskBean");
        }
    }

    @Override
    public void prepareView(@NonNull View rootView) {
        appBarLayout = rootView.findViewById(R.id.app_bar_layout);
        refreshHeaderView = rootView.findViewById(R.id.refresh_header_view);
        toolbarWidget = rootView.findViewById(R.id.toolbar);
        headWidget = rootView.findViewById(R.id.head_widget);
        calendarWidget = rootView.findViewById(R.id.calendar);
        recyclerView = rootView.findViewById(R.id.recycler_view);
        emptyContainer = rootView.findViewById(2131231560);
        titleView = rootView.findViewById(R.id.tv_desc);
    }

    @Override
    public void bindEvents(@NonNull View rootView) {
        // viewModel stays null when there is no activity, and bindData dereferences it.
        if (getActivity() != null) {
            viewModel = new ViewModelProvider(getActivity()).get(DiaryChildViewModel.class);
        }
        calendarWidget.bind(null, taskBean, 3);
        headWidget.setData(childBean, taskBean, 2);
        toolbarWidget.setTitle(taskBean.getName());

        // Sets the header's normal height from 730 dp, converted to pixels for the current
        // density.
        appBarLayout.setNormalHeadHeight(DensityUtils.dpToPxInt(context, 730));

        // One player is shared by every item in the adapter; registering it as a lifecycle
        // observer lets it follow the fragment's lifecycle.
        SinglePlayer player = new SinglePlayer(context);
        getLifecycle().addObserver(player);

        newsAdapter = new GroupNewsAdapter(player, null, false);
        recyclerView.setLayoutManager(new LinearLayoutManager(context, RecyclerView.VERTICAL, false));
        recyclerView.addItemDecoration(new StartSpacingDecoration(1, DensityUtils.dpToPxInt(context, 10)));
        recyclerView.addItemDecoration(new EdgeSpacingDecoration(1, DensityUtils.dpToPxInt(context, 6), DensityUtils.dpToPxInt(context, 30)));
        recyclerView.setAdapter(newsAdapter);

        // Starts the title at the current month, before any date is picked.
        updateTitleDate(System.currentTimeMillis());
    }

    @Override
    public void onLoadResult(boolean result) {
        // Both requests start here; showLoading then fills the overlay container, and loadNews's
        // onStart hides that container again.
        loadDetail();
        loadNews(true, 0);
        showLoading();
    }

    /**
     * Uses the views, adapter and viewModel set in prepareView and bindEvents, so it relies on
     * those having run first.
     */
    @Override
    public void bindData(@NonNull View rootView) {
        // Scrolling to the end loads the next page for the same date, without clearing the list.
        newsAdapter.setOnLoadMoreListener(this::reloadNews);
        appBarLayout.addOnOffsetChangedListener(refreshHeaderView);
        appBarLayout.addOnOffsetChangedListener(toolbarWidget);

        newsAdapter.setOnNewsActionListener(recyclerView, new GroupNewsAdapter.OnNewsActionListener() {
            @Override
            public void onCommentClick(int position, @Nullable CommentBean commentBean) {
                // The moment and user ids of the tapped item go into the comment screen;
                // onActivityResult later reads "position" back from the result to find the item
                // again.
                GroupNewsBean groupNewsBean = newsAdapter.getItem(position);
                Intent intent = new Intent(context, CommentSubmitActivity.class);
                intent.putExtra("businessId", "60005");
                intent.putExtra("contact_id", groupNewsBean.getMomentId());
                intent.putExtra("contact_uid", groupNewsBean.getUserId());
                intent.putExtra("position", position);
                intent.putExtra("reply", commentBean);
                Bundle bundle = ActivityOptions.makeCustomAnimation(context, R.anim.anim_alpha_in, R.anim.anim_alpha_out).toBundle();
                startActivityForResult(intent, REQUEST_COMMENT, bundle);
            }

            @Override
            public void onMediaClick(int position, View view, int index, int type) {

            }

            @Override
            public void onVideoClick(int position, View view, int beginIndex) {
                Intent intent = new Intent(context, MediaDetailsActivity.class);
                intent.putExtra("videos", newsAdapter.getItem(position).getVideos());
                intent.putExtra("position", beginIndex);
                // Nothing is launched when getActivity() is null.
                if (getActivity() != null) {
                    // The shared-element transition uses the tapped view under the name "videos";
                    // the image branch below uses "images".
                    ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(getActivity(), view, "videos");
                    startActivity(intent, options.toBundle());
                }
            }

            @Override
            public void onImageClick(int position, View view, int beginIndex) {
                Intent intent = new Intent(context, MediaDetailsActivity.class);
                intent.putExtra("images", newsAdapter.getItem(position).getImgs());
                intent.putExtra("position", beginIndex);
                if (getActivity() != null) {
                    ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(getActivity(), view, "images");
                    startActivity(intent, options.toBundle());
                }
            }

            @Override
            public void onNewsClick(int position) {
                Intent intent = new Intent(context, GroupNewsDetailsActivity.class);
                intent.putExtra("position", position);
                intent.putExtra("news", newsAdapter.getItem(position));
                // The returned position and news bean let onActivityResult replace or remove this
                // item.
                startActivityForResult(intent, REQUEST_NEWS_DETAIL);
            }

            @Override
            public void onTeacherReviewClick(int position, int viewType) {

            }
        });

        // A pull-to-refresh only clears the refresh state through stopRefresh; it does not reload
        // anything.
        appBarLayout.setOnRefreshCallback(this::stopRefresh);

        calendarWidget.setListener(new HobbyCalendarWidget.CalendarListener() {
            @Override
            public void onDateSelected(long timestamp) {
                // loadNews receives the timestamp directly, so storing selectedTime afterwards
                // does not affect this request; it only affects the paging, retry and task-update
                // reloads that come later.
                loadNews(true, timestamp);
                selectedTime = timestamp;
                updateTitleDate(timestamp);
            }

            @Override
            public void onDatePaged(long currentMaxTimestamp) {

            }
        });

        // Observed with this fragment as the lifecycle owner; every value emitted, true or false,
        // ends the refresh state.
        viewModel.getEmpty().observe(this, this::onRefreshSignal);

        headWidget.setClickListener(new TaskDetailHeadWidget.ActionListener() {
            @Override
            public void onTaskStateClick(TaskBean taskBean) {
                // The parameter shadows the field, so the check is on the bean passed in by the
                // head widget.
                if (childBean == null || taskBean == null) return;
                Intent intent = new Intent(context, ScoreActivity.class);
                intent.putExtra("child_bean", childBean);
                intent.putExtra("task_bean", taskBean);
                Bundle bundle = ActivityOptions.makeCustomAnimation(context, R.anim.anim_alpha_in, R.anim.anim_alpha_out).toBundle();
                if (getActivity() != null) {
                    // Launched through the activity, so the REQUEST_SCORE result goes to the
                    // activity rather than to this fragment's onActivityResult.
                    getActivity().startActivityForResult(intent, REQUEST_SCORE, bundle);
                }
            }

            @Override
            public void onRetryUpload() {
                Intent intent = new Intent(context, VideoUploadActivity.class);
                Bundle bundle = ActivityOptions.makeCustomAnimation(context, R.anim.anim_alpha_in, R.anim.anim_alpha_out).toBundle();
                startActivity(intent, bundle);
            }

            @Override
            public void onAddTaskWithoutChild() {
            }

            @Override
            public void onAddTaskWithChild() {
            }
        });
    }

    @Override
    public void onTaskUpdated(TaskBean newBean) {
        // The headWidget check skips updates that arrive before prepareView has set the views;
        // otherwise the new bean replaces the field and the list reloads from page one for the
        // selected date.
        if (newBean != null && headWidget != null) {
            this.taskBean = newBean;
            headWidget.updateTaskBean(newBean);
            loadNews(true, selectedTime);
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Only the medal track view opens the medal screen; any other view that has this listener
        // triggers the activity's back press.
        if (id == R.id.layout_medal_track) {
            Intent intent = new Intent(context, TaskDetailMedalActivity.class);
            intent.putExtra("child_bean", childBean);
            intent.putExtra("task_bean", taskBean);
            startActivity(intent);
        } else {
            if (getActivity() != null) {
                getActivity().onBackPressed();
            }
        }
    }

    public final void loadDetail() {
        // The constructor is passed isVisible(), while loadNews passes true to MonthRecordRequest.
        BaseRequest request = new ChildInfoRequest(isVisible());
        // The childId comes from the argument bean first, then from the user's current child; if
        // both are null, no childId header is sent.
        if (childBean != null) {
            request.addHeader("childId", childBean.getChildId());
        } else if (UserManager.getInstance().getCurrentChild() != null) {
            request.addHeader("childId", UserManager.getInstance().getCurrentChild().getChildId());
        }
        request.addHeader("taskId", taskBean.getTaskId());

        disposables.add(HttpTool.requestWithCallback(request, new ResponseCallback<TaskDetailBean>() {
            @Override
            public void onStart(int requestId) {}

            @Override
            public void onSuccess(TaskDetailBean bean) {
                // On success the whole detail bean goes to the header, and the host is told the
                // load finished.
                headWidget.setDetailData(bean);
                if (callback != null) callback.onDataLoaded();
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                if (callback != null) callback.onLoadError(errorCode, msg);
            }

            @Override
            public void onProgress(int progress) {}
        }));
    }

    /**
     * With init true, the list is cleared and the cursor reset to 0 before the request, so the
     * response becomes page one; with init false, the stored cursor is sent and the results are
     * appended.
     */
    public final void loadNews(boolean init, long timestamp) {
        if (init) {
            newsAdapter.clearItems();
            cursor = 0;
        }

        BaseRequest request = new MonthRecordRequest(true);
        if (childBean != null) {
            request.addHeader("childId", childBean.getChildId());
        }
        // A timestamp of 0 means the current time, so the first load from onLoadResult fetches
        // records for now.
        request.addHeader("time", String.valueOf(timestamp == 0 ? System.currentTimeMillis() : timestamp));
        request.addHeader("taskId", taskBean.getTaskId());
        request.addHeader("cursor", String.valueOf(cursor));

        disposables.add(HttpTool.requestWithCallback(request, new ResponseCallback<ResponseDataBean<GroupNewsBean>>() {
            @Override
            public void onStart(int requestId) {
                emptyContainer.setVisibility(View.GONE);
                // Each news request hides the overlay and ends any pull-to-refresh as soon as it
                // starts.
                appBarLayout.setRefresh(false);
            }

            @Override
            public void onSuccess(ResponseDataBean<GroupNewsBean> result) {
                // The cursor is stored before the items are added, so the next reloadNews call
                // asks for the page after this one.
                cursor = result.getCursor();
                newsAdapter.addAllItems(result.getList());
                newsAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(int errorCode, String message) {
                // A 404, or any network type other than 0, empties the list and shows the server's
                // message; a network type of 0 with another error code keeps the list and shows
                // the network-error widget with a retry tap.
                if (errorCode == 404 || NetworkUtils.getNetworkType(context) != 0) {
                    newsAdapter.clearItems();
                    showEmptyMessage(message);
                } else {
                    showNetworkError(this::retryLoad);
                }
                // Runs in both branches, so the cleared list is redrawn in the empty case.
                newsAdapter.notifyDataSetChanged();
            }

            @Override
            public void onProgress(int progress) {}

            // Reloads from the first page when the retry view is tapped
            private void retryLoad(View v) {
                // This passes selectedTime, so the retry loads for the chosen date.
                loadNews(true, selectedTime);
            }
        }));
    }

    private void reloadNews() {
        // Paging call: init false keeps the loaded items and the cursor.
        loadNews(false, selectedTime);
    }

    private void stopRefresh() {
        // Bound as the app bar's refresh callback; it only ends the refresh indicator.
        appBarLayout.setRefresh(false);
    }

    /**
     * The signal's value is ignored.
     */
    private void onRefreshSignal(Boolean signal) {
        appBarLayout.setRefresh(false);
    }

    /**
     * The title shows "yyyy年M月" when the year differs from the year captured in calendar, and "M月"
     * otherwise. For example, a timestamp in March of the previous year gives a title with the
     * year and month, while March of the same year gives only the month.
     */
    public final void updateTitleDate(long timestamp) {
        try {
            Calendar targetCal = Calendar.getInstance();
            targetCal.setTime(new Date(timestamp));
            if (targetCal.get(Calendar.YEAR) != calendar.get(Calendar.YEAR)) {
                titleView.setText(String.format(Locale.CHINA, "打卡记录·%s", TimeUtils.formatDateWithPattern(timestamp, "yyyy年M月")));
            } else {
                titleView.setText(String.format(Locale.CHINA, "打卡记录·%s", TimeUtils.formatDateWithPattern(timestamp, "M月")));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Replaces whatever the overlay holds with the network-error widget, wrapping its content (-2
     * is WRAP_CONTENT) and centered horizontally; the listener receives retry taps.
     */
    public final void showNetworkError(View.OnClickListener listener) {
        NetworkDisableWidget widget = new NetworkDisableWidget(context);
        FrameLayout.LayoutParams params = NetworkDisableLayouts.layoutNetworkDisable(widget, listener, -2, -2);
        params.gravity = Gravity.CENTER_HORIZONTAL;
        emptyContainer.removeAllViews();
        emptyContainer.addView(widget, params);
        if (emptyContainer.getVisibility() != View.VISIBLE) {
            emptyContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Same overlay handling as showNetworkError, using the empty-content widget with the given
     * message.
     */
    public final void showEmptyMessage(String message) {
        EmptyContentWidget widget = new EmptyContentWidget(context);
        FrameLayout.LayoutParams params = EmptyContentLayouts.layoutEmptyContent(widget, message, -2, -2);
        params.gravity = Gravity.CENTER_HORIZONTAL;
        emptyContainer.removeAllViews();
        emptyContainer.addView(widget, params);
        if (emptyContainer.getVisibility() != View.VISIBLE) {
            emptyContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Same overlay handling as the other two methods, using a loading widget; whichever show
     * method runs last wins, because each one removes all existing children first.
     */
    public final void showLoading() {
        LoadingWidget widget = new LoadingWidget(context);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(-2, -2);
        params.gravity = Gravity.CENTER_HORIZONTAL;
        emptyContainer.removeAllViews();
        emptyContainer.addView(widget, params);
        if (emptyContainer.getVisibility() != View.VISIBLE) {
            emptyContainer.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_COMMENT && resultCode == Activity.RESULT_OK && data != null) {
            int position = data.getIntExtra("position", -1);
            CommentBean commentBean = data.getParcelableExtra("content");
            // The position must still be inside the current list, since the list may have been
            // reloaded while the comment screen was open.
            if (position >= 0 && position < newsAdapter.getDataCount() && commentBean != null) {
                if (newsAdapter.getItem(position).getCommentList() == null) {
                    newsAdapter.getItem(position).setCommentList(new ArrayList<>());
                }
                // The new comment goes at the head of the list and the count rises by one. For
                // example, an item at position 2 with a count of 5 gets the comment first and a
                // count of 6, and only item 2 is redrawn.
                newsAdapter.getItem(position).getCommentList().add(0, commentBean);
                newsAdapter.getItem(position).setCommentCount(newsAdapter.getItem(position).getCommentCount() + 1);
                newsAdapter.notifyItemChanged(position);
            }
        } else if (requestCode == REQUEST_NEWS_DETAIL && resultCode == Activity.RESULT_OK && data != null) {
            int index = data.getIntExtra("position", -1);
            // A negative index means no position came back, and an index past the end means the
            // list changed; in both cases nothing changes.
            if (index < 0 || index >= newsAdapter.getDataCount()) return;
            GroupNewsBean bean = data.getParcelableExtra("news");
            // A null news bean in the result removes the item; a non-null bean replaces the item
            // at that index with the returned version.
            if (bean == null) {
                newsAdapter.removeItem(index);
                newsAdapter.notifyItemRemoved(index);
            } else {
                newsAdapter.setItem(index, bean);
                newsAdapter.notifyItemChanged(index);
            }
        }
    }
}
