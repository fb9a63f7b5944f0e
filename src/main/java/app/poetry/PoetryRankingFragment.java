/*
 * Lists the ranking for a poetry activity in a pull-to-refresh RecyclerView, with the current
 * child's own record pinned on top. Loading happens in two steps: onLoadResult only sets needsLoad
 * and shows a spinner in stateContainer, and onResume then calls loadRanking. loadRanking(true)
 * clears and rebuilds the list, while loadRanking(false), used for load-more, appends to what is
 * shown. stateContainer holds one loading, empty or network-error widget at a time and is hidden
 * after a successful load. A change to the shared PoetryViewModel's share data, a pull-to-refresh
 * and a retry tap each trigger a full reload.
 */
package app.poetry;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.RecyclerView;

import com.ixrorel.basic.recycler.LinearLayoutManager;
import com.ixrorel.basic.refresh.RefreshLayout;
import com.ixrorel.promise.R;
import com.ixrorel.promise.activities.ChildDynamicActivity;
import com.ixrorel.promise.beans.task.TaskRankingChildBean;
import com.ixrorel.promise.fragments.poetry.PoetryViewModel;
import app.fragment.BaseFragment;
import com.ixrorel.promise.view.AutoClearAnimationFrameLayout;
import com.ixrorel.promise.widgets.EmptyContentWidget;
import com.ixrorel.promise.widgets.LoadingWidget;
import com.ixrorel.promise.widgets.NetworkDisableWidget;

