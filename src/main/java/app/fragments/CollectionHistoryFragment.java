/*
 * Lists hobby groups for the child passed in the arguments, with pull-to-refresh, cursor paging,
 * and a tap that opens HobbyDetailActivity with the tapped HobbyBean. loadData() reads the child
 * and type from the arguments, bindEvents wires the refresh header and builds the adapter, and
 * bindData connects refresh, load-more and clicks. onLoadResult shows a loading widget and then
 * starts the first refresh. loadData(boolean) picks one of three group-list requests, and its
 * callback fills the adapter, stores the next cursor and swaps loading, empty or network-error
 * widgets in contentContainer.
 */
package app.fragments;

import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.binding.EmptyContentLayouts;
import app.binding.NetworkDisableLayouts;
import app.dimen.DensityUtils;
import app.dimen.NetworkUtils;
import app.group.request.GroupFollowListByChildRequest;
import app.group.request.GroupListRequest;
import app.group.request.RecommendGroupListRequest;
import app.hobby.HobbyGroupAdapter;
import app.http2.DialogCallback;
import app.http2.HttpTool;
import app.params.BaseRequest;
import app.recycler.EdgeSpacingDecoration;
import app.response.ResponseDataBean;

import com.ixrorel.basic.recycler.LinearLayoutManager;
import com.ixrorel.basic.refresh.RefreshLayout;
import com.ixrorel.promise.R;
import com.ixrorel.promise.activities.hobby.HobbyDetailActivity;
import com.ixrorel.promise.activities.hobby.HobbyGroupListRecommendActivity;
import com.ixrorel.promise.beans.hobby.HobbyBean;
import app.fragment.BaseFragment;
import com.ixrorel.promise.library.bean.ChildDetailBean;
import com.ixrorel.promise.view.AutoClearAnimationFrameLayout;
import com.ixrorel.promise.widgets.EmptyContentWidget;
import com.ixrorel.promise.widgets.LoadingWidget;
import com.ixrorel.promise.widgets.NetworkDisableWidget;

import ui.scroll.OffsetController;

public class CollectionHistoryFragment extends BaseFragment {

    public AutoClearAnimationFrameLayout contentContainer;
    public RecyclerView recyclerView;
    public RefreshLayout refreshLayout;

    public HobbyGroupAdapter adapter;

    public long cursor = 0;

    /**
     * Read from the "childBean" argument; loadData(boolean) calls getChildId on it, so it must be
     * set before the first load.
     */
    public ChildDetailBean childBean;

