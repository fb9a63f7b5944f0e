/*
 * Shows a list of activities and loads it in two chained requests. The first request fetches group
 * background images and hands them to the adapter; only when it succeeds does the first page of
 * the activity list load, starting from cursor 0. Load-more continues from the cursor the server
 * returned last. Pull-to-refresh and every retry start the chain again from the group request.
 * Errors replace the list with an empty or network-error page only while the adapter holds no
 * rows, and tapping a row routes its schema URL through the deep-link router.
 */
package ui.active;

import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.adapter.ActiveAdapter;
import app.dimen.DensityUtils;
import app.http2.HttpTool;
import app.http2.ResponseCallback;
import app.page.image.ImageElement;
import app.params.BaseRequest;
import app.request.GroupActivityBgRequest;
import app.request.GroupActivityListRequest;
import app.response.ResponseDataBean;
import deeplink.DeepLinkRouter;

import com.ixrorel.basic.recycler.LinearLayoutManager;
import com.ixrorel.promise.R;
import com.ixrorel.promise.beans.active.ActiveBean;
import app.fragment.BaseFragment;
import com.ixrorel.promise.view.AutoClearAnimationFrameLayout;
import com.google.android.material.appbar.PullLayout;

import androidx.annotation.NonNull;

import java.util.List;

public class ActiveGroupFragment extends BaseFragment {

    public PullLayout refreshLayout;
    public RecyclerView recyclerView;
    public ActiveAdapter adapter;

    public AutoClearAnimationFrameLayout loadingLayout;

    /**
     * Paging position sent as the "cursor" header. A refresh resets it to 0, and each successful
     * page overwrites it with the server's cursor, so the next load-more request continues where
     * the last page ended.
     */
    public long cursor = 0;

    @Override
    public void prepareView(@NonNull View view) {
        refreshLayout = view.findViewById(R.id.layout_refresh);
        recyclerView = view.findViewById(R.id.recycler_view);
        loadingLayout = view.findViewById(R.id.widget_loading);
    }

    @Override
    public void bindEvents(@NonNull View view) {
        adapter = new ActiveAdapter();
        recyclerView.setLayoutManager(new LinearLayoutManager(context, RecyclerView.VERTICAL, false));
        recyclerView.setAdapter(adapter);

        refreshLayout.setNormalHeadHeight(DensityUtils.dpToPxInt(getContext(), 1));
        refreshLayout.setScrollable(false);
    }

    @Override
    public void onLoadResult(boolean isInit) {
        // The spinner shown here stays up until loadActivities starts its request, because that
        // request's onStart hides loadingLayout.
        loadingLayout.showLoading();
        loadGroups();
    }

    @Override
    public void bindData(@NonNull View view) {
        adapter.setOnItemClickListener(recyclerView, this::openActiveLink);

        adapter.setLoadMoreListener(this::loadMore);
        refreshLayout.setOnRefreshCallback(this::loadGroups);
    }

    private void openActiveLink(int group, View view, int position) {
        final ActiveBean activeBean = adapter.getItem(position);
        // Rows whose item is null or whose schema URL is null or empty do nothing when tapped.
        if (activeBean != null && !TextUtils.isEmpty(activeBean.getSchemaUrl())) {
            DeepLinkRouter router = new DeepLinkRouter(context);
            router.routeUri(Uri.parse(activeBean.getSchemaUrl()));
        }
    }

    /**
     * Entry point for the first load, for pull-to-refresh and for both retry buttons; each call
     * adds its request to disposables.
     */
    public final void loadGroups() {
        final GroupActivityBgRequest request = new GroupActivityBgRequest();
        disposables.add(HttpTool.requestWithCallback(request, new ResponseCallback<List<ImageElement>>() {

            @Override
            public void onSuccess(List<ImageElement> responseBean) {
                adapter.setActiveGroups(responseBean);
                // The list is always reloaded from cursor 0 after the groups arrive, so a refresh
                // replaces both parts together.
                loadActivities(true);
            }

            @Override
            public void onFailure(int errorCode, String errorMessage) {
                // The refresh indicator is stopped here because loadActivities, whose onStart
                // would otherwise stop it, never runs after this failure.
                refreshLayout.setRefresh(false);
                // If rows are already shown, the failure leaves them in place and shows no error
                // page.
                if (adapter.getDataCount() != 0) {
                    return;
                }
                // A 404 shows the empty state with the server's message; any other code shows the
                // network-error page, whose retry calls loadGroups.
                if (errorCode == 404) {
                    loadingLayout.showEmpty(errorMessage);
                } else {
                    loadingLayout.showNetworkError(view -> onRetry(view));
                }
            }

            @Override
            public void onStart(int method) {
            }

            @Override
            public void onProgress(int progress) {
            }

            private void onRetry(View v) {
                loadGroups();
            }
        }));
    }

    private void loadMore() {
        loadActivities(false);
    }

    /**
     * With isRefresh true the cursor drops to 0 and the existing rows are cleared on success; with
     * false, the new rows are appended after them.
     */
    public final void loadActivities(final boolean isRefresh) {
        if (isRefresh) {
            cursor = 0;
        }
        final BaseRequest request = new GroupActivityListRequest();
        request.addHeader("cursor", String.valueOf(cursor));
        disposables.add(HttpTool.requestWithCallback(request, new ResponseCallback<ResponseDataBean<ActiveBean>>() {
            @Override
            public void onStart(int method) {
                // The loading page and refresh indicator are cleared as soon as the request
                // starts, not when its result arrives.
                loadingLayout.setVisibility(View.GONE);
                refreshLayout.setRefresh(false);
            }

            @Override
            public void onSuccess(ResponseDataBean<ActiveBean> responseBean) {
                if (isRefresh) {
                    adapter.clearItems();
                }
                adapter.addAllItems(responseBean.getList());
                adapter.notifyDataSetChanged();
                // Stores the cursor that the next load-more request will send.
                cursor = responseBean.getCursor();
                adapter.setNoMore(responseBean.isHasMore());
            }

            @Override
            public void onFailure(int errorCode, String errorMessage) {
                // The same failure rule as in loadGroups applies: existing rows suppress the error
                // page.
                if (adapter.getDataCount() != 0) {
                    return;
                }
                if (errorCode == 404) {
                    loadingLayout.showEmpty(errorMessage);
                } else {
                    loadingLayout.showNetworkError(view -> onRetry(view));
                }
            }

            @Override
            public void onProgress(int progress) {
            }

            // a retry starts again from the group list
            private void onRetry(View v) {
                loadGroups();
            }
        }));
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_active_gourp;
    }

    public static ActiveGroupFragment newInstance() {
        return new ActiveGroupFragment();
    }

    @Override
    public void loadData() {

    }
}
