/*
 * Shows one of several paged lists for a user, picked by the integer "type" argument: university
 * feeds (0), group news (1 and 3), hobbies (2) or courses (4, 5, 6). The type decides the adapter
 * and click handling when views are bound, and loadByType sends each first load, load-more and
 * refresh signal to the matching loader. All loaders share the cursor field. A cancelable load
 * resets it to 0, and a successful response stores the server's next cursor. statusContainer
 * overlays loading, empty or offline widgets on the list, and results from the comment and
 * news-detail screens are merged back into the group-news rows.
 */
package app.fragments;

import android.app.Activity;
import android.app.ActivityOptions;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityOptionsCompat;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import app.course.player.UniversityFeedAdapter;
import app.course.player.UniversityCourseAdapter;

import com.ixrorel.basic.recycler.LinearLayoutManager;
import com.ixrorel.promise.R;
import com.ixrorel.promise.activities.CommentSubmitActivity;
import com.ixrorel.promise.activities.MediaDetailsActivity;
import com.ixrorel.promise.activities.NewVideoDetailActivity;
import com.ixrorel.promise.activities.UniversityDetailActivity;
import com.ixrorel.promise.activities.hobby.HobbyDetailActivity;
import com.ixrorel.promise.beans.CommentBean;
import com.ixrorel.promise.beans.course.CourseBean;
import com.ixrorel.promise.beans.group.GroupNewsBean;
import com.ixrorel.promise.beans.hobby.HobbyBean;
import com.ixrorel.promise.beans.university.UniversityFeedBean;
import com.ixrorel.promise.beans.university.UniversityFeedVideoBean;
import com.ixrorel.promise.fragments.index.center.DiaryChildViewModel;
import app.fragment.BaseFragment;
import app.recycler.LoadMoreAdapter;
import com.ixrorel.promise.library.media.SinglePlayer;
import com.ixrorel.promise.ui.group.details.GroupNewsDetailsActivity;
import com.ixrorel.promise.view.AutoClearAnimationFrameLayout;
import com.ixrorel.promise.widgets.EmptyContentWidget;
import com.ixrorel.promise.widgets.LoadingWidget;
import com.ixrorel.promise.widgets.NetworkDisableWidget;

import app.recycler.EdgeSpacingDecoration;
import app.recycler.LoadMoreListener;
import app.request.UserMomentListRequest;
import app.request3.TeacherMomentRequest;
import app.group.request.GroupFollowListByMemberRequest;
import app.api.GroupCourseListByTeacherRequest;
import app.account.UniversityFeedRequest;
import app.binding.EmptyContentLayouts;
import app.binding.NetworkDisableLayouts;
import app.http2.DialogCallback;
import app.http2.HttpTool;
import app.params.BaseRequest;
import app.response.ResponseDataBean;
import app.dimen.DensityUtils;
import app.dimen.NetworkUtils;
import app.hobby.HobbyGroupAdapter;
import deeplink.DeepLinkRouter;

import app.adapter.GroupNewsAdapter;
import toast.ToastUtil;

import java.util.ArrayList;

public class FeedListFragment extends BaseFragment {
    /**
     * Values 0 to 6 are handled; other values match no case in the switches below.
     */
    public int feedType = 0;
    public String userId;
    /**
     * Request codes passed to startActivityForResult and matched again in onActivityResult.
     */
    public static final int REQUEST_COMMENT = 0x01;
    public static final int REQUEST_NEWS_DETAIL = 0x02;

    public RecyclerView recyclerView;
    /**
     * The concrete class depends on feedType, and the casts to GroupNewsAdapter,
     * UniversityFeedAdapter or HobbyGroupAdapter below only hold for the matching types.
     */
    public LoadMoreAdapter adapter;

    /**
     * Holds at most one status widget, because every show method clears it before adding a new
     * one; each loader's success path hides it.
     */
    public AutoClearAnimationFrameLayout statusContainer;

    public FrameLayout rootLayout;

    // 分页游标
    public long cursor;