    /**
     * Read from the "type" argument and 0 when absent; 0 selects a recommended or followed list
     * depending on the host activity, and any other value selects GroupListRequest.
     */
    public int type;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_collection_history;
    }

    @Override
    public void loadData() {
        if (getArguments() != null) {
            childBean = getArguments().getParcelable("childBean");
            type = getArguments().getInt("type");
        }
    }

    @Override
    public void prepareView(@NonNull View parentView) {
        contentContainer = parentView.findViewById(R.id.empty_view);
        recyclerView = parentView.findViewById(R.id.recycler_view);
        refreshLayout = parentView.findViewById(R.id.refresh);
    }

    @Override
    public void bindEvents(@NonNull View parentView) {
        // The header view from the layout becomes the refresh layout's view holder, and the
        // refresh layout is tied to the recycler view.
        OffsetController controller = parentView.findViewById(R.id.refresh_header_view);
        refreshLayout.setViewHolder(controller);
        refreshLayout.setRecyclerView(recyclerView);

        adapter = new HobbyGroupAdapter();
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(new EdgeSpacingDecoration(
                RecyclerView.VERTICAL,
                DensityUtils.dpToPxInt(context, 10),
                DensityUtils.dpToPxInt(context, 20)
        ));
        recyclerView.setLayoutManager(new LinearLayoutManager(context, RecyclerView.VERTICAL, false));
    }

    @Override
    public void onLoadResult(boolean isSuccess) {
        showLoading();
        loadData(true);
    }

    @Override
    public void bindData(@NonNull View parentView) {
        adapter.setLoadMoreListener(this::loadMore);
        adapter.setOnItemClickListener(recyclerView, (viewType, view, position) -> openHobbyDetail(viewType, view, position));
        refreshLayout.setOnRefreshListener(this::refresh);
    }


    private void refresh() {
        loadData(true);
    }

    private void loadMore() {
        loadData(false);
    }

    public final void loadData(boolean isRefresh) {
        BaseRequest request = null;
        if (type == 0) {
            // For type 0 the host activity decides: HobbyGroupListRecommendActivity gets the
            // recommended list, and any other host, or none, gets the child's followed groups.
            // Every request constructor receives whether the fragment is visible at this moment.
            if (getActivity() != null && getActivity() instanceof HobbyGroupListRecommendActivity) {
                request = new RecommendGroupListRequest(isVisible());
            } else {
                request = new GroupFollowListByChildRequest(isVisible());
            }
        } else {
            request = new GroupListRequest(isVisible());
        }

        // A refresh resets the shared cursor before it is sent; a load-more sends the cursor left
        // by the last success.
        if (isRefresh) {
            cursor = 0;
        }

        request.addHeader("childId", childBean.getChildId());
        request.addHeader("cursor", String.valueOf(cursor));


        // The callback is constructed with isRefresh, and isCancelable() then decides whether
        // items are cleared, both when the request starts and again on success.
        disposables.add(HttpTool.requestWithCallback(request, new DialogCallback<ResponseDataBean<HobbyBean>>(isRefresh) {
            @Override
            public void onStart(int startState) {
                if (isCancelable()) {
                    adapter.clearItems();
                }
                // contentContainer is not hidden here, so a loading widget stays until onSuccess
                // hides it or onFailure replaces it.
                refreshLayout.setRefreshing(false);
            }

            @Override
            public void onFailure(int code, String message) {
                // The setNoMore(false) call and the redraw happen on every failure, whether or not
                // items are already shown.
                adapter.setNoMore(false);
                adapter.notifyDataSetChanged();

                if (adapter.getDataCount() == 0) {
                    // When no items are listed, a non-404 failure while getNetworkType returns 0
                    // shows the network widget with retryLoad as its click action, and every other
                    // failure shows message. Example: code 500 with network type 0 gives the retry
                    // widget, while code 404 gives the empty text.
                    if (code != 404 && NetworkUtils.getNetworkType(context) == 0) {
                        showNetworkError(this::retryLoad);
                    } else {
                        showEmpty(message);
                    }
                }
            }

            @Override
            public void onSuccess(ResponseDataBean<HobbyBean> responseData) {
                // The cursor is stored before the list is checked, so a response with a null list
                // still moves the cursor.
                cursor = responseData.getCursor();

                if (responseData.getList() == null) {
                    // A null list is handled as failure code -1000; since that is not 404, it
                    // shows the network widget when the network check also matches.
                    onFailure(-1000, "类别内容为空");
                    return;
                }

                if (isCancelable()) {
                    adapter.clearItems();
                }

                adapter.setNoMore(responseData.isHasMore());
                adapter.addAllItems(responseData.getList());
                adapter.notifyDataSetChanged();

                // Any success, even one with an empty list, hides the container together with its
                // loading or empty widget.
                contentContainer.setVisibility(View.GONE);
            }

            // Retry always restarts from cursor 0.
            private void retryLoad(View view) {
                loadData(true);
            }

        }));

    }

    private void openHobbyDetail(int viewType, View itemView, int position) {
        Intent intent = new Intent(context, HobbyDetailActivity.class);
        // The adapter item at the tapped position is passed as the "interest" extra.
        intent.putExtra("interest", adapter.getItem(position));
        startActivity(intent);
    }

    /**
     * Replaces the container's contents with a centred EmptyContentWidget showing message and
     * makes the container visible.
     */
    public final void showEmpty(String message) {
        EmptyContentWidget emptyContentWidget = new EmptyContentWidget(context);
        FrameLayout.LayoutParams layoutParams = EmptyContentLayouts.layoutEmptyContent(
                emptyContentWidget, message,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        layoutParams.gravity = Gravity.CENTER;
        contentContainer.removeAllViews();
        contentContainer.addView(emptyContentWidget, layoutParams);
        if (contentContainer.getVisibility() != View.VISIBLE) {
            contentContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Replaces the container's contents with a centred NetworkDisableWidget whose click calls
     * listener, then shows the container.
     */
    public final void showNetworkError(View.OnClickListener listener) {
        NetworkDisableWidget networkDisableWidget = new NetworkDisableWidget(context);
        FrameLayout.LayoutParams layoutParams = NetworkDisableLayouts.layoutNetworkDisable(
                networkDisableWidget, listener,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        layoutParams.gravity = Gravity.CENTER;
        contentContainer.removeAllViews();
        contentContainer.addView(networkDisableWidget, layoutParams);
        if (contentContainer.getVisibility() != View.VISIBLE) {
            contentContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Puts a centred LoadingWidget in the container; it is removed only when a later success hides
     * the container or a failure replaces its contents.
     */
    public final void showLoading() {
        LoadingWidget loadingWidget = new LoadingWidget(context);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        layoutParams.gravity = Gravity.CENTER;
        contentContainer.removeAllViews();
        contentContainer.addView(loadingWidget, layoutParams);
        if (contentContainer.getVisibility() != View.VISIBLE) {
            contentContainer.setVisibility(View.VISIBLE);
        }
    }
}
