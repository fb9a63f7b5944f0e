/*
 * Shows the items linked to one task in a paged list, where an integer type read from the fragment
 * arguments picks both the adapter and the loader: 0 a university feed, 1 hobby groups, 2 and 3
 * group news. Each of the three loaders sends the task id and the shared cursor as request
 * headers, then appends the results, or clears the list first when its callback's isCancelable()
 * is true. A full reload starts from onLoadResult and from every value emitted by the
 * activity-scoped view model's loading LiveData, while the adapter's load-more listener continues
 * from the stored cursor. One frame container shows a loading, empty or retry widget in turn and
 * is hidden once data arrives. Group news items open detail and comment screens for a result, and
 * onActivityResult patches the matching adapter row.
 */
package app.fragments;

import android.app.Activity;
import android.app.ActivityOptions;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import app.binding.EmptyContentLayouts;
import app.binding.NetworkDisableLayouts;
import deeplink.DeepLinkRouter;
import app.dimen.NetworkUtils;
import app.adapter.GroupNewsAdapter;
import app.hobby.HobbyGroupAdapter;
import app.http2.DialogCallback;
import app.http2.HttpTool;
import app.params.BaseRequest;
import app.course.player.UniversityFeedAdapter;
import api.request.GroupListByTaskRequest;
import api.request.GroupNewsListRequest;
import api.request.UniversityTaskRelationRequest;
import app.response.ResponseDataBean;
import toast.ToastUtil;
import androidx.core.app.ActivityOptionsCompat;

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
import com.ixrorel.promise.beans.task.TaskBean;
import com.ixrorel.promise.beans.university.UniversityFeedBean;
import com.ixrorel.promise.beans.university.UniversityFeedVideoBean;
import com.ixrorel.promise.fragments.index.center.DiaryChildViewModel;
import app.fragment.BaseFragment;
import app.recycler.LoadMoreAdapter;
import com.ixrorel.promise.library.bean.ChildBean;
import com.ixrorel.promise.library.media.SinglePlayer;
import com.ixrorel.promise.ui.group.details.GroupNewsDetailsActivity;
import com.ixrorel.promise.view.AutoClearAnimationFrameLayout;
import com.ixrorel.promise.widgets.EmptyContentWidget;
import com.ixrorel.promise.widgets.LoadingWidget;
import com.ixrorel.promise.widgets.NetworkDisableWidget;

import java.util.ArrayList;

public class TaskDetailFragment extends BaseFragment {

    /**
     * Request codes that onActivityResult uses to tell a returned comment apart from a returned
     * news detail.
     */
    public static final int REQUEST_COMMENT = 1;
    public static final int REQUEST_DETAILS = 2;


    /**
     * Obtained from the host activity's ViewModelProvider, so the instance is shared with the
     * activity and anything else scoped to it rather than owned by this fragment.
     */
    public DiaryChildViewModel viewModel;

    public ChildBean childBean;
    public TaskBean taskBean;

    /**
     * Selects the adapter, click handling and loader everywhere a switch reads it; values 2 and 3
     * behave the same. It stays 0 when the fragment has no arguments.
     */
    public int type = 0;

    public RecyclerView recyclerView;
    /**
     * 加载状态的容器
     */
    public AutoClearAnimationFrameLayout emptyLayout;

    /**
     * The concrete class depends on type, and later casts to UniversityFeedAdapter,
     * HobbyGroupAdapter or GroupNewsAdapter assume the matching type value.
     */
    public LoadMoreAdapter adapter;

    // 分页游标
    public long cursor = 0L;

