/*
 * Shows a paged list of news items for the child held by an activity-scoped DiaryChildViewModel,
 * inside a pull-to-refresh layout. Each child the view model publishes reloads the list from
 * cursor 0, and each diary-list value drops the child and empties the list. loadNews sends the
 * cursor and child id as request headers and keeps the returned cursor for the next load-more
 * page. emptyContainer overlays a loading, empty or no-network widget above the list. Media taps
 * open a shared-element detail screen, and item or comment taps start screens whose results
 * onActivityResult writes back into the matching adapter row.
 */
package app.fragment.center;

import androidx.core.app.ActivityOptionsCompat;

import android.app.Activity;
import android.app.ActivityOptions;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.ixrorel.basic.recycler.LinearLayoutManager;
import com.ixrorel.basic.refresh.RefreshLayout;
import com.ixrorel.promise.R;
import com.ixrorel.promise.activities.CommentSubmitActivity;
import com.ixrorel.promise.activities.MediaDetailsActivity;
import com.ixrorel.promise.beans.CommentBean;
import com.ixrorel.promise.beans.group.GroupNewsBean;
import com.ixrorel.promise.fragments.index.center.DiaryChildViewModel;
import com.ixrorel.promise.library.bean.ChildDetailBean;
import com.ixrorel.promise.library.media.SinglePlayer;
import com.ixrorel.promise.ui.group.details.GroupNewsDetailsActivity;
import com.ixrorel.promise.view.AutoClearAnimationFrameLayout;
import com.ixrorel.promise.widgets.EmptyContentWidget;
import com.ixrorel.promise.widgets.LoadingWidget;
import com.ixrorel.promise.widgets.NetworkDisableWidget;

import app.binding.EmptyContentLayouts;
import app.binding.NetworkDisableLayouts;

import app.recycler.EdgeSpacingDecoration;
import app.recycler.StartSpacingDecoration;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.bean.TitledEntry;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import app.dimen.DensityUtils;
import app.dimen.NetworkUtils;

import app.adapter.GroupNewsAdapter;

import app.http2.DialogCallback;
import app.http2.HttpTool;

import app.fragments.SharedElementFragment;

import app.params.BaseRequest;

import app.request.ChildMomentListRequest;

import app.response.ResponseDataBean;

import ui.scroll.OffsetController;

/**
 * @Class: GroupNewsListFragment
 * @Desc: 集团动态列表
 */
public class GroupNewsListFragment extends SharedElementFragment {


    /* ***************************************************************************************
     *
     * 视图
     *
     *****************************************************************************************/

    // 刷新布局
    public RefreshLayout refreshLayout;
    // 动态列表
    public RecyclerView recyclerView;
    // 空视图容器
    public AutoClearAnimationFrameLayout emptyContainer;

    /* ***************************************************************************************
     *
     * 适配器
     *
     *****************************************************************************************/

    // 动态列表适配器
    public GroupNewsAdapter mAdapter;


    /* ***************************************************************************************
     *
     * 视图数据模型
     *
     *****************************************************************************************/

    // 宝贝动态视图模型
    public DiaryChildViewModel viewModel;

    // 宝贝信息
    @Nullable
    public ChildDetailBean child;

    /**
     * 加载宝贝信息
     *
     * @param child 宝贝信息
     */
    private void onChildLoaded(ChildDetailBean child) {
        // Stored before loadNews runs, because loadNews reads this field for the childId header
        // and returns early when it is null.
        this.child = child;
        loadNews(true);
    }

    /**
     * 清理宝贝信息
     *
     * @param entry 忽略
     */
    private void onChildCleared(TitledEntry entry) {
        child = null;
        // With child now null, loadNews takes its early branch: it shows the empty message and
        // clears the adapter instead of sending a request.
        loadNews(true);
    }

