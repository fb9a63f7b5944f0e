/*
 * Shows interest-group search results in a paged list and opens HobbyDetailActivity on tap. The
 * no-argument loadData() creates the adapter that bindEvents() attaches and bindData() wires to
 * load-more and clicks. Each load sends the keyword and the requestTime cursor through a
 * SearchGroupListRequest, and the success callback keeps the next cursor. An empty page becomes a
 * 404 failure, so only an empty list ever shows the empty or network-error view.
 */
package app.lists;

import android.content.Intent;
import android.view.View;

import com.ixrorel.basic.recycler.LinearLayoutManager;
import com.ixrorel.promise.activities.hobby.HobbyDetailActivity;
import com.ixrorel.promise.beans.hobby.HobbyBean;

import app.hobby.HobbySearchAdapter;
import app.dimen.CollectionUtils;
import app.dimen.DensityUtils;
import app.group.request.SearchGroupListRequest;
import app.http2.DialogCallback;
import app.http2.HttpTool;
import app.params.BaseRequest;
import app.recycler.DividerDecoration;
import app.recycler.EdgeSpacingDecoration;
import app.response.ResponseDataBean;

import androidx.annotation.NonNull;

public class HobbyListFragment extends BaseSearchResultFragment {

    public HobbySearchAdapter adapter;

    @Override
    public void loadData() {
        // Created here so that bindEvents() and bindData() find a non-null adapter.
        adapter = new HobbySearchAdapter();
    }

    @Override
    public void onLoadResult(boolean isRefresh) {

    }

    @Override
    public void bindEvents(@NonNull View rootView) {
        super.bindEvents(rootView);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // Edge spacing of 10 dp and 5 dp and a 0.5 dp divider are converted to pixels for the
        // current density.
        recyclerView.addItemDecoration(new EdgeSpacingDecoration(1, DensityUtils.dpToPxInt(context, 10), DensityUtils.dpToPxInt(context, 5)));
        recyclerView.addItemDecoration(new DividerDecoration(1, 439566420, (int) DensityUtils.dpToPx(context, 0.5f)));
    }

    @Override
    public void bindData(@NonNull View rootView) {
        super.bindData(rootView);
        // Load-more uses isRefresh false, so the stored cursor is sent and rows are appended.
        adapter.setLoadMoreListener(() -> loadData(false));
        adapter.setOnItemClickListener(recyclerView, this::onItemClick);
    }

    private void onItemClick(int type, View itemView, int position) {
        Intent intent = new Intent(getContext(), HobbyDetailActivity.class);
        // The tapped item is handed to the detail screen under the "interest" key.
        intent.putExtra("interest", adapter.getItem(position));
        startActivity(intent);
    }

    @Override
    public void search(String keyword) {
        // Guarded because search() can run before the adapter exists. Clearing removes the
        // previous keyword's rows.
        if (adapter != null) {
            adapter.clearItems();
            adapter.notifyDataSetChanged();
        }
        super.search(keyword);
    }

    @Override
    public void loadData(boolean isRefresh) {
        if (isRefresh) {
            // Resetting to cursor 0 and clearing the adapter restarts paging from the first page.
            requestTime = 0;
            adapter.clearItems();
            adapter.setNoMore(false);
            adapter.setLoading(false);
            adapter.notifyDataSetChanged();
            showLoadingState();
        }
        // The request receives the fragment's isVisible() value at the moment the load starts.
        BaseRequest request = new SearchGroupListRequest(isVisible());
        request.addHeader("keyword", keyword);
        request.addHeader("cursor", String.valueOf(requestTime));
        disposables.add(HttpTool.requestWithCallback(request, new DialogCallback<ResponseDataBean<HobbyBean>>(isRefresh) {
            @Override
            public void onStart(int requestId) {
                keywordChanged = false;
                // Clears any state view left from an earlier empty or failed search.
                if (stateContainer.getVisibility() == View.VISIBLE) {
                    stateContainer.setVisibility(View.GONE);
                    stateContainer.removeAllViews();
                }
                if (isCancelable()) {
                    refreshLayout.setRefresh(false);
                }
            }

            @Override
            public void onSuccess(ResponseDataBean<HobbyBean> result) {
                // An empty or null page goes through onFailure with 404 rather than touching the
                // list.
                if (result == null || CollectionUtils.sizeOf(result.getList()) == 0) {
                    onFailure(404, null);
                    return;
                }
                requestTime = result.getCursor();
                adapter.setNoMore(result.isHasMore());
                // This uses the count before adding. For example, 12 existing rows give true, and
                // a first page on an empty list gives false.
                adapter.setLoading(adapter.getDataCount() > 8);
                if (isCancelable()) {
                    adapter.clearItems();
                }
                adapter.addAllItems(result.getList());
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(int code, String message) {
                adapter.updateNoMore(false, true);
                // A later page failing leaves the existing rows and shows nothing else.
                if (adapter.getDataCount() > 0) {
                    return;
                }
                if (!isCancelable()) {
                    return;
                }
                // A code below zero offers a retry, and any other code shows the empty view.
                if (code < 0) {
                    showNetworkError(this::retryLoad);
                } else {
                    showEmptyState();
                }
            }

            private void retryLoad(View view) {
                // Retry passes the failed callback's isCancelable() value as the refresh flag.
                loadData(isCancelable());
            }
        }));
    }

    @Override
    public String getPageTitle() {
        return "兴趣组";
    }
}
