/*
 * Shows a paged list of exchange orders filtered by the status given to newInstance.
 * Pull-to-refresh resets the cursor and reloads the list. The adapter's load-more callback asks
 * for the next page using the cursor from the last response. The adapter is created in loadData
 * and attached in bindEvents, so loadData must run first. Each response either appends items to
 * the adapter or, on failure, clears it and shows an error message in the empty view.
 */
package app.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ixrorel.basic.recycler.LinearLayoutManager;
import com.ixrorel.basic.refresh.RefreshLayout;
import ui.scroll.OffsetController;
import com.ixrorel.promise.R;
import com.ixrorel.promise.activities.protocol.ExchangeOrderDetailActivity;
import app.adapter.ExchangeOrderAdapter;
import app.binding.EmptyContentLayouts;
import app.http2.HttpTool;
import app.http2.ResponseCallback;
import app.params.BaseRequest;
import app.request.OrderListRequest;
import app.response.ResponseDataBean;
import user.UserManager;
import com.ixrorel.promise.beans.ExchangeOrderBean;
import app.fragment.BaseFragment;
import com.ixrorel.promise.view.AutoClearAnimationFrameLayout;
import com.ixrorel.promise.widgets.EmptyContentWidget;

import java.util.List;

public class ExchangeOrderListFragment extends BaseFragment {

    public static final String TYPE_KEY = "type";
    public RefreshLayout refreshLayout;
    public RecyclerView recyclerView;
    public AutoClearAnimationFrameLayout emptyView;
    public OffsetController refreshHeaderView;
    public ExchangeOrderAdapter adapter;
    /**
     * Order status sent with every request; it is -1 when the arguments lack TYPE_KEY and stays 0
     * when there are no arguments at all.
     */
    public int status;
    /**
     * Paging position: 0 asks for the first page, and each successful response replaces it with
     * the server's next cursor.
     */
    public long cursor = 0;


    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
    }

    @Override
    public void loadData() {
        adapter = new ExchangeOrderAdapter(context);
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_currency_detail;
    }

    @Override
    public void onLoadResult(boolean isFirst) {
        // Only switches the refresh indicator on; no request is sent directly from here.
        refreshLayout.setRefreshing(true);
    }

    @Override
    public void prepareView(@NonNull View findView) {
        refreshLayout = findView.findViewById(R.id.refresh);
        recyclerView = findView.findViewById(R.id.recycler_view);
        emptyView = findView.findViewById(R.id.empty_view);
        refreshHeaderView = findView.findViewById(R.id.refresh_header_view);
    }

    @Override
    public void bindEvents(@NonNull View findView) {
        if (getArguments() != null)
            status = getArguments().getInt(TYPE_KEY, -1);
        refreshLayout.setViewHolder(refreshHeaderView);
        refreshLayout.setRecyclerView(recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(context, RecyclerView.VERTICAL, false));
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void bindData(@NonNull View findView) {
        refreshLayout.setOnRefreshListener(this::reloadOrders);
        adapter.setLoadMoreListener(this::loadMoreOrders);
        adapter.setOnItemClickListener(recyclerView, this::openOrderDetail);
    }

    private void reloadOrders() {
        loadOrders(true);
    }

    private void loadMoreOrders() {
        loadOrders(false);
    }

    /**
     * A refresh sends cursor 0 and clears the adapter in onStart, while a load-more keeps the
     * current cursor and appends to the end.
     */
    public final void loadOrders(final boolean refresh) {
        if (refresh) {
            cursor = 0;
        }
        BaseRequest request = new OrderListRequest();
        // The childId header is sent only when a current child is selected; otherwise the request
        // goes out without it.
        if (UserManager.getInstance().getCurrentChild() != null)
            request.addHeader("childId", UserManager.getInstance().getCurrentChild().getChildId());
        request.addHeader("cursor", String.valueOf(cursor));
        request.addHeader("status",String.valueOf(status));
        disposables.add(HttpTool.requestWithCallback(request, new ResponseCallback<ResponseDataBean<ExchangeOrderBean>>() {
            @Override
            public void onStart(int requestId) {
                refreshLayout.setRefreshing(false);
                emptyView.setVisibility(View.GONE);
                // Clearing happens at start, not on success, so a refresh that later fails still
                // leaves an empty list.
                if (refresh)
                    adapter.clearItems();
            }

            @Override
            public void onProgress(int requestId) {

            }

            @Override
            public void onSuccess(ResponseDataBean<ExchangeOrderBean> responseDataBean) {
                List<ExchangeOrderBean> orderList = responseDataBean.getList();
                // The size is taken before appending, so the insert range starts at the old end;
                // with 20 rows and 10 new orders this notifies positions 20 to 29.
                int itemCount = adapter.getItemCount();
                // The cursor is stored even when the page is empty, so the next load-more
                // continues from it.
                cursor = responseDataBean.getCursor();
                // On an empty or missing page this returns early, so the adapter's no-more flag
                // keeps its previous value.
                if (orderList == null || orderList.size() == 0)
                    return;
                adapter.addAllItems(orderList);
                adapter.notifyItemRangeInserted(itemCount, orderList.size());
                adapter.setNoMore(responseDataBean.isHasMore());
            }

            @Override
            public void onFailure(int requestId, String errorMsg) {
                showEmptyView(errorMsg);
                // A failure on any page, including a load-more, discards every row already shown.
                adapter.clearItems();
                adapter.notifyDataSetChanged();
            }
        }));
    }

    private void openOrderDetail(int itemType, View view, int position) {
        Intent intent = new Intent(context, ExchangeOrderDetailActivity.class);
        // The tapped row's bean is passed whole to the detail screen under "orderBean".
        intent.putExtra("orderBean", adapter.getItem(position));
        startActivity(intent);
    }

    public final void showEmptyView(String msg) {
        EmptyContentWidget view = new EmptyContentWidget(context);
        FrameLayout.LayoutParams layoutParams = EmptyContentLayouts.layoutEmptyContent(view, msg, FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER;
        // Any earlier message is removed first, so repeated failures show one widget rather than a
        // stack.
        emptyView.removeAllViews();
        emptyView.addView(view, layoutParams);
        if (emptyView.getVisibility() != View.VISIBLE)
            emptyView.setVisibility(View.VISIBLE);
    }

    public static ExchangeOrderListFragment newInstance(final int type) {
        ExchangeOrderListFragment fragment = new ExchangeOrderListFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(TYPE_KEY, type);
        fragment.setArguments(bundle);
        return fragment;
    }
}