    /**
     * These codes tell onActivityResult which screen returned a result, and they must stay distinct.
     */
    public static final int REQUEST_COMMENT = 0x01;
    public static final int REQUEST_DETAIL = 0x02;

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result that carries data is applied, so a cancelled comment screen
        // leaves the row unchanged.
        if (requestCode == REQUEST_COMMENT && resultCode == Activity.RESULT_OK && data != null) {
            int index = data.getIntExtra("position", -1);
            CommentBean content = data.getParcelableExtra("content");
            // Guards getItem from a missing (-1) or out-of-range position and ignores a result
            // without a comment.
            if (index >= 0 && index < mAdapter.getDataCount() && content != null) {
                // An item can come without a comment list, so one is created before the insert.
                if (mAdapter.getItem(index).getCommentList() == null) {
                    mAdapter.getItem(index).setCommentList(new ArrayList<>());
                }
                //将评论放入评论列表最上层
                mAdapter.getItem(index).getCommentList().add(0, content);
                // Keeps the count in step with the insert, e.g. a count of 4 becomes 5.
                mAdapter.getItem(index).setCommentCount(mAdapter.getItem(index).getCommentCount() + 1);
                mAdapter.notifyItemChanged(index);
            }
        } else if (requestCode == REQUEST_DETAIL && resultCode == Activity.RESULT_OK && data != null) {
            int index = data.getIntExtra("position", -1);
            // A missing position (-1) or one past the current list means there is nothing to update.
            if (index < 0 || index >= mAdapter.getDataCount()) {
                return;
            }
            GroupNewsBean news = data.getParcelableExtra("news");
            // A result with a valid position but no news removes that row, and a returned news
            // object replaces it in place.
            if (news == null) {
                mAdapter.removeItem(index);
                mAdapter.notifyItemRemoved(index);
            } else {
                mAdapter.setItem(index, news);
                mAdapter.notifyItemChanged(index);
            }
        }
    }


    /* ***************************************************************************************
     *
     * 数据
     *
     *****************************************************************************************/

    // 请求游标
    public long cursor = 0L;

    @Override
    public void loadData() {
        // The adapter is built around this one player, which is also passed to getLifecycle().addObserver.
        SinglePlayer singlePlayer = new SinglePlayer(context);
        getLifecycle().addObserver(singlePlayer);
        // bindEvents and bindData use mAdapter directly, so this must run before them.
        mAdapter = new GroupNewsAdapter(singlePlayer, null, false);
    }

    /* ***************************************************************************************
     *
     * 初始化视图
     *
     *****************************************************************************************/

    @Override
    public void prepareView(@NonNull View view) {
        refreshLayout = view.findViewById(R.id.refresh);
        recyclerView = view.findViewById(R.id.recycler);
        emptyContainer = view.findViewById(R.id.empty_view);
    }

    @Override
    public void bindEvents(@NonNull View view) {
        // The view model is only obtained when getActivity() is non-null.
        if (getActivity() != null) {
            // Scoped to the activity, so this fragment gets the same DiaryChildViewModel instance
            // as any other owner asking through that activity.
            viewModel = new ViewModelProvider(getActivity()).get(DiaryChildViewModel.class);
        }
        // 刷新头部
        OffsetController offsetController = view.findViewById(R.id.refresh_header_view);
        // Both calls use views found in prepareView, so prepareView must run first.
        refreshLayout.setViewHolder(offsetController);
        refreshLayout.setRecyclerView(recyclerView);

        // 动态列表
        recyclerView.setLayoutManager(new LinearLayoutManager(context, RecyclerView.VERTICAL, false));
        // Spacing is given in dp and converted to pixels with DensityUtils, so it scales with
        // screen density.
        recyclerView.addItemDecoration(new StartSpacingDecoration(RecyclerView.VERTICAL, DensityUtils.dpToPxInt(context, 10)));
        recyclerView.addItemDecoration(new EdgeSpacingDecoration(RecyclerView.VERTICAL, DensityUtils.dpToPxInt(context, 6), DensityUtils.dpToPxInt(context, 30)));
        recyclerView.setAdapter(mAdapter);
    }

    @Override
    public void bindData(@NonNull View view) {
        // 刷新列表
        refreshLayout.setOnRefreshListener(() -> {
            loadNews(true);//刷新
        });
        // Load-more passes false, so the cursor from the last successful page is kept and the next
        // page is added to the current rows.
        mAdapter.setOnLoadMoreListener(() -> {
            loadNews(false);//加载更多
        });

        mAdapter.setOnNewsActionListener(recyclerView, new GroupNewsAdapter.OnNewsActionListener() {
            @Override
            public void onVideoClick(int position, View view, int index) {
                // Without getActivity() there is nothing to build the transition from, so the tap is
                // ignored.
                if (getActivity() == null) {
                    return;
                }
                // 打开详情
                Intent intent = new Intent(context, MediaDetailsActivity.class);
                // Sends the tapped item's whole video list plus the index of the tapped video,
                // with "videos" as the shared element name.
                intent.putExtra("videos", mAdapter.getItem(position).getVideos());
                intent.putExtra("position", index);
                ActivityOptionsCompat activityOptions = ActivityOptionsCompat.makeSceneTransitionAnimation(getActivity(), view, "videos");
                startActivity(intent, activityOptions.toBundle());
            }

            @Override
            public void onImageClick(int position, View view, int index) {
                if (getActivity() == null) {
                    return;
                }
                // 打开详情
                Intent intent = new Intent(context, MediaDetailsActivity.class);
                // Same as onVideoClick but with the image list; "images" is the name that
                // mapSharedElements swaps on return.
                intent.putExtra("images", mAdapter.getItem(position).getImgs());
                intent.putExtra("position", index);
                ActivityOptionsCompat activityOptions = ActivityOptionsCompat.makeSceneTransitionAnimation(getActivity(), view, "images");
                startActivity(intent, activityOptions.toBundle());
            }

            @Override
            public void onMediaClick(int position, View view, int index, int type) {
            }

            @Override
            public void onTeacherReviewClick(int position, int viewType) {
            }

            @Override
            public void onNewsClick(int index) {
                // The position goes with the item so the returned result in onActivityResult can update or
                // remove the same row.
                Intent intent = new Intent(context, GroupNewsDetailsActivity.class);
                intent.putExtra("position", index);
                intent.putExtra("news", mAdapter.getItem(index));
                // REQUEST_DETAIL lets onActivityResult tell this result apart from a comment
                // result.
                startActivityForResult(intent, REQUEST_DETAIL);
            }

            @Override
            public void onCommentClick(int index, @Nullable CommentBean content) {
                GroupNewsBean news = mAdapter.getItem(index);
                Intent intent = new Intent(context, CommentSubmitActivity.class);
                intent.putExtra("businessId", "60005");
                intent.putExtra("contact_id", news.getMomentId());
                intent.putExtra("contact_uid", news.getChildId());
                intent.putExtra("position", index);
                // The position is sent along so that onActivityResult can put the new comment on the right item.
                intent.putExtra("reply", content);
                // A custom fade in and out animation is used here instead of a shared-element
                // transition.
                Bundle bundle = ActivityOptions.makeCustomAnimation(context, R.anim.anim_alpha_in, R.anim.anim_alpha_out).toBundle();
                // REQUEST_COMMENT routes the returned comment to the first branch of
                // onActivityResult.
                startActivityForResult(intent, REQUEST_COMMENT, bundle);
            }
        });

        // Both observers follow this fragment's lifecycle. Each child-detail value reloads from
        // the start, and each diary-list value clears the child and the list.
        viewModel.getChildDetail().observe(this, this::onChildLoaded);
        viewModel.getDiaryList().observe(this, this::onChildCleared);

    }


    @Override
    public void mapSharedElements(Intent intent, List<String> names, Map<String, View> sharedElements) {
        // Without an intent there is no position to read, so the default mapping stays.
        if (intent == null) {
            return;
        }
        // 对共享元素进行切换
        int index = intent.getIntExtra("position", -1);
        // Only indices 0 to 8 are remapped, and only for the "images" element. Other indices keep
        // the default view.
        if (index >= 0 && index < 9) {
            View view = sharedElements.get("images");
            if (view != null) {
                // Swaps in the sibling at the returned index within the same parent. Returning
                // from position 3, for example, animates back to the parent's child 3.
                sharedElements.put("images", ((ViewGroup) view.getParent()).getChildAt(index));
            }
        }
    }


    /* ***************************************************************************************
     *
     * 请求
     *
     *****************************************************************************************/


    /**
     * 加载动态列表
     *
     * @param reload true:重新加载
     */
    public final void loadNews(boolean reload) {
        // With no child there is nothing to request, so the message is shown and the list is
        // cleared. onChildCleared relies on this path.
        if (child == null) {
            showEmptyMessage("网络异常,请检查网络");
            mAdapter.clearItems();
            mAdapter.notifyDataSetChanged();
            return;
        }
        if (reload) {
            // A reload restarts paging. After a page returned cursor 20, a reload sends "0" again,
            // while a load-more sends "20".
            cursor = 0L;
        }
        // The loading widget only covers an empty list. When rows are already shown, a load-more
        // runs without it.
        if (mAdapter.getDataCount() == 0) {
            showLoading();
        }
        BaseRequest request = new ChildMomentListRequest(true);
        // Paging state travels in request headers: the cursor from the previous page and the
        // current child's id.
        request.addHeader("cursor", String.valueOf(cursor));
        request.addHeader("childId", child.getChildId());
        // The reload flag is handed to the callback, and the call is kept in disposables.
        disposables.add(HttpTool.requestWithCallback(request, new DialogCallback<ResponseDataBean<GroupNewsBean>>(reload) {
            @Override
            public void onSuccess(ResponseDataBean<GroupNewsBean> result) {
                // 加载数据
                mAdapter.addAllItems(result.getList());
                mAdapter.setHasMore(result.isHasMore());
                mAdapter.notifyDataSetChanged();
                // Saved for the next load-more call. A reload resets it to 0 before requesting.
                cursor = result.getCursor();
            }

            @Override
            public void onFailure(int code, String message) {
                // The no-network widget, whose retry reloads from the start, appears only when the
                // code is not 404 and getNetworkType reports 0. Other failures show the server
                // message, and only over an empty list, so rows already shown stay visible.
                if (code != 404 && (NetworkUtils.getNetworkType(context) == 0)) {
                    // 无法连接网络的状态
                    showNetworkError(this::onRetryClicked);
                } else {
                    if (mAdapter.getDataCount() == 0) {
                        showEmptyMessage(message);
                    }
                }
                mAdapter.notifyDataSetChanged();
            }

            @Override
            public void onStart(int id) {
                // Items are dropped only when isCancelable() holds. Otherwise the incoming page is
                // appended to the current rows.
                if (isCancelable()) {
                    mAdapter.clearItems();
                }
                // Ends any pull-to-refresh indicator and hides the overlay as the request starts.
                refreshLayout.setRefreshing(false);
                emptyContainer.setVisibility(View.GONE);
            }

            private void onRetryClicked(View v) {
                loadNews(true);
            }
        }));
    }

    /**
     * 显示空提示
     *
     * @param message 消息
     */
    public final void showEmptyMessage(String message) {
        EmptyContentWidget emptyContentWidget = new EmptyContentWidget(context);
        FrameLayout.LayoutParams layoutParams = EmptyContentLayouts.layoutEmptyContent(emptyContentWidget, message, FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER;
        // The container is emptied first, so the new widget replaces any earlier loading, empty or
        // no-network widget.
        emptyContainer.removeAllViews();
        emptyContainer.addView(emptyContentWidget, layoutParams);
        if (emptyContainer.getVisibility() != View.VISIBLE) {
            emptyContainer.setVisibility(View.VISIBLE);
        }

    }

    /**
     * 显示无网络的连接状态
     *
     * @param listener 点击事件
     */
    public final void showNetworkError(View.OnClickListener listener) {
        NetworkDisableWidget networkDisableWidget = new NetworkDisableWidget(context);
        // The listener becomes the widget's retry action. loadNews passes one that reloads from
        // the start.
        FrameLayout.LayoutParams layoutParams = NetworkDisableLayouts.layoutNetworkDisable(networkDisableWidget, listener, FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER;
        emptyContainer.removeAllViews();
        emptyContainer.addView(networkDisableWidget, layoutParams);
        if (emptyContainer.getVisibility() != View.VISIBLE) {
            emptyContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 显示加载等待
     */
    public final void showLoading() {
        LoadingWidget loadingWidget = new LoadingWidget(context);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER;
        // This shares the container with the empty and no-network widgets, so it replaces
        // whichever of them was showing.
        emptyContainer.removeAllViews();
        emptyContainer.addView(loadingWidget, layoutParams);
        if (emptyContainer.getVisibility() != View.VISIBLE) {
            emptyContainer.setVisibility(View.VISIBLE);
        }
    }


    /**
     * 请求最近消息
     */
    private void reloadFromStart() {
        loadNews(true);
    }

    /**
     * 加载更多
     */
    private void loadMore() {
        loadNews(false);
    }

    public static GroupNewsListFragment newInstance() {
        return new GroupNewsListFragment();
    }

    @Override
    public int getLayoutId() {
        // The layout must provide the refresh, recycler, empty_view and refresh_header_view ids
        // that prepareView and bindEvents look up.
        return R.layout.fragment_comp_dynamic;
    }

    @Override
    public void onLoadResult(boolean ever) {
    }

}