import app.binding.EmptyContentLayouts;
import app.binding.NetworkDisableLayouts;
import app.recycler.EdgeSpacingDecoration;
import app.ranking.TaskRankingAdapter;
import app.activity.ActivityRankRequest;
import app.activity2.ActivityDetailBean;
import app.activity2.TaskRankingResult;
import app.dimen.DensityUtils;
import app.dimen.NetworkUtils;
import app.http2.HttpTool;
import app.http2.ResponseCallback;
import app.params.BaseRequest;
import user.UserManager;
import ui.scroll.OffsetController;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class PoetryRankingFragment extends BaseFragment {

    /**
     * Set by onLoadResult and never cleared here, so once it is set, every later onResume does a
     * full reload.
     */
    public boolean needsLoad;
    public RecyclerView recyclerView;
    public AutoClearAnimationFrameLayout stateContainer;
    public RefreshLayout refreshLayout;

    public PoetryViewModel viewModel;

    /**
     * Holds the own-record row, when present, followed by the server rows; onItemClick reads
     * positions from it.
     */
    public TaskRankingAdapter rankingAdapter;

    public String activeId;
    public String childId;

    public static PoetryRankingFragment newInstance(String activeId, String childId) {
        PoetryRankingFragment fragment = new PoetryRankingFragment();
        Bundle bundle = new Bundle();
        bundle.putString("activeId", activeId);
        bundle.putString("childId", childId);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_poetry_ranking;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            activeId = getArguments().getString("activeId");
            childId = getArguments().getString("childId");
        }
    }

    @Override
    public void prepareView(@NonNull View root) {
        recyclerView = root.findViewById(R.id.recycler_view);
        stateContainer = root.findViewById(R.id.au_state_container);
        refreshLayout = root.findViewById(R.id.refresh);
    }

    @Override
    public void bindEvents(@NonNull View root) {
        // Activity-scoped, so this is the same PoetryViewModel instance the other poetry fragments
        // of the host get.
        viewModel = new ViewModelProvider(getActivity()).get(PoetryViewModel.class);

        rankingAdapter = new TaskRankingAdapter(0, true, true);
        recyclerView.setAdapter(rankingAdapter);
        // Vertical list with a 10dp edge spacing decoration; the refresh layout is then wired to
        // the header view and to this RecyclerView.
        recyclerView.setLayoutManager(new LinearLayoutManager(context, 1, false));
        recyclerView.addItemDecoration(new EdgeSpacingDecoration(RecyclerView.VERTICAL, DensityUtils.dpToPxInt(context, 10), 0));

        final OffsetController refreshHeaderView = root.findViewById(R.id.refresh_header_view);

        refreshLayout.setViewHolder(refreshHeaderView);
        refreshLayout.setRecyclerView(recyclerView);
    }

    @Override
    public void bindData(@NonNull View root) {
        // Any new share value rebuilds the ranking with a full reload.
        viewModel.getShare().observe(getViewLifecycleOwner(), new Observer<ActivityDetailBean>() {
            @Override
            public void onChanged(ActivityDetailBean activityDetailBean) {
                reloadWithProgress();
            }
        });
        rankingAdapter.setOnItemClickListener(recyclerView, this::onItemClick);
        // Load-more calls the silent variant, which appends instead of clearing.
        rankingAdapter.setLoadMoreListener(this::reloadSilently);
        refreshLayout.setOnRefreshListener(this::reloadWithProgress);
    }

    @Override
    public void loadData() {
    }

    @Override
    public void onLoadResult(boolean success) {
        // The request itself is deferred. This only marks that loading is due and shows the
        // spinner; onResume does the fetch when needsLoad is set.
        needsLoad = true;
        showLoadingView();
    }

    private void onItemClick(int type, View view, int position) {
        // The pinned own-record row carries the current child from UserManager, so tapping it
        // opens that child's page like any other row; rows without a childResponse ignore taps.
        TaskRankingChildBean data = rankingAdapter.getItem(position);
        if (data.getChildResponse() != null) {
            Intent intent = new Intent(context, ChildDynamicActivity.class);
            intent.putExtra("bean", rankingAdapter.getItem(position).getChildResponse());
            startActivity(intent);
        }
    }

    private void reloadWithProgress() {
        loadRanking(true);
    }

    private void reloadSilently() {
        loadRanking(false);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (needsLoad) {
            loadRanking(true);
        }
    }

    /**
     * 加载排名
     */
    public final void loadRanking(final boolean showLoading) {
        // The isVisible() result is passed into the request, and the activity and child IDs go as
        // headers.
        BaseRequest request = new ActivityRankRequest(isVisible());
        request.addHeader("activityId", activeId);
        request.addHeader("childId", childId);
        disposables.add(HttpTool.requestWithCallback(request, new ResponseCallback<TaskRankingResult>() {
            @Override
            public void onStart(int requestKey) {
                // A full reload empties the list as soon as the request starts, and both modes
                // stop any pull-to-refresh spinner.
                if (showLoading) {
                    rankingAdapter.clearItems();
                }
                refreshLayout.setRefreshing(false);
            }

            @Override
            public void onProgress(int requestKey) {

            }

            @Override
            public void onSuccess(TaskRankingResult result) {
                // The list is emptied again before rebuilding, so a full reload always ends with
                // only the own record plus this response's rows.
                if (showLoading) {
                    rankingAdapter.clearItems();
                }
                // On a full reload the user's own record is inserted at position 0 before the list
                // is appended, so it always sits above the server rows.
                if (showLoading && result.getActivityUserRecordResponse() != null) {
                    TaskRankingChildBean ranking = new TaskRankingChildBean();
                    ranking.childResponse = UserManager.getInstance().getCurrentChild();
                    ranking.selected = true;
                    ranking.taskScore = result.getActivityUserRecordResponse().getTaskScore();
                    ranking.scoreRank = result.getActivityUserRecordResponse().getScoreRank();
                    rankingAdapter.insertItem(0, ranking);
                }
                // In silent mode nothing was cleared, so this appends the page after the rows
                // already shown.
                rankingAdapter.addAllItems(result.getList());
                rankingAdapter.notifyDataSetChanged();
                stateContainer.setVisibility(View.GONE);
            }

            @Override
            public void onFailure(int requestKey, String errorMsg) {
                // Failure resets the adapter's no-more flag to false before the checks below.
                rankingAdapter.setNoMore(false);
                rankingAdapter.notifyDataSetChanged();
                // With rows already listed, a failure shows no state view and the list stays as it
                // was.
                if (rankingAdapter.getDataCount() != 0) {
                    return;
                }
                // For an empty list, a requestKey of 404 or any network type other than 0 shows
                // the empty view with errorMsg; otherwise the network-error view offers a retry
                // that does a full reload.
                if (requestKey != 404 && NetworkUtils.getNetworkType(context) == 0) {
                    showNetworkErrorView(this::retry);
                } else {
                    showEmptyView(errorMsg);
                }
            }

            private void retry(View view) {
                reloadWithProgress();
            }
        }));
    }

    /**
     * 加载空视图
     *
     * @param message 提示文字
     */
    public final void showEmptyView(String message) {
        EmptyContentWidget emptyContentWidget = new EmptyContentWidget(context);
        FrameLayout.LayoutParams layoutParams = EmptyContentLayouts.layoutEmptyContent(emptyContentWidget, message,
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
        // removeAllViews keeps the container to a single state widget; the three show methods
        // differ only in the widget they add.
        stateContainer.removeAllViews();
        stateContainer.addView(emptyContentWidget, layoutParams);
        if (stateContainer.getVisibility() != View.VISIBLE) {
            stateContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 网络连接错误
     *
     * @param retryClick 重试点击
     */
    public final void showNetworkErrorView(View.OnClickListener retryClick) {
        NetworkDisableWidget networkDisableWidget = new NetworkDisableWidget(context);
        FrameLayout.LayoutParams layoutParams = NetworkDisableLayouts.layoutNetworkDisable(networkDisableWidget, retryClick,
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
        stateContainer.removeAllViews();
        stateContainer.addView(networkDisableWidget, layoutParams);
        if (stateContainer.getVisibility() != View.VISIBLE) {
            stateContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 加载动画的视图
     */
    public final void showLoadingView() {
        // A new LoadingWidget is built on each call and replaces whatever state view was there.
        LoadingWidget mLoadingWidget = new LoadingWidget(context);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
        stateContainer.removeAllViews();
        stateContainer.addView(mLoadingWidget, layoutParams);
        if (stateContainer.getVisibility() != View.VISIBLE) {
            stateContainer.setVisibility(View.VISIBLE);
        }
    }
}