    /**
     * Taken from the activity scope, so the instance is shared with other fragments of the same
     * activity; its loading LiveData triggers reloads, and each request sets its empty value to
     * true when it starts.
     */
    public DiaryChildViewModel viewModel;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_task_detail;
    }

    @Override
    public void loadData() {
        // Without arguments, userId stays null and feedType stays 0, which selects the university
        // feed.
        if (getArguments() != null) {
            userId = getArguments().getString("userId");
            feedType = getArguments().getInt("type");
        }
    }

    @Override
    public void prepareView(@NonNull View view) {
        recyclerView = view.findViewById(R.id.recycler_view);
        statusContainer = view.findViewById(R.id.status_container);
        // The root id comes from another package's R class; only its background colour is changed,
        // for types 0 and 4 to 6.
        rootLayout = view.findViewById(com.zhihu.matisse.R.id.root);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The status widgets are removed before the reference is dropped at destroy time.
        statusContainer.removeAllViews();
        statusContainer = null;
    }

    @Override
    public void bindEvents(@NonNull View view) {
        if (getActivity() != null) {
            // bindData later observes this view model, so it relies on this assignment having run.
            viewModel = new ViewModelProvider(getActivity()).get(DiaryChildViewModel.class);
        }
        // This switch and those in bindData and loadByType must agree on the type groups, because
        // later code casts the adapter according to them.
        switch (feedType) {
            case 0: {
                adapter = new UniversityFeedAdapter(false);
                // 设置页面背景为白色
                rootLayout.setBackgroundColor(Color.WHITE);
                break;
            }
            case 1:
            case 3: {
                // 添加单视频播放器
                SinglePlayer player = new SinglePlayer(context);
                // Registering the player as a lifecycle observer lets it receive the fragment's
                // lifecycle events; the same player is handed to the adapter for video rows.
                getLifecycle().addObserver(player);
                adapter = new GroupNewsAdapter(player, null, false);
                break;
            }
            case 2: {
                adapter = new HobbyGroupAdapter();
                break;
            }
            case 4:
            case 5:
            case 6: {
                adapter = new UniversityCourseAdapter(false);
                rootLayout.setBackgroundColor(Color.WHITE);
                break;
            }
        }
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.addItemDecoration(new EdgeSpacingDecoration(
                1,
                DensityUtils.dpToPxInt(context, 0),
                DensityUtils.dpToPxInt(context, 100)
        ));
        // The adapter is attached after the layout manager and decoration are set, so the first
        // layout uses both.
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onLoadResult(boolean success) {
        // The loading widget is shown first, then a cancelable load starts from cursor 0; the
        // success argument is not read.
        showLoading();
        loadByType(true);

    }

    @Override
    public void bindData(@NonNull View view) {
        // Every value from the shared loading LiveData reloads the list from cursor 0, whatever
        // the boolean is.
        viewModel.getLoading().observe(this, this::onRefreshSignal);
        adapter.setLoadMoreListener(new LoadMoreListener() {
            @Override
            public void onLoadMore() {
                // A load-more keeps the current cursor and appends the next page.
                loadByType(false);
            }
        });
        switch (feedType) {
            case 0:
            case 4:
            case 5:
            case 6:
                // Feed and course adapters both route clicks to openFeedItem, which reads each
                // item as a UniversityFeedBean.
                adapter.setOnItemClickListener(recyclerView, this::openFeedItem);
                break;
            // Group-news types use a listener with one callback per tap target instead of a plain
            // item click.
            case 1:
            case 3:
                ((GroupNewsAdapter) adapter).setOnNewsActionListener(
                        recyclerView,
                        new GroupNewsAdapter.OnNewsActionListener() {
                            @Override
                            public void onNewsClick(int position) {
                                Intent intent = new Intent(context, GroupNewsDetailsActivity.class);
                                intent.putExtra("position", position);
                                intent.putExtra("news", ((GroupNewsAdapter) adapter).getItem(position));
                                // The row position goes with the item so the detail screen can
                                // return it; onActivityResult then replaces or removes that row.
                                startActivityForResult(intent, REQUEST_NEWS_DETAIL);
                            }

                            @Override
                            public void onCommentClick(int position, @Nullable CommentBean comment) {
                                // 跳转评论
                                GroupNewsBean newsBean = ((GroupNewsAdapter) adapter).getItem(position);
                                Intent intent = new Intent(context, CommentSubmitActivity.class);
                                intent.putExtra("businessId", "60005");
                                // The moment id and child id of the tapped news identify what is
                                // being commented on, and reply carries the comment the adapter
                                // passed, which may be null.
                                intent.putExtra("contact_id", newsBean.getMomentId());
                                intent.putExtra("contact_uid", newsBean.getChildId());
                                intent.putExtra("position", position);
                                intent.putExtra("reply", comment);
                                // A fade-in/fade-out animation bundle is built for the comment
                                // screen.
                                Bundle bundle = ActivityOptions.makeCustomAnimation(context, R.anim.anim_alpha_in, R.anim.anim_alpha_out).toBundle();
                                startActivityForResult(intent, REQUEST_COMMENT, bundle);
                            }

                            @Override
                            public void onMediaClick(int position, View view, int index, int type) {

                            }

                            @Override
                            public void onVideoClick(int position, View view, int index) {
                                // 打开视频
                                Intent intent = new Intent(context, MediaDetailsActivity.class);
                                intent.putExtra("videos", ((GroupNewsAdapter) adapter).getItem(position).getVideos());
                                intent.putExtra("position", index);
                                // A shared-element transition named "videos" starts from the
                                // tapped view, and index tells the media screen which video to
                                // open first.
                                ActivityOptionsCompat activityTransitionOptions = ActivityOptionsCompat.makeSceneTransitionAnimation(getActivity(), view, "videos");
                                startActivity(intent, activityTransitionOptions.toBundle());
                            }

                            @Override
                            public void onImageClick(int position, View view, int index) {
                                // 打开图片
                                Intent intent = new Intent(context, MediaDetailsActivity.class);
                                intent.putExtra("images", ((GroupNewsAdapter) adapter).getItem(position).getImgs());
                                intent.putExtra("position", index);
                                // Same flow as videos, but with the item's image list and the
                                // transition name "images".
                                ActivityOptionsCompat activityTransitionOptions = ActivityOptionsCompat.makeSceneTransitionAnimation(getActivity(), view, "images");
                                startActivity(intent, activityTransitionOptions.toBundle());
                            }

                            @Override
                            public void onTeacherReviewClick(int position, int viewType) {
                            }
                        }
                );
                break;
            case 2:
                adapter.setOnItemClickListener(recyclerView, this::openHobbyItem);
                break;
        }

    }

    /**
     * canCancel true restarts from cursor 0 and replaces the rows; false fetches the page after
     * the stored cursor and appends it.
     */
    public final void loadByType(boolean canCancel) {
        switch (feedType) {
            case 0: {
                loadUniversityFeeds(canCancel);
                break;
            }
            case 1:
            case 3: {
                loadGroupNews(canCancel);
                break;
            }
            case 2: {
                loadHobbies(canCancel);
                break;
            }
            case 4:
            case 5:
            case 6: {
                loadCourses(canCancel, feedType);
                break;
            }
        }
    }

    /**
     * 显示空页面
     */
    public final void showEmptyState(String message) {
        // Replaces any current status widget with an empty-content widget showing the message,
        // centred horizontally, and makes the container visible.
        EmptyContentWidget widget = new EmptyContentWidget(context);
        FrameLayout.LayoutParams layoutParams = EmptyContentLayouts.layoutEmptyContent(widget, message, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
        statusContainer.removeAllViews();
        statusContainer.addView(widget, layoutParams);

        if (statusContainer.getVisibility() != View.VISIBLE) {
            statusContainer.setVisibility(View.VISIBLE);
        }
    }

    public final void showNetworkState(View.OnClickListener onClickListener) {
        // Like showEmptyState, but the offline widget gets the click listener, which the loaders
        // set to a cancelable retry.
        NetworkDisableWidget networkDisableWidget = new NetworkDisableWidget(context);
        FrameLayout.LayoutParams layoutParams = NetworkDisableLayouts.layoutNetworkDisable(networkDisableWidget, onClickListener, FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
        statusContainer.removeAllViews();
        statusContainer.addView(networkDisableWidget, layoutParams);

        if (statusContainer.getVisibility() != View.VISIBLE) {
            statusContainer.setVisibility(View.VISIBLE);
        }
    }

    public final void showLoading() {
        // Shown by onLoadResult before the first request; a success callback later sets the
        // container to GONE.
        LoadingWidget loadingWidget = new LoadingWidget(context);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        layoutParams.gravity = Gravity.CENTER_HORIZONTAL;

        statusContainer.removeAllViews();
        statusContainer.addView(loadingWidget, layoutParams);

        if (statusContainer.getVisibility() != View.VISIBLE) {
            statusContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 加载列表
     */
    public final void loadUniversityFeeds(boolean canCancel) {
        // A cancelable load starts over, so the cursor goes back to 0 before it is written into
        // the header.
        if (canCancel) {
            cursor = 0;
        }
        BaseRequest request = new UniversityFeedRequest(true);
        request.addHeader("userId", userId);
        request.addHeader("cursor", String.valueOf(cursor));
        // The callback is built with canCancel, and its isCancelable() picks replace or append
        // below; the disposable is kept in disposables.
        disposables.add(HttpTool.requestWithCallback(request, new DialogCallback<ResponseDataBean<UniversityFeedBean>>(canCancel) {
            @Override
            public void onStart(int requestId) {
                viewModel.getEmpty().setValue(true);
            }

            @Override
            public void onSuccess(ResponseDataBean<UniversityFeedBean> response) {
                // The cursor is stored before the null-list check, so a response without a list
                // still moves paging forward.
                cursor = response.getCursor();
                if (response.getList() == null) {
                    return;
                }
                int lastItemPosition = 0;
                // The count is taken before this page is added or the rows are cleared: 5 old rows
                // give true, 3 give false.
                boolean isLoading = adapter.getDataCount() > 4;

                if (isCancelable()) {
                    adapter.clearItems();
                } else {
                    // Appends start at getItemCount(), while the footer notification below uses
                    // getDataCount() after the new rows are added.
                    lastItemPosition = adapter.getItemCount();
                }

                adapter.addAllItems(response.getList());
                // The server's hasMore flag is passed directly to setNoMore.
                adapter.setNoMore(response.isHasMore());
                adapter.setLoading(isLoading);

                if (isCancelable()) {
                    // A replace redraws everything. An append notifies only the inserted range
                    // plus the row just past the data: with 10 old and 10 new rows, row 20 is
                    // changed when isLoading is true and removed otherwise.
                    adapter.notifyDataSetChanged();
                } else {
                    adapter.notifyItemRangeInserted(lastItemPosition, response.getList().size());
                    if (isLoading) {
                        adapter.notifyItemChanged(
                                adapter.getDataCount()
                        );
                    } else {
                        adapter.notifyItemRemoved(
                                adapter.getDataCount()
                        );
                    }
                }

                // The status overlay is hidden even when the new list is empty.
                statusContainer.setVisibility(View.GONE);
            }

            @Override
            public void onFailure(int errorCode, String errorMessage) {
                // Rows already loaded are kept and only redrawn. With no rows, a 404 or any
                // network type other than 0 shows the server message as the empty state; otherwise
                // the offline widget retries with a fresh load.
                adapter.setNoMore(false);
                adapter.notifyDataSetChanged();
                if (adapter.getDataCount() != 0) {
                    return;
                }
                if (errorCode == 404 || NetworkUtils.getNetworkType(context) != 0) {
                    showEmptyState(errorMessage);
                } else {
                    showNetworkState(this::retry);
                }
            }

            private void retry(View view) {
                // A retry always restarts from cursor 0.
                loadUniversityFeeds(true);
            }
        }));
    }

    /**
     * 加载课程
     */
    public final void loadCourses(boolean canCancel, int type) {
        // Same paging flow as loadUniversityFeeds, with the response read as UniversityFeedBean
        // items, which openFeedItem relies on.
        if (canCancel) {
            cursor = 0;
        }
        // The fragment's current visibility is passed to the request constructor.
        BaseRequest request = new GroupCourseListByTeacherRequest(isVisible());
        request.addHeader("userId", userId);
        request.addHeader("cursor", String.valueOf(cursor));
        // Type 5 sends courseStatus "0" and type 6 sends "1"; type 4 sends no courseStatus header.
        if (type == 5) {
            request.addHeader("courseStatus", "0");
        } else if (type == 6) {
            request.addHeader("courseStatus", "1");
        }
        disposables.add(HttpTool.requestWithCallback(request, new DialogCallback<ResponseDataBean<UniversityFeedBean>>(canCancel) {
            @Override
            public void onStart(int requestId) {
                viewModel.getEmpty().setValue(true);
            }

            @Override
            public void onSuccess(ResponseDataBean<UniversityFeedBean> response) {
                cursor = response.getCursor();
                if (response.getList() == null) {
                    return;
                }
                int lastItemPosition = 0;
                boolean isLoading = adapter.getDataCount() > 4;

                if (isCancelable()) {
                    adapter.clearItems();
                } else {
                    lastItemPosition = adapter.getItemCount();
                }

                adapter.addAllItems(response.getList());
                adapter.setNoMore(response.isHasMore());
                adapter.setLoading(isLoading);

                if (isCancelable()) {
                    adapter.notifyDataSetChanged();
                } else {
                    adapter.notifyItemRangeInserted(lastItemPosition, response.getList().size());
                    if (isLoading) {
                        adapter.notifyItemChanged(
                                adapter.getDataCount()
                        );
                    } else {
                        adapter.notifyItemRemoved(
                                adapter.getDataCount()
                        );
                    }
                }

                statusContainer.setVisibility(View.GONE);
            }

            @Override
            public void onFailure(int errorCode, String errorMessage) {
                adapter.setNoMore(false);
                adapter.notifyDataSetChanged();
                if (adapter.getDataCount() != 0) {
                    return;
                }
                if (errorCode == 404 || NetworkUtils.getNetworkType(context) != 0) {
                    showEmptyState(errorMessage);
                } else {
                    showNetworkState(this::retry);
                }
            }

            private void retry(View view) {
                // The retry keeps the original type, so the same courseStatus filter is sent
                // again.
                loadCourses(true, type);
            }
        }));
    }

    /**
     * 加载兴趣
     *
     * @param cancelable 是否可以取消，如果可以取消就清空原始数据
     */
    public final void loadHobbies(boolean cancelable) {
        // The request is created before the cursor reset, but the headers are added after it, so
        // the reset value is still sent.
        BaseRequest request = new GroupFollowListByMemberRequest(isVisible());

        if (cancelable) {
            cursor = 0;
        }

        request.addHeader("userId", userId);
        request.addHeader("cursor", String.valueOf(cursor));
        disposables.add(HttpTool.requestWithCallback(request, new DialogCallback<ResponseDataBean<HobbyBean>>(cancelable) {

            @Override
            public void onStart(int requestId) {
                // A cancelable load clears the rows when the request starts, without a notify, and
                // clears them again on success.
                if (isCancelable()) {
                    adapter.clearItems();
                }
                viewModel.getEmpty().setValue(true);
            }

            @Override
            public void onSuccess(ResponseDataBean<HobbyBean> response) {
                cursor = response.getCursor();
                if (response.getList() == null) {
                    // A missing list is treated as a failure with code -1000, so with no rows left
                    // the empty or offline widget appears.
                    onFailure(-1000, "类别内容为空");
                    return;
                }
                if (isCancelable()) {
                    adapter.clearItems();
                }
                adapter.setNoMore(response.isHasMore());
                adapter.addAllItems(response.getList());
                // Both replace and append redraw the whole list here, with no range notifications.
                adapter.notifyDataSetChanged();

                statusContainer.setVisibility(View.GONE);
            }

            @Override
            public void onFailure(int errorCode, String errorMessage) {
                adapter.setNoMore(false);
                adapter.notifyDataSetChanged();
                if (adapter.getDataCount() != 0) {
                    return;
                }
                if (errorCode == 404 || NetworkUtils.getNetworkType(context) != 0) {
                    showEmptyState(errorMessage);
                } else {
                    showNetworkState(this::retry);
                }
            }

            private void retry(View v) {
                loadHobbies(true);
            }
        }));
    }

    /**
     * 加载讨论组新内容
     */
    public final void loadGroupNews(boolean canCancel) {
        if (canCancel) {
            cursor = 0;
        }
        BaseRequest request;
        // Type 1 loads the user's moments and type 3 loads teacher moments; both fill the same
        // GroupNewsAdapter.
        if (feedType == 1) {
            request = new UserMomentListRequest(true);
        } else {
            request = new TeacherMomentRequest(isVisible());
        }

        request.addHeader("userId", userId);
        request.addHeader("cursor", String.valueOf(cursor));
        disposables.add(HttpTool.requestWithCallback(request, new DialogCallback<ResponseDataBean<GroupNewsBean>>(canCancel) {
            @Override
            public void onStart(int requestId) {
                // The rows are cleared and redrawn when a cancelable request starts, so onSuccess
                // only needs to append.
                if (isCancelable()) {
                    adapter.clearItems();
                    adapter.notifyDataSetChanged();
                }

                viewModel.getEmpty().setValue(true);
            }

            @Override
            public void onSuccess(ResponseDataBean<GroupNewsBean> response) {
                if (response.getList() == null) {
                    return;
                }
                // With 10 rows shown, insertedStart is 10.
                int insertedStart = adapter.getDataCount();

                adapter.addAllItems(response.getList());
                adapter.notifyItemRangeInserted(insertedStart, response.getList().size());
                adapter.setNoMore(response.isHasMore());
                // The loading flag is set only on the last page of a list longer than 4 rows: 6
                // rows with hasMore false set it to true, while 4 rows leave it unchanged.
                if (!response.isHasMore() && adapter.getDataCount() > 4) {
                    adapter.setLoading(true);
                }

                // Unlike the other loaders, the cursor is updated after the null-list check, so a
                // response without a list leaves it unchanged.
                cursor = response.getCursor();

                statusContainer.setVisibility(View.GONE);
            }

            @Override
            public void onFailure(int errorCode, String errorMessage) {
                adapter.setNoMore(false);
                adapter.notifyDataSetChanged();
                // Existing rows stay visible after a failed load-more; status widgets appear only
                // when the list is empty.
                if (adapter.getDataCount() != 0) {
                    return;
                }

                if (errorCode == 404 || NetworkUtils.getNetworkType(context) != 0) {
                    showEmptyState(errorMessage);
                } else {
                    showNetworkState(this::retry);
                }

            }

            // -- 重新加载数据
            private void retry(View view) {
                loadGroupNews(true);
            }
        }));
    }

    /**
     * 打开Feed项
     *
     * @param view     项视图
     * @param position 位置
     */
    private void openFeedItem(int index, View view, int position) {
        // The item is looked up by the third argument, position, and a null item ignores the
        // click.
        UniversityFeedBean universityFeedBean = (UniversityFeedBean) adapter.getItem(position);
        if (universityFeedBean == null) {
            return;
        }
        // Item types 0 and 1 open the detail screen with the item and its payload, which is cast
        // to Parcelable.
        if (universityFeedBean.getType() == 0
                || universityFeedBean.getType() == 1) {
            // 打开大学内容
            Intent intent = new Intent(context, UniversityDetailActivity.class);
            intent.putExtra("feed_bean", ((UniversityFeedAdapter) adapter).getItem(position));
            intent.putExtra("content_bean", (Parcelable) ((UniversityFeedAdapter) adapter).getItem(position).getPayload());
            startActivity(intent);
        } else if (universityFeedBean.getType() == 2) {
            // For type 2 the payload is cast to CourseBean; any exception from the cast, the time
            // check or routing shows a generic error toast.
            CourseBean courseBean = (CourseBean) universityFeedBean.getPayload();
            try {
                // Close time is compared with System.currentTimeMillis(): a course that closed one
                // millisecond earlier shows "ended" instead of following its scheme URI.
                if (courseBean.getCloseTime() < System.currentTimeMillis()) {
                    // 已结束
                    ToastUtil.show(context, "已结束");
                    return;
                }
                new DeepLinkRouter(context).routeUri(Uri.parse(courseBean.getScheme()));
            } catch (Exception e) {
                ToastUtil.show(context, "系统错误");
            }
        } else if (universityFeedBean.getType() == 6) {
            // 打开视频
            UniversityFeedVideoBean videoBean = (UniversityFeedVideoBean) universityFeedBean.getPayload();
            // Type 6 opens the video screen with the payload as a UniversityFeedVideoBean; other
            // item types do nothing.
            NewVideoDetailActivity.start(context, videoBean, "");
        }
    }

    /**
     * 打开兴趣项
     *
     * @param view     项视图
     * @param position 位置
     */
    private void openHobbyItem(int index, View view, int position) {
        // A null item ignores the click; otherwise the hobby is passed to the detail screen as
        // "interest".
        if (adapter.getItem(position) == null) {
            return;
        }

        Intent intent = new Intent(context, HobbyDetailActivity.class);
        intent.putExtra("interest", ((HobbyGroupAdapter) adapter).getItem(position));
        startActivity(intent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are only used when the other screen returned RESULT_OK with data; both branches
        // treat the adapter as GroupNewsAdapter.
        if (requestCode == REQUEST_COMMENT
                && resultCode == Activity.RESULT_OK
                && data != null) {
            // 处理评论
            int position = data.getIntExtra("position", -1);
            CommentBean commentBean = data.getParcelableExtra("content");
            // The position must fall inside the current data rows, and the comment must be
            // present.
            if (position >= 0 && position < adapter.getDataCount() && commentBean != null) {
                // A missing comment list is created first, then the new comment goes to the head
                // and the count goes up by one, for example from 3 to 4, before the row is
                // redrawn.
                if (((GroupNewsAdapter) adapter).getItem(position).getCommentList() == null) {
                    ((GroupNewsAdapter) adapter).getItem(position).setCommentList(new ArrayList<>());
                }
                ((GroupNewsAdapter) adapter).getItem(position).getCommentList().add(0, commentBean);
                ((GroupNewsAdapter) adapter).getItem(position).setCommentCount(
                        ((GroupNewsAdapter) adapter).getItem(position).getCommentCount() + 1
                );
                adapter.notifyItemChanged(position);
            }
        } else if (requestCode == REQUEST_NEWS_DETAIL
                && resultCode == Activity.RESULT_OK
                && data != null) {
            // 处理内容删除或更新
            int position = data.getIntExtra("position", -1);
            // A negative position is the default used when no position was returned.
            if (position < 0) {
                return;
            }
            GroupNewsBean groupNewsBean = data.getParcelableExtra("news");
            // A null news item means the entry is gone, so the row is removed; otherwise it is
            // replaced with the returned copy.
            if (groupNewsBean == null) {
                adapter.removeItem(position);
                adapter.notifyItemRemoved(position);
            } else {
                adapter.setItem(position, groupNewsBean);
                adapter.notifyItemChanged(position);
            }
        }
    }

    private void onRefreshSignal(Boolean aBoolean) {
        // The LiveData value is ignored; every signal forces a full reload.
        loadByType(true);
    }
}
