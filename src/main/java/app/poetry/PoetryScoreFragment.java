/*
 * Shows a paged list of score records for one activity and child, with a score header row above
 * the list. Each load builds an ActivityScoreRecordRequest carrying the two ids and a cursor. A
 * reload resets the cursor to 0 and clears the adapter, while loading more reuses the cursor from
 * the last success. The activity-scoped PoetryViewModel triggers a reload when its share value
 * changes and supplies the score rule shown from the header. When a load fails and no rows are on
 * screen, emptyContainer shows a network-error or empty placeholder in place of the list.
 */
package app.poetry;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import app.activity.ActivityScoreRecordRequest;
import app.activity2.PageResult;
import app.activity2.TaskMessage;
import app.adapter.PoetryScoreAdapter;
import app.binding.EmptyContentLayouts;
import app.binding.NetworkDisableLayouts;
import app.detail.BulletinDialog;
import app.dimen.DensityUtils;
import app.dimen.NetworkUtils;
import app.http2.DialogCallback;
import app.http2.HttpTool;
import app.params.BaseRequest;

import com.ixrorel.basic.recycler.LinearLayoutManager;
import com.ixrorel.basic.refresh.RefreshLayout;
import com.ixrorel.promise.R;
import com.ixrorel.promise.fragments.poetry.PoetryViewModel;
import app.fragment.BaseFragment;
import com.ixrorel.promise.view.AutoClearAnimationFrameLayout;
import com.ixrorel.promise.widgets.EmptyContentWidget;
import com.ixrorel.promise.widgets.LoadingWidget;
import com.ixrorel.promise.widgets.NetworkDisableWidget;
import com.ixrorel.promise.widgets.poetry.PoetryScoreHeadWidget;

import ui.scroll.OffsetController;

public class PoetryScoreFragment extends BaseFragment {

    /**
     * Read from the arguments in onCreate and sent as the activityId and childId parameters of
     * every load.
     */
    public String activeId, childId;
    /**
     * Obtained with the activity as owner, so fragments of the same activity share one instance;
     * it stays null if bindEvents runs with no activity.
     */
    public PoetryViewModel viewModel;

    public RecyclerView recyclerView;
    public RefreshLayout refreshLayout;
    public AutoClearAnimationFrameLayout emptyContainer;
    // 适配器
    public PoetryScoreAdapter adapter;

    public PoetryScoreHeadWidget scoreHeadWidget;

    /**
     * Set only in onLoadResult and never cleared here, so after the first result every onResume
     * reloads page one.
     */
    public boolean needsRefresh;

    /**
     * Paging position sent with each load: reset to 0 for a reload and replaced by the server's
     * cursor on each success.
     */
    public long cursor;

