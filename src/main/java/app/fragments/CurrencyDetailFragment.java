/*
 * Shows a paged list of account records for the child that UserManager reports as current, in a
 * pull-to-refresh RecyclerView. newInstance stores index and type as arguments. bindEvents reads
 * them, builds the adapter and links the views, and bindData wires pull-to-refresh to reload and
 * the adapter's load-more hook to loadMore. Both call loadData(boolean), which sends an
 * AccountListRequest whose headers carry the child id, the paging cursor and filters that depend
 * on type. Successful pages are appended and advance cursor, while a failure clears the list and
 * shows a message in emptyView.
 */
package app.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ixrorel.basic.recycler.LinearLayoutManager;
import com.ixrorel.basic.refresh.RefreshLayout;
import com.ixrorel.promise.R;
import com.ixrorel.promise.beans.CurrencyDetailBean;
import app.fragment.BaseFragment;
import com.ixrorel.promise.library.bean.ChildDetailBean;
import com.ixrorel.promise.view.AutoClearAnimationFrameLayout;
import com.ixrorel.promise.widgets.EmptyContentWidget;

import app.adapter.CurrencyDetailAdapter;
import app.binding.EmptyContentLayouts;
import app.http2.DialogCallback;
import app.http2.HttpTool;
import user.UserManager;
import app.params.BaseRequest;
import app.request.AccountListRequest;
import app.response.ResponseDataBean;
import ui.scroll.OffsetController;

import java.util.List;

public class CurrencyDetailFragment extends BaseFragment {

    public RefreshLayout refreshLayout;
    public RecyclerView recyclerView;
    public AutoClearAnimationFrameLayout emptyView;
    public OffsetController refreshHeaderView;

    public CurrencyDetailAdapter adapter;

    /**
     * index is sent as the request's type header; type picks the adapter's mode and decides which
     * accountType and createTime headers are added.
     */
    public int index;
    public int type;

    /**
     * Paging position taken from the last non-empty page; a refresh resets it to 0 so the first
     * page is fetched again.
     */
    public long cursor;

    /**
     * Read once in bindEvents; while it is null, loadData returns without sending anything.
     */
    public ChildDetailBean childDetail;

    public long createTime;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_currency_detail;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
    }

    @Override
    public void prepareView(@NonNull View view) {

        refreshLayout = view.findViewById(R.id.refresh);
        recyclerView = view.findViewById(R.id.recycler_view);
        emptyView = view.findViewById(R.id.empty_view);
        refreshHeaderView = view.findViewById(R.id.refresh_header_view);
    }

    @Override
    public void bindEvents(@NonNull View view) {
        // Without arguments, index and type keep their field default of 0, so type never takes the
        // -1 fallback in that case.
        if (this.getArguments() != null) {
            index = this.getArguments().getInt("index", 0);
            type = this.getArguments().getInt("type", -1);
        }
        adapter = new CurrencyDetailAdapter(type, this.context);
        // A time range set by refreshWithTime stays when the page's view is built again.
        if (createTime == 0) createTime = System.currentTimeMillis();
        childDetail = UserManager.getInstance().getCurrentChild();
        refreshLayout.setViewHolder(refreshHeaderView);
        refreshLayout.setRecyclerView(recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this.context, RecyclerView.VERTICAL, false));
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void bindData(@NonNull View view) {
        refreshLayout.setOnRefreshListener(this::reload);
        adapter.setLoadMoreListener(this::loadMore);
    }

    @Override
    public void onLoadResult(boolean isSuccess) {
        refreshLayout.setRefreshing(true);
    }

    /**
     * Left empty; requests are built only in loadData(boolean), which the refresh and load-more
     * listeners call.
     */
    @Override
    public void loadData() {

    }

    /**
     * 加载更多
     */
    private void loadMore() {
        loadData(false);
    }

    /**
     * 重新加载
     */
    private void reload() {
        loadData(true);
    }

    public final void loadData(boolean isRefresh) {
        if (childDetail == null)
            return;
        if (isRefresh) {
            cursor = 0;
        }
        BaseRequest request = new AccountListRequest();
        // Type 4097 adds both createTime and accountType 7, type 4098 adds only accountType 23,
        // and any other type sends neither header.
        if (type == 4097) {
            request.addHeader("createTime", String.valueOf(createTime));
            request.addHeader("accountType", "7");
        } else if (type == 4098) {
            request.addHeader("accountType", "23");
        }
        request.addHeader("childId", childDetail.getChildId());
        request.addHeader("cursor", String.valueOf(cursor));
        request.addHeader("type", String.valueOf(index));

        disposables.add(HttpTool.requestWithCallback(request, new DialogCallback<ResponseDataBean<CurrencyDetailBean>>() {
            @Override
            public void onStart(int type) {
                // On a refresh, old rows are dropped here before the new page arrives, so
                // startIndex in onSuccess counts none of them.
                refreshLayout.setRefreshing(false);
                emptyView.setVisibility(View.GONE);
                if (isRefresh) {
                    adapter.clearItems();
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFailure(int code, String message) {

                // Any failure, including a load-more, empties the list and shows the server's
                // message instead.
                adapter.clearItems();
                adapter.notifyDataSetChanged();
                showEmpty(message);
            }

            @Override
            public void onSuccess(ResponseDataBean<CurrencyDetailBean> response) {
                List<CurrencyDetailBean> currencyDetailBeans = response.getList();
                // The insert range starts at the count before appending: if getItemCount reports
                // 20 and 10 items arrive, notifyItemRangeInserted(20, 10) is sent.
                int startIndex = adapter.getItemCount();
                // A null or empty page leaves cursor and the items unchanged, and emptyView stays
                // hidden as onStart left it.
                if (currencyDetailBeans != null && currencyDetailBeans.size() != 0) {
                    cursor = response.getCursor();
                    adapter.addAllItems(currencyDetailBeans);
                    adapter.notifyItemRangeInserted(startIndex, currencyDetailBeans.size());
                    adapter.setNoMore(response.isHasMore());
                }
            }
        }));

    }

    /**
     * 展示空数据
     */
    public final void showEmpty(String text) {
        EmptyContentWidget emptyContentWidget = new EmptyContentWidget(context);
        final FrameLayout.LayoutParams contentLayoutParams = EmptyContentLayouts.layoutEmptyContent(emptyContentWidget, text, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        contentLayoutParams.gravity = Gravity.CENTER;
        // Removing old children first keeps repeated failures from stacking several empty widgets.
        emptyView.removeAllViews();
        emptyView.addView(emptyContentWidget, contentLayoutParams);
        if (emptyView.getVisibility() != View.VISIBLE) {
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    public void refreshWithTime(long createTime) {
        // The new time must be stored before refreshing, so the reload it starts uses it in the
        // createTime header. A page without its view loads with it when the view is built.
        this.createTime = createTime;
        if (getView() != null) refreshLayout.setRefreshing(true);
    }


    /**
     * bindEvents reads these arguments back, so they have to be set before the fragment's view is
     * built.
     */
    public static CurrencyDetailFragment newInstance(int index, int type) {
        CurrencyDetailFragment fragment = new CurrencyDetailFragment();
        Bundle args = new Bundle();
        args.putInt("type", type);
        args.putInt("index", index);
        fragment.setArguments(args);
        return fragment;
    }
}
