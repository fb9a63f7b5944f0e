/*
 * Shows task search results and opens TaskDetailActivity for a tapped item. Unlike the other
 * result tabs, no cursor header is sent, every non-empty response replaces the whole list, and
 * every failure empties it. A load-more therefore refetches the keyword's results and replaces
 * them. The adapter receives this fragment when created in the no-argument loadData(), and
 * bindData() then wires its load-more and click listeners.
 */
package app.lists;

import android.content.Intent;
import android.view.View;

import app.task.adapter.SearchTaskAdapter;

import com.ixrorel.basic.recycler.LinearLayoutManager;
import com.ixrorel.promise.activities.task.TaskDetailActivity;
import com.ixrorel.promise.beans.task.TaskBean;

import app.http2.DialogCallback;
import app.http2.HttpTool;
import app.params.BaseRequest;
import app.recycler.EdgeSpacingDecoration;
import app.recycler.StartSpacingDecoration;
import app.request.TaskSearchListRequest;
import app.dimen.DensityUtils;
import app.response.ResponseDataBean;

import androidx.annotation.NonNull;

import user.UserManager;

public class TaskListFragment extends BaseSearchResultFragment {


    public SearchTaskAdapter adapter;

    @Override
    public void loadData() {
        // The adapter gets a reference to this fragment and must exist before bindData() registers
        // listeners on it.
        adapter = new SearchTaskAdapter(this);
    }

    @Override
    public void onLoadResult(boolean isRefresh) {

    }

    @Override
    public void bindEvents(@NonNull View rootView) {
        super.bindEvents(rootView);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // Spacing of 10 dp on the edges and at the start is converted to pixels for the current
        // density.
        recyclerView.addItemDecoration(new EdgeSpacingDecoration(1, DensityUtils.dpToPxInt(context, 10), DensityUtils.dpToPxInt(context, 10)));
        recyclerView.addItemDecoration(new StartSpacingDecoration(1, DensityUtils.dpToPxInt(context, 10)));
    }

    @Override
    public void bindData(@NonNull View rootView) {
        super.bindData(rootView);
        adapter.setLoadMoreListener(() -> loadData(false));
        adapter.setOnItemClickListener(recyclerView, this::onItemClick);
    }

    private void onItemClick(int type, View itemView, int position) {
        Intent intent = new Intent(context, TaskDetailActivity.class);
        // The tapped position and item are both passed to the detail screen.
        intent.putExtra("position", position);
        intent.putExtra("task_bean", adapter.getItem(position));
        // The current child is attached only when one is set, so the detail screen may receive no
        // "child_bean" extra.
        if (UserManager.getInstance().getCurrentChild() != null) {
            intent.putExtra("child_bean", UserManager.getInstance().getCurrentChild());
        }
        startActivity(intent);
    }

    @Override
    public void search(String keyword) {
        // The null check covers a search arriving before the adapter exists. Old rows are removed
        // immediately.
        if (adapter != null) {
            adapter.clearItems();
            adapter.notifyDataSetChanged();
        }
        super.search(keyword);
    }

    @Override
    public void loadData(boolean isRefresh) {
        if (isRefresh) {
            // requestTime is reset here but never sent, because this request carries only the
            // keyword.
            requestTime = 0;
            adapter.clearItems();
            adapter.setNoMore(false);
            adapter.setLoading(false);
            adapter.notifyDataSetChanged();
            showLoadingState();
        }
        BaseRequest request = new TaskSearchListRequest(true);
        request.addHeader("keyword", keyword);
        disposables.add(HttpTool.requestWithCallback(request, new DialogCallback<ResponseDataBean<TaskBean>>(isRefresh) {

            @Override
            public void onStart(int requestId) {
                keywordChanged = false;
                // Hides a leftover empty or error view before the new results are shown.
                if (stateContainer.getVisibility() == View.VISIBLE) {
                    stateContainer.setVisibility(View.GONE);
                    stateContainer.removeAllViews();
                }
                if (isCancelable()) {
                    refreshLayout.setRefresh(false);
                }
            }

            @Override
            public void onSuccess(ResponseDataBean<TaskBean> result) {
                // An empty list goes straight to the empty view without going through onFailure.
                if (result.getList() == null || result.getList().size() == 0) {
                    showEmptyState();
                    return;
                }
                // Rows are cleared on every successful load, so results never accumulate across
                // load-more calls.
                adapter.clearItems();
                adapter.addAllItems(result.getList());
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(int code, String message) {
                // Every failure empties the list first, so the state checks below never find
                // leftover rows.
                adapter.clearItems();
                adapter.notifyDataSetChanged();
                if (!isCancelable()) {
                    return;
                }
                // Negative codes offer a retry, and other codes show the empty view.
                if (code < 0) {
                    showNetworkError(this::retryLoad);
                } else {
                    showEmptyState();
                }
            }

            private void retryLoad(View view) {
                // Retry always reloads as a refresh, resetting the list and showing the loading
                // view.
                loadData(true);
            }
        }));
    }

    @Override
    public String getPageTitle() {
        return "任务";
    }
}
