/*
 * Shows activity search results as a paged list inside the shared search-result fragment. The
 * no-argument loadData() creates the adapter. bindEvents() attaches it with spacing, and
 * bindData() wires load-more and taps, so the adapter must exist before bindData() runs. Each
 * loadData(boolean) sends the inherited keyword and the requestTime cursor, and the callback
 * stores the returned cursor for the next page. An empty page is routed into onFailure, which
 * shows the error or empty view only while no rows are listed. A tap routes the item's schema URL
 * through DeepLinkRouter.
 */
package app.lists;

import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

import com.ixrorel.basic.recycler.LinearLayoutManager;
import com.ixrorel.promise.beans.active.ActiveBean;

import app.adapter.ActiveSearchAdapter;
import app.dimen.CollectionUtils;
import app.dimen.DensityUtils;
import app.http2.DialogCallback;
import app.http2.HttpTool;
import app.params.BaseRequest;
import app.recycler.EdgeSpacingDecoration;
import app.recycler.StartSpacingDecoration;
import app.request.GroupActivitySearchRequest;
import app.response.ResponseDataBean;

import deeplink.DeepLinkRouter;

import androidx.annotation.NonNull;

public class ActivityListFragment extends BaseSearchResultFragment {

    public ActiveSearchAdapter adapter;

    @Override
    public void loadData() {
        adapter = new ActiveSearchAdapter();
    }

    @Override
    public void onLoadResult(boolean refresh) {

    }

    @Override
    public void bindEvents(@NonNull View rootView) {
        super.bindEvents(rootView);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(context, 1, false));
        // Spacing is given in dp and converted with dpToPxInt, so gaps of 10 dp, 5 dp and 10 dp
        // scale with screen density.
        recyclerView.addItemDecoration(new StartSpacingDecoration(1, DensityUtils.dpToPxInt(context, 10)));
        recyclerView.addItemDecoration(new EdgeSpacingDecoration(1, DensityUtils.dpToPxInt(context, 5), DensityUtils.dpToPxInt(context, 10)));
    }

    @Override
    public void bindData(@NonNull View rootView) {
        super.bindData(rootView);
        // Load-more passes false, so existing rows stay and the stored cursor is reused rather
        // than reset.
        adapter.setLoadMoreListener(() -> loadData(false));
        adapter.setOnItemClickListener(recyclerView, this::onItemClick);
    }

    private void onItemClick(int type, View itemView, int position) {
        ActiveBean bean = adapter.getItem(position);
        // Items with no schema URL are ignored, because there would be nothing to parse and route.
        if (bean == null || TextUtils.isEmpty(bean.getSchemaUrl())) {
            return;
        }
        new DeepLinkRouter(context).routeUri(Uri.parse(bean.getSchemaUrl()));
    }

    @Override
    public void search(String keyword) {
        // The adapter can still be null if search() runs before loadData() has created it.
        // Clearing here stops old rows from showing under the new keyword.
        if (adapter != null) {
            adapter.clearItems();
            adapter.notifyDataSetChanged();
        }
        super.search(keyword);
    }

    @Override
    public void loadData(boolean isRefresh) {
        if (isRefresh) {
            // Resetting the cursor to 0 requests the first page, so the cursor header is sent as
            // "0".
            requestTime = 0;
            adapter.clearItems();
            adapter.setNoMore(false);
            adapter.setLoading(false);
            adapter.notifyDataSetChanged();
            showLoadingState();
        }
        BaseRequest request = new GroupActivitySearchRequest(isVisible());
        request.addHeader("keyword", keyword);
        request.addHeader("cursor", String.valueOf(requestTime));
        disposables.add(HttpTool.requestWithCallback(request, new DialogCallback<ResponseDataBean<ActiveBean>>(isRefresh) {

            @Override
            public void onStart(int requestId) {
                keywordChanged = false;
                // Hides and empties any leftover empty or error view so it does not cover the
                // incoming rows.
                if (stateContainer.getVisibility() == View.VISIBLE) {
                    stateContainer.setVisibility(View.GONE);
                    stateContainer.removeAllViews();
                }
                if (isCancelable()) {
                    refreshLayout.setRefresh(false);
                }
            }

            @Override
            public void onSuccess(ResponseDataBean<ActiveBean> result) {
                // A null or empty page is handed to onFailure as 404, which then either keeps the
                // current rows or shows the empty view.
                if (result == null || CollectionUtils.sizeOf(result.getList()) == 0) {
                    onFailure(404, null);
                    return;
                }
                // The returned cursor is stored so the next load-more continues from it.
                requestTime = result.getCursor();
                adapter.setNoMore(result.isHasMore());
                // The flag uses the row count before this page is added. For example, 10 rows
                // already listed gives true, while a first page on an empty list gives false.
                adapter.setLoading(adapter.getDataCount() > 8);
                // When isCancelable() is true, the page replaces the list instead of being
                // appended.
                if (isCancelable()) {
                    adapter.clearItems();
                }
                adapter.addAllItems(result.getList());
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(int code, String message) {
                adapter.updateNoMore(false, true);
                // Rows already shown are kept, so a failed later page leaves the list untouched
                // and shows no error view.
                if (adapter.getDataCount() > 0) {
                    return;
                }
                if (!isCancelable()) {
                    return;
                }
                // A negative code shows the network error with a retry. Any other code, including
                // the 404 for an empty page, shows the empty view.
                if (code < 0) {
                    showNetworkError(this::retryLoad);
                } else {
                    showEmptyState();
                }
            }

            private void retryLoad(View view) {
                // Retry repeats the load with the same isCancelable() flag the failed callback
                // had.
                loadData(isCancelable());
            }
        }));
    }

    @Override
    public String getPageTitle() {
        return "活动";
    }
}
