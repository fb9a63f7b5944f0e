/*
 * Shows the list of check-in news posts for one group, task and point in time. The four values
 * come in through the argument bundle: loadData copies them into fields, bindEvents builds the
 * adapter, and bindData wires the paging and item-click callbacks. loadNews sends
 * RecordChildListRequest with groupId, time and taskId headers. It fills the adapter on success or
 * shows a loading, empty or network-error widget in the errorLayout overlay. Results from the
 * comment and details screens update a single row, found by the position that was sent out with
 * the launching intent.
 */
package app.fragments;

import android.app.Activity;
import android.app.ActivityOptions;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityOptionsCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.GroupNewsAdapter;
import app.binding.EmptyContentLayouts;
import app.binding.NetworkDisableLayouts;
import app.dimen.DensityUtils;
import app.dimen.NetworkUtils;
import app.http2.HttpTool;
import app.http2.ResponseCallback;
import app.params.BaseRequest;
import app.group.request.RecordChildListRequest;

import com.ixrorel.basic.recycler.LinearLayoutManager;
import com.ixrorel.promise.R;
import com.ixrorel.promise.activities.CommentSubmitActivity;
import com.ixrorel.promise.activities.MediaDetailsActivity;
import com.ixrorel.promise.beans.CommentBean;
import com.ixrorel.promise.beans.group.GroupNewsBean;
import com.ixrorel.promise.beans.hobby.HobbyBean;
import com.ixrorel.promise.beans.task.TaskBean;
import app.fragment.BaseFragment;
import com.ixrorel.promise.library.media.SinglePlayer;
import com.ixrorel.promise.ui.group.details.GroupNewsDetailsActivity;
import com.ixrorel.promise.view.AutoClearAnimationFrameLayout;
import com.ixrorel.promise.widgets.EmptyContentWidget;
import com.ixrorel.promise.widgets.LoadingWidget;
import com.ixrorel.promise.widgets.NetworkDisableWidget;

import java.util.ArrayList;
import java.util.List;

/**
 * 兴趣打卡的子 fragment，打卡动态列表
 */
public class HobbyClockNewsFragment extends BaseFragment {

    /**
     * Time sent as the "time" header. It is read from the arguments and replaced by refresh, and
     * every later reload or retry reuses it.
     */
    public long time;
    /**
     * Must be non-null before bindEvents and loadNews run, because both call getGroupId on it.
     */
    public HobbyBean hobbyBean;
    /**
     * Supplies the taskId header in loadNews, so it must also be non-null by then.
     */
    public TaskBean taskBean;
    public int type;

    /**
     * The bundle keys written here must match the keys loadData reads back. The two beans travel
     * as Parcelables.
     */
    public static HobbyClockNewsFragment newInstance(long time, HobbyBean hobbyBean, TaskBean taskBean, int type) {
        HobbyClockNewsFragment hobbyClockChildFragment = new HobbyClockNewsFragment();
        Bundle bundle = new Bundle();
        bundle.putLong("time", time);
        bundle.putParcelable("hobbyBean", hobbyBean);
        bundle.putParcelable("taskBean", taskBean);
        bundle.putInt("type", type);
        hobbyClockChildFragment.setArguments(bundle);
        return hobbyClockChildFragment;
    }

    /**
     * These codes tell the two result flows in onActivityResult apart.
     */
    public final static int REQUEST_COMMENT = 1;
    public final static int REQUEST_NEWS_DETAILS = 2;