    /**
     * The ids travel in the arguments Bundle, so onCreate can read them back when the system
     * recreates the fragment.
     */
    public static PoetryScoreFragment newInstance(String activeId, String childId) {
        PoetryScoreFragment f = new PoetryScoreFragment();
        Bundle args = new Bundle();
        args.putString("activeId", activeId);
        args.putString("childId", childId);
        f.setArguments(args);
        return f;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_poetry_score;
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
    public void prepareView(@NonNull View rootView) {
        recyclerView = rootView.findViewById(R.id.recycler_view);
        emptyContainer = rootView.findViewById(R.id.empty_container);
        refreshLayout = rootView.findViewById(R.id.refresh);
    }

    @Override
    public void bindEvents(@NonNull View rootView) {
        if (getActivity() != null) {
            viewModel = new ViewModelProvider(getActivity()).get(PoetryViewModel.class);
        }
        // The header widget is built here but only attached to the adapter in onSuccess, so it
        // does not appear before the first successful load.
        scoreHeadWidget = new PoetryScoreHeadWidget(context);
        adapter = new PoetryScoreAdapter();
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(context, RecyclerView.VERTICAL, false));
        OffsetController viewHolder = rootView.findViewById(R.id.refresh_header_view);
        refreshLayout.setViewHolder(viewHolder);
        refreshLayout.setRecyclerView(recyclerView);
        // The header row is 80 dp tall with a 10 dp top margin, both converted to pixels for the
        // current screen density.
        RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtils.dpToPxInt(context, 80));
        params.topMargin = DensityUtils.dpToPxInt(context, 10);
        scoreHeadWidget.setLayoutParams(params);
    }

    /**
     * The success flag is ignored: any result marks the fragment for refresh and reloads page one.
     */
    @Override
    public void onLoadResult(boolean success) {
        needsRefresh = true;
        reloadFirstPage();
    }

    @Override
    public void bindData(@NonNull View rootView) {
        // Each change to the shared share value reloads page one; getViewLifecycleOwner ends the
        // observation when this fragment's view is destroyed.
        viewModel.getShare().observe(getViewLifecycleOwner(), activityDetailBean -> reloadFirstPage());
        adapter.setLoadMoreListener(this::loadNextPage);
        refreshLayout.setOnRefreshListener(this::reloadFirstPage);
        scoreHeadWidget.setListener(this::showScoreDialog);
    }

    /**
     * Left empty because loads start from onLoadResult, the view model observer, onResume and the
     * refresh listener.
     */
    @Override
    public void loadData() {

    }

    @Override
    public void onResume() {
        super.onResume();
        if (needsRefresh) {
            reloadFirstPage();
        }
    }

    private void loadNextPage() {
        loadData(false);
    }

    private void reloadFirstPage() {
        loadData(true);
    }

    /**
     * A cancelable value of true means "reload page one". The same flag is given to
     * DialogCallback, and the callbacks read it back through isCancelable to decide whether to
     * clear old rows.
     */
    public final void loadData(boolean cancelable) {
        BaseRequest request = new ActivityScoreRecordRequest(getContext());
        // For example, after paging has moved the cursor to 40, a pull-to-refresh sends cursor 0
        // again.
        if (cancelable) {
            cursor = 0;
        }
        request.addHeader("activityId", this.activeId);
        request.addHeader("childId", this.childId);
        request.addHeader("cursor", String.valueOf(cursor));
        // The returned handle is kept in the base fragment's disposables alongside its other
        // requests.
        disposables.add(HttpTool.requestWithCallback(request, new DialogCallback<PageResult<TaskMessage>>(cancelable) {

            @Override
            public void onStart(int requestCode) {
                // On a reload, old rows are cleared before the response arrives, and the
                // pull-to-refresh spinner stops at once rather than waiting for the result.
                if (isCancelable()) {
                    adapter.clearItems();
                }
                refreshLayout.setRefreshing(false);
            }

            @Override
            public void onFailure(int errorCode, String errMsg) {
                // Passes false to setNoMore and redraws the list, whatever the error was.
                adapter.setNoMore(false);
                adapter.notifyDataSetChanged();
                // Rows already loaded stay visible, so a failed next-page load shows no
                // placeholder.
                if (adapter.getDataCount() != 0) {
                    return;
                }
                // The network-error view with a retry action appears only when the code is not 404
                // and getNetworkType returns 0. For example, a 404 while offline still shows the
                // empty view with errMsg.
                if (errorCode != 404 && NetworkUtils.getNetworkType(context) == 0) {
                    showNetworkError(this::retry);
                } else {
                    showEmptyView(errMsg);
                }
            }

            @Override
            public void onSuccess(PageResult<TaskMessage> pageResult) {
                // The next loadNextPage sends this cursor, so pages follow on from the last
                // successful response.
                cursor = pageResult.getCursor();
                // Clearing again before adding makes a reload replace the list instead of
                // appending to rows added since onStart.
                if (isCancelable()) {
                    adapter.clearItems();
                }
                if (pageResult.getActivityUserRecordResponse() != null) {
                    scoreHeadWidget.setData(pageResult.getActivityUserRecordResponse());
                }
                // The header is set on every success, including next-page loads; its data changes
                // only when the response carries a user record.
                adapter.setHeaderView(scoreHeadWidget);
                // Passes the server's hasMore flag straight to setNoMore.
                adapter.setNoMore(pageResult.isHasMore());
                adapter.addAllItems(pageResult.getList());
                adapter.notifyDataSetChanged();
                // A successful response hides any placeholder, even when the returned list is
                // empty.
                emptyContainer.setVisibility(View.GONE);
            }

            // Retrying always restarts from page one, with the cursor reset.
            private void retry(View view) {
                reloadFirstPage();
            }

        }));
    }

    /**
     * Replaces whatever the container held with a centred empty-content widget showing msg, then
     * makes the container visible.
     */
    public final void showEmptyView(String msg) {
        EmptyContentWidget emptyContent = new EmptyContentWidget(context);
        FrameLayout.LayoutParams params = EmptyContentLayouts.layoutEmptyContent(emptyContent, msg, FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER_HORIZONTAL;
        emptyContainer.removeAllViews();
        emptyContainer.addView(emptyContent, params);
        // Visibility is set only when it would change.
        if (emptyContainer.getVisibility() != View.VISIBLE) {
            emptyContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Same container handling as showEmptyView, but the widget's retry action calls the given
     * listener.
     */
    public final void showNetworkError(View.OnClickListener listener) {
        NetworkDisableWidget networkDisableWidget = new NetworkDisableWidget(context);
        FrameLayout.LayoutParams params = NetworkDisableLayouts.layoutNetworkDisable(networkDisableWidget, listener,
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER_HORIZONTAL;
        emptyContainer.removeAllViews();
        emptyContainer.addView(networkDisableWidget, params);
        if (emptyContainer.getVisibility() != View.VISIBLE) {
            emptyContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Same container handling, with a loading widget sized to its own content.
     */
    public final void showLoading() {
        LoadingWidget loadingWidget = new LoadingWidget(context);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER_HORIZONTAL;
        emptyContainer.removeAllViews();
        emptyContainer.addView(loadingWidget, params);
        if (emptyContainer.getVisibility() != View.VISIBLE) {
            emptyContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Returns silently when the view model, its comments value or that value's config is missing,
     * so no dialog is shown.
     */
    private void showScoreDialog() {
        if (viewModel == null ||
                viewModel.getComments().getValue() == null ||
                viewModel.getComments().getValue().getConfig() == null) {
            return;
        }
        BulletinDialog.Builder builder = new BulletinDialog.Builder(context);
        // The dialog body is the score rule from the config; the title is a fixed string.
        builder.message = viewModel.getComments().getValue().getConfig().getScoreRule();
        builder.title = "积分";
        builder.build().show();
    }
}
