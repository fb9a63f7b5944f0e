/*
 * Shows article search results in a UniversityFeedAdapter, paging by cursor through the inherited
 * keyword and requestTime. The request comes from newSearchRequest(), so a subclass can change
 * which search is paged and keep all paging, notification and click handling. Replaced pages
 * trigger a full refresh. An appended page notifies only the inserted range plus the row just
 * after the data. Empty pages and errors go through onFailure, which shows a state view only when
 * the list is empty.
 */
package app.lists;

import android.content.Intent;
import android.os.Parcelable;
import android.view.View;

import com.ixrorel.promise.activities.NewVideoDetailActivity;
import com.ixrorel.promise.activities.UniversityDetailActivity;
import com.ixrorel.promise.beans.university.UniversityFeedBean;
import com.ixrorel.promise.beans.university.UniversityFeedVideoBean;

import app.course.player.UniversityFeedAdapter;
import app.dimen.DensityUtils;
import app.http.SearchContentListRequest;
import app.http2.DialogCallback;
import app.http2.HttpTool;
import app.params.BaseRequest;
import app.recycler.DividerDecoration;
import app.response.ResponseDataBean;

import androidx.annotation.NonNull;

public class ArticleListFragment extends BaseSearchResultFragment {

    public final static int REQUEST_CODE = 0x111;

    public UniversityFeedAdapter adapter;

    @Override
    public void loadData() {
        // The adapter is created here because bindEvents() and bindData() dereference it.
        adapter = new UniversityFeedAdapter(false);
    }

    @Override
    public void onLoadResult(boolean isRefresh) {

    }

    @Override
    public void bindEvents(@NonNull View rootView) {
        super.bindEvents(rootView);
        recyclerView.addItemDecoration(new DividerDecoration(1, 439566420, (int) DensityUtils.dpToPx(context, 0.5f)));
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void bindData(@NonNull View rootView) {
        super.bindData(rootView);
        // Load-more passes false to append the next page from the stored cursor.
        adapter.setLoadMoreListener(() -> loadData(false));
        adapter.setOnItemClickListener(recyclerView, this::onItemClick);
    }

    private void onItemClick(int type, View itemView, int position) {
        UniversityFeedBean bean = adapter.getItem(position);
        if (bean == null) {
            return;
        }
        // Types 0 and 1 open the detail page, type 6 opens the video page
        if (bean.getType() == 0
                || bean.getType() == 1) {
            Intent intent = new Intent(context, UniversityDetailActivity.class);
            intent.putExtra("feed_bean", adapter.getItem(position));
            // The payload is cast to Parcelable, so type 0 and 1 items must carry a Parcelable
            // payload or this throws ClassCastException.
            intent.putExtra("content_bean", (Parcelable) adapter.getItem(position).getPayload());
            startActivity(intent);
        } else if (bean.getType() == 6) {
            // Type 6 payloads must be UniversityFeedVideoBean. Other types fall through and the
            // tap does nothing.
            NewVideoDetailActivity.start(context, (UniversityFeedVideoBean) bean.getPayload(), "");
        }
    }

    @Override
    public void search(String keyword) {
        if (adapter != null) {
            adapter.clearItems();
            // Besides clearing rows, this resets the no-more and loading flags so the footer state
            // from the previous keyword does not carry over.
            adapter.setNoMore(false);
            adapter.setLoading(false);
            adapter.notifyDataSetChanged();
        }
        super.search(keyword);
    }

    @Override
    public void loadData(boolean isRefresh) {
        if (isRefresh) {
            // Starting from cursor 0 fetches the first page again. The list and footer flags are
            // reset before the loading view is shown.
            requestTime = 0;
            adapter.clearItems();
            adapter.setNoMore(false);
            adapter.setLoading(false);
            adapter.notifyDataSetChanged();
            showLoadingState();
        }
        // Going through the overridable factory keeps the request type the only difference between
        // this tab and its subclasses.
        BaseRequest request = newSearchRequest();
        request.addHeader("keyword", keyword);
        request.addHeader("cursor", String.valueOf(requestTime));
        disposables.add(HttpTool.requestWithCallback(request, new DialogCallback<ResponseDataBean<UniversityFeedBean>>(isRefresh) {
            @Override
            public void onStart(int requestId) {
                keywordChanged = false;
                if (stateContainer.getVisibility() == View.VISIBLE) {
                    stateContainer.setVisibility(View.GONE);
                    stateContainer.removeAllViews();
                }
                if (isCancelable()) {
                    refreshLayout.setRefresh(false);
                }
            }

            @Override
            public void onSuccess(ResponseDataBean<UniversityFeedBean> result) {
                // The cursor is stored before the empty check, so it advances even when the page
                // is empty.
                requestTime = result.getCursor();
                if (result.getList() == null || result.getList().size() == 0) {
                    onFailure(404, null);
                    return;
                }
                // Both values are read before clearing or adding. For example, 5 existing rows
                // give oldSize 5 and addHeader true, while a first page gives 0 and false.
                int oldSize = adapter.getDataCount();
                boolean addHeader = adapter.getDataCount() > 4;
                if (isCancelable()) {
                    adapter.clearItems();
                }
                adapter.addAllItems(result.getList());
                adapter.setNoMore(result.isHasMore());
                adapter.setLoading(addHeader);
                // A replaced list needs a full refresh. An appended page notifies only its own
                // range so the rows above it keep their views.
                if (isCancelable()) {
                    adapter.notifyDataSetChanged();
                } else {
                    // Continuing the example with 10 old rows and 10 new ones, positions 10 to 19
                    // are reported as inserted.
                    adapter.notifyItemRangeInserted(oldSize, result.getList().size());
                    if (addHeader) {
                        // getDataCount() is now the position just past the last data row, 20 in
                        // that example. That row is updated when addHeader is true and removed
                        // otherwise.
                        adapter.notifyItemChanged(adapter.getDataCount());
                    } else {
                        adapter.notifyItemRemoved(adapter.getDataCount());
                    }
                }
            }

            @Override
            public void onFailure(int code, String message) {
                adapter.updateNoMore(false, true);
                // Existing rows are kept on a failed later page, so no state view replaces them.
                if (adapter.getDataCount() > 0) {
                    return;
                }
                if (!isCancelable()) {
                    return;
                }
                if (code < 0) {
                    showNetworkError(this::retryLoad);
                } else {
                    showEmptyState();
                }
            }

            private void retryLoad(View view) {
                // Retry reuses the failed callback's isCancelable() flag as the refresh argument.
                loadData(isCancelable());
            }
        }));
    }

    /**
     * The search this tab pages through; the video tab searches videos instead.
     */
    public BaseRequest newSearchRequest() {
        return new SearchContentListRequest(true);
    }

    @Override
    public String getPageTitle() {
        return "文章";
    }
}