    public RecyclerView recyclerView;
    public GroupNewsAdapter newsAdapter;
    /**
     * One container is shared by the loading, empty and network-error widgets. Each show method
     * clears it before adding its widget, so at most one of them is present at a time.
     */
    public AutoClearAnimationFrameLayout errorLayout;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_hobby_clock_child;
    }


    @Override
    public void prepareView(@NonNull View view) {
        recyclerView = view.findViewById(R.id.recycler_view);
        errorLayout = view.findViewById(R.id.layout_error);
    }

    @Override
    public void loadData() {
        // Without arguments the fields keep their defaults (0 and null), and bindEvents would then
        // fail on hobbyBean.
        if (getArguments() != null) {
            time = getArguments().getLong("time");
            hobbyBean = getArguments().getParcelable("hobbyBean");
            taskBean = getArguments().getParcelable("taskBean");
            type = getArguments().getInt("type");
        }

    }

    @Override
    public void bindEvents(@NonNull View view) {
        // A new player is created each time the view is bound.
        SinglePlayer singlePlayer = new SinglePlayer(context);
        // The player is registered as a lifecycle observer so it receives this fragment's
        // view lifecycle events.
        getViewLifecycleOwner().getLifecycle().addObserver(singlePlayer);
        newsAdapter = new GroupNewsAdapter(singlePlayer, hobbyBean.getGroupId(), true);
        recyclerView.setAdapter(newsAdapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(context, RecyclerView.VERTICAL, false));
    }


    @Override
    public void bindData(@NonNull View view) {
        // Paging calls reloadData, which requests the list again for the stored time. setItems on
        // success replaces the adapter contents.
        newsAdapter.setLoadMoreListener(this::reloadData);
        newsAdapter.setOnNewsActionListener(recyclerView, new GroupNewsAdapter.OnNewsActionListener() {
            @Override
            public void onCommentClick(int position, @Nullable CommentBean target) {
                // The post's moment id and child id go out as contact_id and contact_uid. The
                // position goes out too so the result can find the row again. target is passed as
                // "reply" and may be null.
                GroupNewsBean newsBean = newsAdapter.getItem(position);
                Intent editCommentIntent = new Intent(context, CommentSubmitActivity.class);
                editCommentIntent.putExtra("businessId", "60005");
                editCommentIntent.putExtra("contact_id", newsBean.getMomentId());
                editCommentIntent.putExtra("contact_uid", newsBean.getChildId());
                editCommentIntent.putExtra("position", position);
                editCommentIntent.putExtra("reply", target);
                // Opens the comment screen with a fade-in/fade-out animation instead of the
                // default transition.
                Bundle bundle = ActivityOptions.makeCustomAnimation(context, R.anim.anim_alpha_in, R.anim.anim_alpha_out).toBundle();
                startActivityForResult(editCommentIntent, REQUEST_COMMENT, bundle);
            }

            @Override
            public void onVideoClick(int position, View videoView, int videoIndex) {
                Intent intent = new Intent(context, MediaDetailsActivity.class);
                intent.putExtra("videos", newsAdapter.getItem(position).getVideos());
                intent.putExtra("position", videoIndex);
                // The shared-element transition needs the host Activity. If the fragment is
                // detached, nothing is started.
                if (getActivity() != null) {
                    ActivityOptionsCompat activityTransitionOptions = ActivityOptionsCompat.makeSceneTransitionAnimation(getActivity(), videoView, "videos");
                    startActivity(intent, activityTransitionOptions.toBundle());
                }
            }

            @Override
            public void onMediaClick(int position, View view, int index, int type) {

            }

            @Override
            public void onImageClick(int position, View imageView, int imageIndex) {
                Intent intent = new Intent(context, MediaDetailsActivity.class);
                intent.putExtra("images", newsAdapter.getItem(position).getImgs());
                intent.putExtra("position", imageIndex);
                // Same guard as for videos, here with the "images" transition name.
                if (getActivity() != null) {
                    ActivityOptionsCompat activityTransitionOptions = ActivityOptionsCompat.makeSceneTransitionAnimation(getActivity(), imageView, "images");
                    startActivity(intent, activityTransitionOptions.toBundle());
                }
            }

            @Override
            public void onNewsClick(int position) {
                // The details screen gets the row position and the post itself, and its result is
                // handled under REQUEST_NEWS_DETAILS.
                Intent intent = new Intent(context, GroupNewsDetailsActivity.class);
                intent.putExtra("position", position);
                intent.putExtra("news", newsAdapter.getItem(position));
                startActivityForResult(intent, REQUEST_NEWS_DETAILS);
            }

            @Override
            public void onTeacherReviewClick(int position, int viewType) {

            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A missing position defaults to -1, and the bounds check drops positions that no longer
        // fit, for example position 3 when the list now holds 3 items.
        if (requestCode == REQUEST_COMMENT && resultCode == Activity.RESULT_OK && data != null) {
            // 回复某条动态
            int position = data.getIntExtra("position", -1);
            CommentBean commentBean = data.getParcelableExtra("content");
            if (position >= 0 && position < newsAdapter.getDataCount() && commentBean != null) {
                // The comment list may be null, so it is created on demand. The new comment is
                // inserted at index 0 and the count is raised by one, e.g. 4 becomes 5.
                if (newsAdapter.getItem(position).getCommentList() == null) {
                    newsAdapter.getItem(position).setCommentList(new ArrayList<>());
                }
                newsAdapter.getItem(position).getCommentList().add(0, commentBean);
                newsAdapter.getItem(position).setCommentCount(newsAdapter.getItem(position).getCommentCount() + 1);
                newsAdapter.notifyItemChanged(position);
            }
        } else if (requestCode == REQUEST_NEWS_DETAILS && resultCode == Activity.RESULT_OK && data != null) {
            // 从详情页返回，更新列表
            int position = data.getIntExtra("position", -1);
            // Stale or missing positions end here without touching the list.
            if (position < 0 || position >= newsAdapter.getDataCount()) {
                return;
            }
            GroupNewsBean newsBean = data.getParcelableExtra("news");
            // A result without "news" removes the row, so later rows shift up by one. Otherwise
            // the returned bean replaces the row in place.
            if (newsBean == null) {
                newsAdapter.removeItem(position);
                newsAdapter.notifyItemRemoved(position);
            } else {
                newsAdapter.setItem(position, newsBean);
                newsAdapter.notifyItemChanged(position);
            }
        }
    }

    public final void loadNews(long time) {
        // The loading widget appears only when the list is empty at call time.
        if (newsAdapter.getDataCount() == 0) {
            showLoading();
        }
        BaseRequest request = new RecordChildListRequest(true);
        request.addHeader("groupId", hobbyBean.getGroupId());
        // time is sent as its decimal string, e.g. 12345 becomes "12345".
        request.addHeader("time", String.valueOf(time));
        request.addHeader("taskId", taskBean.getTaskId());
        disposables.add(HttpTool.requestWithCallback(request, new ResponseCallback<List<GroupNewsBean>>() {
            @Override
            public void onStart(int taskId) {
                // Every request starts by emptying the list. So after
                // a failure, the list is already empty even in the network-error branch.
                newsAdapter.clearItems();
            }

            @Override
            public void onProgress(int reachByteCount) {

            }

            @Override
            public void onSuccess(List<GroupNewsBean> data) {
                // Hiding the overlay also removes the loading widget that was shown when an empty
                // list was reloaded.
                errorLayout.setVisibility(View.GONE);
                newsAdapter.setItems(data);
                newsAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(int code, String message) {
                // 无网络时显示重试，否则显示空布局
                if (code == 404 || NetworkUtils.getNetworkType(context) != 0) {
                    newsAdapter.clearItems();
                    showEmptyView(message);
                } else {
                    showNetworkError(v -> onRetry(v));
                }
                // Called after either branch so the RecyclerView picks up the cleared items.
                newsAdapter.notifyDataSetChanged();
            }

            private void onRetry(View view) {
                // The retry passes the stored time field, as reloadData and
                // onLoadResult do.
                loadNews(HobbyClockNewsFragment.this.time);
            }
        }));
    }

    private void reloadData() {
        loadNews(time);
    }

    /**
     * isSuccess is not checked. Every call reloads with the stored time.
     */
    @Override
    public void onLoadResult(boolean isSuccess) {
        loadNews(time);
    }

    /**
     * Stores the new time before loading, so later paging, retries and onLoadResult use it as
     * well.
     */
    public void refresh(long time) {
        this.time = time;
        loadNews(time);
    }

    /**
     * 显示加载中
     */
    public final void showLoading() {
        // All three show methods place a wrap-content widget, centered horizontally, 20dp below
        // the overlay's top.
        LoadingWidget widget = new LoadingWidget(context);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER_HORIZONTAL;
        params.topMargin = DensityUtils.dpToPxInt(context, 20);
        errorLayout.removeAllViews();
        errorLayout.addView(widget, params);
        if (errorLayout.getVisibility() != View.VISIBLE) {
            errorLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 显示空布局
     */
    public final void showEmptyView(String message) {
        EmptyContentWidget emptyContentWidget = new EmptyContentWidget(context);
        // EmptyContentLayouts builds the layout params and puts the message into the widget; only
        // gravity and margin are adjusted here.
        FrameLayout.LayoutParams params = EmptyContentLayouts.layoutEmptyContent(emptyContentWidget, message, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER_HORIZONTAL;
        params.topMargin = DensityUtils.dpToPxInt(context, 20);
        errorLayout.removeAllViews();
        errorLayout.addView(emptyContentWidget, params);
        if (errorLayout.getVisibility() != View.VISIBLE) {
            errorLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 显示网络不通的皮肤
     */
    public final void showNetworkError(View.OnClickListener listener) {
        NetworkDisableWidget networkDisableWidget = new NetworkDisableWidget(context);
        // The click listener handed to NetworkDisableLayouts is the retry action from loadNews, so
        // tapping the widget requests the list again for the stored time.
        FrameLayout.LayoutParams params = NetworkDisableLayouts.layoutNetworkDisable(networkDisableWidget, listener, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER_HORIZONTAL;
        params.topMargin = DensityUtils.dpToPxInt(context, 20);
        errorLayout.removeAllViews();
        errorLayout.addView(networkDisableWidget, params);
        if (errorLayout.getVisibility() != View.VISIBLE) {
            errorLayout.setVisibility(View.VISIBLE);
        }
    }

}