    public boolean loadingMore;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_task_detail;
    }

    /**
     * Reads the child, the task and the type from the arguments; taskBean must be set here before
     * any loader runs, because each loader reads its task id.
     */
    @Override
    public void loadData() {
        if (getArguments() != null) {
            childBean = getArguments().getParcelable("childBean");  //孩子信息
            taskBean = getArguments().getParcelable("taskBean");  //任务内容
            type = getArguments().getInt("type");
        }
    }

    @Override
    public void prepareView(@NonNull View view) {
        recyclerView = view.findViewById(R.id.recycler_view);

        emptyLayout = view.findViewById(R.id.fl_loading_container);
    }

    /**
     * Builds the view model and the adapter that bindData then relies on, so this must run before
     * bindData.
     */
    @Override
    public void bindEvents(@NonNull View view) {
        if (getActivity() != null) {
            viewModel = new ViewModelProvider(getActivity()).get(DiaryChildViewModel.class);
        }
        switch (type) {
            case 0:   //高校
                adapter = new UniversityFeedAdapter(false);
                break;
            case 1:   //兴趣
                adapter = new HobbyGroupAdapter();
                break;
            case 2:   //集团
            case 3:   //集团
                // The player is added as a lifecycle observer so it receives this fragment's
                // lifecycle events; the group news adapter gets it for video items.
                SinglePlayer singlePlayer = new SinglePlayer(context);
                getLifecycle().addObserver(singlePlayer);
                adapter = new GroupNewsAdapter(singlePlayer, null, false);
                break;
        }
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setAdapter(adapter);

    }

    @Override
    public void onLoadResult(boolean success) {
        showLoading();
        loadData(true);
    }


    @Override
    public void bindData(@NonNull View view) {

        // Each emission triggers a full reload whatever the Boolean value; onViewModelChanged
        // ignores its argument.
        viewModel.getLoading().observe(this, this::onViewModelChanged);
        // Load-more keeps the current cursor, so the next page is requested and appended rather
        // than replacing the list.
        adapter.setLoadMoreListener(this::refreshData);

        switch (type) {
            case 0:   //高校
                adapter.setOnItemClickListener(recyclerView, this::onFeedItemClick);
                break;
            case 1:   //兴趣
                adapter.setOnItemClickListener(recyclerView, this::onHobbyItemClick);
                break;
            case 2:   //集团
            case 3:   //集团
                ((GroupNewsAdapter) adapter).setOnNewsActionListener(
                        recyclerView,
                        new GroupNewsAdapter.OnNewsActionListener() {
                            @Override
                            public void onImageClick(int position, View view, int imgPosition) {
                                // Passes the tapped news item's images and the index of the tapped
                                // image; the shared-element name "images" lets the transition
                                // animate from the tapped view.
                                Intent intent = new Intent(context, MediaDetailsActivity.class);
                                intent.putExtra("images", ((GroupNewsAdapter) adapter).getItem(position).getImgs());
                                intent.putExtra("position", imgPosition);
                                ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(getActivity(),
                                        view, "images");
                                startActivity(intent, options.toBundle());
                            }

                            @Override
                            public void onVideoClick(int position, View view, int videoPosition) {
                                Intent intent = new Intent(context, MediaDetailsActivity.class);
                                intent.putExtra("videos", ((GroupNewsAdapter) adapter).getItem(position).getVideos());
                                intent.putExtra("position", videoPosition);
                                ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(getActivity(),
                                        view, "videos");
                                startActivity(intent, options.toBundle());
                            }

                            @Override
                            public void onNewsClick(int position) {
                                // Started for a result with the row position, so onActivityResult
                                // can find the item again and replace or remove it.
                                Intent intent = new Intent(context, GroupNewsDetailsActivity.class);
                                intent.putExtra("position", position);
                                intent.putExtra("news", ((GroupNewsAdapter) adapter).getItem(position));
                                startActivityForResult(intent, REQUEST_DETAILS);
                            }

                            @Override
                            public void onCommentClick(int position, @Nullable CommentBean commentBean) {
                                // The reply bean may be null, in which case a comment is written
                                // on the news itself; the news moment id and child id identify
                                // what the comment belongs to.
                                GroupNewsBean groupNewsBean = ((GroupNewsAdapter) adapter).getItem(position);
                                Intent intent = new Intent(context, CommentSubmitActivity.class);
                                intent.putExtra("businessId", "60005");
                                intent.putExtra("contact_id", groupNewsBean.getMomentId());
                                intent.putExtra("contact_uid", groupNewsBean.getChildId());
                                intent.putExtra("position", position);
                                intent.putExtra("reply", commentBean);
                                Bundle bundle = ActivityOptions.makeCustomAnimation(context,
                                        R.anim.anim_alpha_in,
                                        R.anim.anim_alpha_out
                                ).toBundle();
                                // Uses a fade-in and fade-out animation; the position extra comes
                                // back in the result so the new comment can be added to the right
                                // row.
                                startActivityForResult(intent, REQUEST_COMMENT, bundle);
                            }

                            @Override
                            public void onMediaClick(int position, View view, int index, int type) {

                            }

                            @Override
                            public void onTeacherReviewClick(int position, int viewType) {

                            }
                        }
                );

                break;
        }
    }


    private void refreshData() {
        loadData(false);
    }


    /**
     * Dispatches on type; true restarts at cursor 0 and, through the callback, clears the list,
     * while false fetches the page after the stored cursor.
     */
    public final void loadData(boolean isPullDown) {
        switch (type) {
            case 0:   //高校
                resetState();
                loadUniversityFeed(isPullDown);
                break;
            case 1:   //兴趣
                loadHobbies(isPullDown);
                break;
            case 2:   //集团
            case 3:   //集团
                loadGroupNews(isPullDown);
                break;
        }

    }

    /**
     * The cursor resets only on pull-down; a load-more call sends the cursor left by the previous
     * response.
     */
    public final void loadUniversityFeed(boolean isPullDown) {
        if (isPullDown) {
            cursor = 0L;
        }
        BaseRequest feedRequest = new UniversityTaskRelationRequest(getContext());
        feedRequest.addHeader("taskId", taskBean.getTaskId());
        feedRequest.addHeader("cursor", String.valueOf(cursor));
        // Each request's disposable is added to disposables; the callback receives isPullDown, and
        // its isCancelable() result selects the replace path instead of the append path.
        disposables.add(HttpTool.requestWithCallback(feedRequest, new DialogCallback<ResponseDataBean<UniversityFeedBean>>(isPullDown) {

            @Override
            public void onStart(int showState) {
                // Clears the rows before the request so a refresh never mixes old and new pages.
                if (isCancelable()) {
                    adapter.clearItems();
                    adapter.notifyDataSetChanged();
                }
                viewModel.getEmpty().setValue(true);
            }

            @Override
            public void onSuccess(ResponseDataBean<UniversityFeedBean> response) {
                // The cursor is stored even when the list is null, so the next load-more moves
                // past this response.
                cursor = response.getCursor();
                if (response.getList() == null) {
                    return;
                }
                int startIndex = adapter.getDataCount();
                // Checked before the new items are added. Example: 3 rows held and 10 arrive, so
                // showLoadMore is false, rows 3 to 12 are inserted and the footer slot at index 13
                // is removed; with 6 rows held it would be refreshed instead.
                boolean showLoadMore = adapter.getDataCount() > 4;
                adapter.addAllItems(response.getList());  //添加到集合内
                adapter.setNoMore(response.isHasMore());
                adapter.setLoading(showLoadMore);
                // A refresh redraws everything because onStart already cleared the list, while an
                // append notifies only the inserted range and the footer slot at index
                // getDataCount().
                if (isCancelable()) {
                    adapter.notifyDataSetChanged();
                } else {
                    adapter.notifyItemRangeInserted(startIndex, response.getList().size());
                    if (showLoadMore) {
                        adapter.notifyItemChanged(adapter.getDataCount());
                    } else {
                        adapter.notifyItemRemoved(adapter.getDataCount());
                    }
                }
                emptyLayout.setVisibility(View.GONE);
            }

            /**
             * 执行失败的回调
             */
            @Override
            public void onFailure(int code, String message) {
                // Any rows already shown are kept on failure; the empty or retry widget appears
                // only when the list is empty.
                adapter.setNoMore(false);
                adapter.notifyDataSetChanged();
                if (adapter.getDataCount() != 0) {
                    return;
                }
                // 无网络时显示可重试的提示
                if (code != 404 && NetworkUtils.getNetworkType(context) == 0) {
                    // Tapping the retry widget reloads from the first page.
                    showNetworkError(view -> retry(view));
                    return;
                }
                // Also reached on a 404, which shows the empty widget with the server message even
                // when offline.
                showEmptyView(message);
            }

            /**
             * 重试
             */
            private void retry(View view) {
                loadUniversityFeed(true);
            }
        }));
    }


    public final void loadGroupNews(boolean isPullDown) {
        if (isPullDown) {
            cursor = 0L;
        }

        BaseRequest request = new GroupNewsListRequest(getContext());
        request.addHeader("taskId", taskBean.getTaskId());
        request.addHeader("cursor", String.valueOf(cursor));
        // Same request, header and failure flow as the university feed, but the response holds
        // group news items.
        disposables.add(HttpTool.requestWithCallback(request, new DialogCallback<ResponseDataBean<GroupNewsBean>>(isPullDown) {
            @Override
            public void onStart(int showState) {
                if (isCancelable()) {
                    adapter.clearItems();
                    adapter.notifyDataSetChanged();
                }
                viewModel.getEmpty().setValue(true);
            }
            /**
             * 执行失败的回调
             */
            @Override
            public void onFailure(int code, String message) {
                adapter.setNoMore(false);
                adapter.notifyDataSetChanged();
                if (adapter.getDataCount() != 0) {
                    return;
                }
                // 无网络时显示可重试的提示
                if (code != 404 && NetworkUtils.getNetworkType(context) == 0) {
                    showNetworkError(view -> retry(view));
                    return;
                }
                showEmptyView(message);

            }

            @Override
            public void onSuccess(ResponseDataBean<GroupNewsBean> response) {
                // Unlike the university feed, the cursor is left unchanged when the list is null.
                if (response.getList() == null) {
                    return;
                }
                int lastIndex = adapter.getDataCount();
                adapter.addAllItems(response.getList());
                // Rows are always inserted as a range, even on refresh, which is correct only
                // because onStart already cleared the list.
                adapter.notifyItemRangeInserted(lastIndex, response.getList().size());
                adapter.setNoMore(response.isHasMore());
                // Counted after adding. Example: 2 rows held and 3 arrive, giving 5, so when the
                // response has no more items setLoading(true) is called.
                boolean isMore = adapter.getDataCount() > 4;
                if (!response.isHasMore() && isMore) {
                    adapter.setLoading(isMore);
                }
                // The cursor is updated after the rows are added, so the next load-more starts
                // past them.
                cursor = response.getCursor();
                emptyLayout.setVisibility(View.GONE);
            }

            /**
             * 重试
             */

            private void retry(View view) {
                loadGroupNews(true);
            }
        }));
    }

    /**
     * The request is built with a boolean rather than the context, and the cursor is reset before
     * the headers are added, so a pull-down sends 0.
     */
    public final void loadHobbies(boolean isPullDown) {
        BaseRequest request = new GroupListByTaskRequest(true);
        if (isPullDown) {
            cursor = 0L;
        }
        request.addHeader("taskId", taskBean.getTaskId());
        request.addHeader("cursor", String.valueOf(cursor));
        disposables.add(HttpTool.requestWithCallback(request, new DialogCallback<ResponseDataBean<HobbyBean>>(isPullDown) {
            @Override
            public void onStart(int showState) {
                // As in the group news loader, the clear is notified at once.
                if (isCancelable()) {
                    adapter.clearItems();
                    adapter.notifyDataSetChanged();
                }
                viewModel.getEmpty().setValue(true);
            }

            /**
             * 执行失败的回调
             */
            @Override
            public void onFailure(int code, String message) {
                adapter.setNoMore(false);
                adapter.notifyDataSetChanged();
                if (adapter.getDataCount() != 0) {
                    return;
                }
                // 无网络时显示可重试的提示
                if (code != 404 && NetworkUtils.getNetworkType(context) == 0) {
                    showNetworkError(view -> retry(view));
                    return;
                }
                showEmptyView(message);
            }

            @Override
            public void onSuccess(ResponseDataBean<HobbyBean> response) {
                // Saved before the null check, so a null list still moves the cursor forward.
                cursor = response.getCursor();
                if (response.getList() == null) {
                    // A null list is treated as a failure with code -1000: rows already shown are
                    // kept; otherwise, since the code is not 404, the retry widget appears when
                    // offline and the empty widget with this message appears when online.
                    onFailure(-1000, "类别内容为空");
                    return;
                }
                // Clears a second time on refresh, in case rows were added between onStart and
                // this response.
                if (isCancelable()) {
                    adapter.clearItems();
                }
                adapter.setNoMore(response.isHasMore());
                adapter.addAllItems(response.getList());
                // Always redraws the whole list instead of notifying a range, so it handles both
                // the replace and the append path.
                adapter.notifyDataSetChanged();
                emptyLayout.setVisibility(View.GONE);
            }

            /**
             * 重试
             */
            private void retry(View view) {
                loadHobbies(true);
            }
        }));
    }

    /**
     * Called for each value of the view model's loading LiveData; the value is unused and the list
     * reloads from the start.
     */
    private void onViewModelChanged(Boolean show) {
        loadData(true);
    }

    /**
     * Reads the item at the third argument, not adapterPosition, and does nothing when there is no
     * item there.
     */
    private void onFeedItemClick(int adapterPosition, View view, int position) {
        UniversityFeedBean notify = (UniversityFeedBean) adapter.getItem(position);

        if (notify == null)
            return;
        // Types 0 and 1 open the detail screen with the feed bean and its payload, which must be
        // Parcelable for the cast; type 2 is a course, type 6 a video, and any other type does
        // nothing.
        if (notify.getType() == 0 || notify.getType() == 1) {
            Intent taskDetailIntent = new Intent(context, UniversityDetailActivity.class);
            taskDetailIntent.putExtra("feed_bean", ((UniversityFeedAdapter) adapter).getItem(position));
            taskDetailIntent.putExtra("content_bean", (Parcelable) ((UniversityFeedAdapter) adapter).getItem(position).getPayload());
            startActivity(taskDetailIntent);
        } else if (notify.getType() == 2) {
            // Cast outside the try, so only the close-time check, the scheme parsing and the
            // routing are covered by the error toast.
            CourseBean courseBean = (CourseBean) notify.getPayload();
            try {
                // Close time is compared with the current epoch milliseconds; a course whose close
                // time has passed shows a toast instead of routing.
                if (courseBean.getCloseTime() < System.currentTimeMillis()) {
                    ToastUtil.show(context, "已结束");
                    return;
                }
                DeepLinkRouter router = new DeepLinkRouter(context);
                router.routeUri(Uri.parse(courseBean.getScheme()));
            } catch (Exception e) {
                ToastUtil.show(context, "系统错误");
            }
        } else if (notify.getType() == 6) {
            // The payload is passed as a video bean with an empty string as the third argument.
            NewVideoDetailActivity.start(context, (UniversityFeedVideoBean) notify.getPayload(), "");
        }
    }

    /**
     * Uses the third argument as the item index and ignores taps where there is no item.
     */
    private void onHobbyItemClick(int position, View view, int index) {
        if (adapter.getItem(index) == null) {
            return;
        }
        Intent intent = new Intent(context, HobbyDetailActivity.class);
        intent.putExtra("interest", ((HobbyGroupAdapter) adapter).getItem(index));
        startActivity(intent);
    }

    /**
     * The container holds one state widget at a time: removeAllViews drops any earlier widget
     * before the loading widget is added at the top, centered horizontally.
     */
    public final void showLoading() {
        LoadingWidget loadingWidget = new LoadingWidget(context);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
        emptyLayout.removeAllViews();
        emptyLayout.addView(loadingWidget, layoutParams);
        if (emptyLayout.getVisibility() != View.VISIBLE) {
            emptyLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Replaces any current widget with an empty-content widget showing the given message; success
     * paths hide the container again.
     */
    public final void showEmptyView(String message) {
        EmptyContentWidget widget = new EmptyContentWidget(context);
        FrameLayout.LayoutParams params = EmptyContentLayouts.layoutEmptyContent(widget, message, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER_HORIZONTAL;
        emptyLayout.removeAllViews();
        emptyLayout.addView(widget, params);
        if (emptyLayout.getVisibility() != View.VISIBLE) {
            emptyLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The click listener is attached to the network widget so that tapping it retries the load.
     */
    public final void showNetworkError(View.OnClickListener clickListener) {

        NetworkDisableWidget widget = new NetworkDisableWidget(context);
        FrameLayout.LayoutParams params = NetworkDisableLayouts.layoutNetworkDisable(widget, clickListener, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER_HORIZONTAL;
        emptyLayout.removeAllViews();
        emptyLayout.addView(widget, params);
        if (emptyLayout.getVisibility() != View.VISIBLE) {
            emptyLayout.setVisibility(View.VISIBLE);
        }
    }

    public final void resetState() {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A comment result is applied only when the position lies inside the list and a comment
        // bean came back; otherwise nothing changes.
        if (requestCode == REQUEST_COMMENT && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                int position = data.getIntExtra("position", -1);
                CommentBean commentBean = data.getParcelableExtra("content");
                if (position >= 0 && position < adapter.getDataCount() && commentBean != null) {
                    // A missing comment list is created first so the new comment can be put at
                    // index 0, then the comment count goes up by one and the row is redrawn.
                    if (((GroupNewsAdapter) adapter).getItem(position).getCommentList() == null) {
                        ((GroupNewsAdapter) adapter).getItem(position).setCommentList(new ArrayList<>());
                    }
                    ((GroupNewsAdapter) adapter).getItem(position)  //同步评论内容
                            .getCommentList().add(0, commentBean);
                    ((GroupNewsAdapter) adapter).getItem(position)  //同步评论数量
                            .setCommentCount(((GroupNewsAdapter) adapter).getItem(position).getCommentCount() + 1);
                    adapter.notifyItemChanged(position);
                }
            }
        } else if (requestCode == REQUEST_DETAILS && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                int position = data.getIntExtra("position", -1);
                // A negative position, which includes the -1 default when the extra is absent,
                // leaves the list untouched.
                if (position < 0) {
                    // 数据错误
                    return;
                }
                GroupNewsBean groupNewsBean = data.getParcelableExtra("news");
                // A null news extra means the item is gone and its row is removed; otherwise the
                // returned bean replaces the old one at the same position.
                if (groupNewsBean == null) {
                    adapter.removeItem(position);
                    adapter.notifyItemRemoved(position);
                } else {
                    adapter.setItem(position, groupNewsBean);
                    adapter.notifyItemChanged(position);
                }
            }
        }
    }
}
