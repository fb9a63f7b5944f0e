/*
 * Shows lecturer search results as a paged list and opens AdultActivity with the tapped lecturer's
 * display id. The no-argument loadData() creates the adapter, which bindEvents() attaches with a
 * divider and bindData() wires for load-more and taps. No layout manager is set here. Each load
 * sends the keyword and the requestTime cursor through a SearchAuthorRequest, and the success
 * callback saves the returned cursor. Empty pages are turned into a 404 failure, which shows a
 * state view only when the list holds no rows.
 */
package app.lists;

import android.content.Intent;
import android.view.View;

import com.ixrorel.promise.activities.AdultActivity;
import com.ixrorel.promise.beans.university.UniversityAuthorBean;

import app.course.player.TeacherAdapter;
import app.dimen.CollectionUtils;
import app.dimen.DensityUtils;
import app.http2.DialogCallback;
import app.http2.HttpTool;
import app.params.BaseRequest;
import app.recycler.DividerDecoration;
import app.response.ResponseDataBean;

import androidx.annotation.NonNull;

import app.author.SearchAuthorRequest;

public class LecturerListFragment extends BaseSearchResultFragment {

    public TeacherAdapter adapter;

    @Override
    public void loadData() {
        // Must be created before bindData(), which calls methods on it.
        adapter = new TeacherAdapter();
    }

    @Override
    public void onLoadResult(boolean isRefresh) {

    }

    @Override
    public void bindEvents(@NonNull View rootView) {
        super.bindEvents(rootView);
        // The divider is 0.5 dp converted to pixels, then cast to int.
        recyclerView.addItemDecoration(new DividerDecoration(1, 439566420, (int) DensityUtils.dpToPx(context, 0.5f)));
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void bindData(@NonNull View rootView) {
        super.bindData(rootView);
        // Load-more appends the next page, keeping the current cursor.
        adapter.setLoadMoreListener(() -> loadData(false));
        adapter.setOnItemClickListener(recyclerView, this::onItemClick);
    }

    private void onItemClick(int type, View itemView, int position) {
        // A null item at the tapped position is ignored before its display id is read.
        if (adapter.getItem(position) == null) {
            return;
        }
        Intent intent = new Intent(context, AdultActivity.class);
        intent.putExtra("userId", adapter.getItem(position).getDisplayId());
        startActivity(intent);
    }

    @Override
    public void search(String keyword) {
        // Guarded against a search arriving before the adapter exists. It drops the old keyword's
        // rows.
        if (adapter != null) {
            adapter.clearItems();
            adapter.notifyDataSetChanged();
        }
        super.search(keyword);
    }

    @Override
    public void loadData(boolean isRefresh) {
        if (isRefresh) {
            // Cursor 0 and reset footer flags make the next request the first page.
            requestTime = 0;
            adapter.clearItems();
            adapter.setNoMore(false);
            adapter.setLoading(false);
            adapter.notifyDataSetChanged();
            showLoadingState();
        }
        BaseRequest request = new SearchAuthorRequest();
        request.addHeader("keyword", keyword);
        request.addHeader("cursor", String.valueOf(requestTime));
        disposables.add(HttpTool.requestWithCallback(request, new DialogCallback<ResponseDataBean<UniversityAuthorBean>>(isRefresh) {

            @Override
            public void onStart(int requestId) {
                keywordChanged = false;
                // Removes a leftover empty or error view before results are shown.
                if (stateContainer.getVisibility() == View.VISIBLE) {
                    stateContainer.setVisibility(View.GONE);
                    stateContainer.removeAllViews();
                }
                if (isCancelable()) {
                    refreshLayout.setRefresh(false);
                }
            }

            @Override
            public void onSuccess(ResponseDataBean<UniversityAuthorBean> result) {
                // A null or empty page is treated as 404 so onFailure picks the outcome.
                if (result == null || CollectionUtils.sizeOf(result.getList()) == 0) {
                    onFailure(404, null);
                    return;
                }
                requestTime = result.getCursor();
                adapter.setNoMore(result.isHasMore());
                // This uses the rows held before this page. For example, 20 existing rows give
                // true and an empty list gives false.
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
                // A failed later page keeps the current rows and shows no state view.
                if (adapter.getDataCount() > 0) {
                    return;
                }
                if (!isCancelable()) {
                    return;
                }
                // Negative codes give the network error with retry, and the rest give the empty
                // view.
                if (code < 0) {
                    showNetworkError(this::retryLoad);
                } else {
                    showEmptyState();
                }
            }

            private void retryLoad(View view) {
                loadData(isCancelable());
            }
        }));
    }

    @Override
    public String getPageTitle() {
        return "讲师";
    }
}
