/*
 * Lists the user's orders page by page with pull-to-refresh and acts on each order according to
 * its status code. The type argument picks a status filter, and loadOrders fetches a page using
 * the shared cursor; refreshOrders restarts the list through it and loadMoreOrders continues it.
 * Item clicks copy the order id, open the refund or customer-service screens, or send a cancel or
 * delete request whose success reloads from the start. Every request is added to disposables, and
 * emptyContainer overlays the list with a loading or empty widget.
 */
package app.fragments;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.ixrorel.basic.recycler.LinearLayoutManager;
import com.ixrorel.basic.refresh.RefreshLayout;
import com.ixrorel.promise.R;
import com.ixrorel.promise.activities.OrderRefundActivity;
import com.ixrorel.promise.beans.course.OrderBean;
import app.fragment.BaseFragment;
import com.ixrorel.promise.view.AutoClearAnimationFrameLayout;
import com.ixrorel.promise.web.CustomerActivity;
import com.ixrorel.promise.widgets.EmptyContentWidget;
import com.ixrorel.promise.widgets.LoadingWidget;

import app.api.CancelRefundRequest;
import app.api.DeleteOrderRequest;
import app.api.OrderListRequest;

import app.recycler.EdgeSpacingDecoration;
import app.recycler.StartSpacingDecoration;

import app.recycler.decoration.StickyHeaderDecoration;

import app.course.adapter.OrderListAdapter;

import app.dimen.DensityUtils;

import app.http2.HttpTool;
import app.http2.ResponseCallback;

import app.params.BaseRequest;

import app.response.ResponseDataBean;

import toast.ToastUtil;

import ui.scroll.OffsetController;

import app.binding.EmptyContentLayouts;

/**
 * 订单列表
 * - type 为 1 时按 status=20 过滤，为 2 时按 status=40 过滤
 */
public class OrderListFragment extends BaseFragment {
    /**
     * Request code used when opening OrderRefundActivity; onActivityResult refreshes on RESULT_OK
     * without checking it.
     */
    public static final int REQUEST_CODE_REFUND = 100;

    public int orderType;

    public RefreshLayout refreshLayout;
    public AutoClearAnimationFrameLayout emptyContainer;
    public OrderListAdapter adapter;

    public RecyclerView recyclerView;
    /**
     * Paging position sent with each request: reset to 0 on refresh and replaced by the cursor of
     * every successful response.
     */
    public long cursor = 0L;

    public static OrderListFragment newInstance(int orderType) {
        Bundle args = new Bundle();
        OrderListFragment fragment = new OrderListFragment();
        args.putInt("type", orderType);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void loadData() {
        // The adapter is created here, before bindEvents attaches it and bindData sets its
        // listeners.
        adapter = new OrderListAdapter();
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_homework_item;
    }

    @Override
    public void onLoadResult(boolean isSuccessful) {
        // The loading widget is shown before the first request; loadOrders' onStart then hides the
        // container.
        showLoadingWidget();
        refreshOrders();
    }

    @Override
    public void prepareView(@androidx.annotation.NonNull View contentView) {
        refreshLayout = contentView.findViewById(R.id.refresh);
        recyclerView = contentView.findViewById(R.id.recycler_view);
        emptyContainer = contentView.findViewById(R.id.empty_view);
    }

    @Override
    public void bindEvents(@androidx.annotation.NonNull View contentView) {
        if (getArguments() != null) {
            // Without arguments orderType stays 0, and loadOrders sends no status filter.
            orderType = getArguments().getInt("type");
        }
        // 初始化刷新组件
        OffsetController offsetController = contentView.findViewById(R.id.refresh_header_view);
        refreshLayout.setViewHolder(offsetController);
        refreshLayout.setRecyclerView(recyclerView);

        recyclerView.setLayoutManager(new LinearLayoutManager(context, RecyclerView.VERTICAL, false));
        recyclerView.addItemDecoration(new StartSpacingDecoration(RecyclerView.VERTICAL, DensityUtils.dpToPxInt(context, 10)));
        recyclerView.addItemDecoration(new EdgeSpacingDecoration(RecyclerView.VERTICAL, DensityUtils.dpToPxInt(context, 6), DensityUtils.dpToPxInt(context, 30)));
        recyclerView.addItemDecoration(new StickyHeaderDecoration(new StickyHeaderDecoration.StickyHeaderBuilder(context)));

        // 初始化列表
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void bindData(@androidx.annotation.NonNull View contentView) {
        // 刷新订单
        refreshLayout.setOnRefreshListener(this::refreshOrders);
        // 加载下一页内容
        adapter.setLoadMoreListener(this::loadMoreOrders);

        // Clicks on item children are routed to onItemChildClick with the adapter position.
        adapter.setOnItemClickListener(recyclerView, this::onItemChildClick);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @androidx.annotation.Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any RESULT_OK, whatever the request code, reloads the list from the first page.
        if (resultCode == Activity.RESULT_OK) {
            // 刷新
            refreshOrders();
        }
    }

    private void onItemChildClick(int parentPosition, View view, int position) {
        OrderBean orderBean = adapter.getItem(position);
        if (orderBean == null) {
            return;
        }
        // The copy button is handled before the status switch, so it works for every status.
        if (view.getId() == R.id.btn_copy_id) {
            // 点击复制
            ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData data = ClipData.newPlainText("orderId", orderBean.getOrderId());
            // If the clipboard service is unavailable nothing is copied, though the success toast
            // is still shown.
            if (clipboard != null) {
                clipboard.setPrimaryClip(data);
            }
            ToastUtil.show(context, "复制成功");
            return;
        }
        // Status drives the action: 20 opens the refund screen for a result, 50 and 60 call
        // cancelOrder, 41 opens customer service, 30 and 40 call deleteOrder, and any other status
        // does nothing.
        switch (orderBean.getStatus()) {
            case 20:
                Intent intent = new Intent(context, OrderRefundActivity.class);
                intent.putExtra("orderBean", orderBean);
                startActivityForResult(intent, REQUEST_CODE_REFUND);
                break;
            case 60:
            case 50:
                cancelOrder(orderBean);
                break;
            case 41:
                // 联系客服
                startActivity(new Intent(context, CustomerActivity.class));
                break;
            case 40:
            case 30:
                deleteOrder(orderBean);
                break;
        }
    }

    private void refreshOrders() {
        loadOrders(true);
    }

    private void loadMoreOrders() {
        loadOrders(false);
    }

    /**
     * 删除订单
     */
    public final void deleteOrder(OrderBean orderBean) {
        // The order is identified by an orderId header; success reloads the whole list from cursor
        // 0, and failure only shows the server message.
        BaseRequest request = new CancelRefundRequest(true);
        request.addHeader("orderId", orderBean.getOrderId());
        disposables.add(HttpTool.requestWithCallback(request, new ResponseCallback<Object>() {
            @Override
            public void onStart(int disposable) {

            }

            @Override
            public void onSuccess(Object data) {
                loadOrders(true);
            }

            @Override
            public void onFailure(int code, String message) {
                ToastUtil.show(context, message);
            }

            @Override
            public void onProgress(int progress) {

            }
        }));
    }

    public final void cancelOrder(OrderBean orderBean) {
        // The request is built with the current isVisible() value; as in deleteOrder, success
        // restarts the list and failure toasts the message.
        BaseRequest request = new DeleteOrderRequest(isVisible());
        request.addHeader("orderId", orderBean.getOrderId());
        disposables.add(HttpTool.requestWithCallback(request, new ResponseCallback<Object>() {
            @Override
            public void onStart(int disposable) {

            }

            @Override
            public void onSuccess(Object data) {
                // 刷新
                loadOrders(true);
            }

            @Override
            public void onFailure(int code, String message) {
                ToastUtil.show(context, message);
            }

            @Override
            public void onProgress(int progress) {

            }
        }));
    }


    /**
     * 加载订单列表，type 为 1 时 status = 20，为 2 时 status = 40
     */
    public final void loadOrders(boolean isRefresh) {
        if (isRefresh) {
            // A refresh drops the current items and restarts from cursor 0, so new pages are never
            // appended to a stale list; load-more keeps the items and the last cursor.
            adapter.clearItems();
            cursor = 0L;
        }
        BaseRequest request = new OrderListRequest();
        // Type 1 filters on status 20 and type 2 on status 40; any other type sends no status
        // header.
        switch (orderType) {
            case 1:
                request.addHeader("status", "20");
                break;
            case 2:
                request.addHeader("status", "40");
                break;
        }
        request.addHeader("cursor", String.valueOf(cursor));
        disposables.add(HttpTool.requestWithCallback(request, new ResponseCallback<ResponseDataBean<OrderBean>>() {

            @Override
            public void onStart(int disposable) {
                // At request start the pull-to-refresh indicator is stopped and the loading or
                // empty overlay is hidden.
                refreshLayout.setRefreshing(false);
                emptyContainer.setVisibility(View.GONE);
            }

            @Override
            public void onSuccess(ResponseDataBean<OrderBean> data) {
                adapter.setNoMore(data.isHasMore());
                // The response cursor is kept for the next loadMoreOrders call, and the page is
                // appended after any existing items.
                cursor = data.getCursor();
                adapter.addAllItems(data.getList());
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(int code, String message) {
                // An error shows the empty message only when no items are loaded, so a failed
                // load-more keeps the existing list.
                if (adapter.getDataCount() == 0) {
                    showEmptyMessage(message);
                }
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onProgress(int progress) {
            }
        }));
    }

    /**
     * 显示空内容提示
     */
    public final void showEmptyMessage(String message) {
        EmptyContentWidget widget = new EmptyContentWidget(context);
        // The widget is centred in a wrap-content frame, and the container's children are
        // replaced, so only one overlay is shown at a time.
        FrameLayout.LayoutParams layoutParams = EmptyContentLayouts.layoutEmptyContent(widget, message, FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER;

        emptyContainer.removeAllViews();
        emptyContainer.addView(widget, layoutParams);
        if (emptyContainer.getVisibility() != View.VISIBLE) {
            emptyContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Uses the same container as showEmptyMessage, so showing one overlay removes the other.
     */
    public final void showLoadingWidget() {
        LoadingWidget widget = new LoadingWidget(context);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER;
        emptyContainer.removeAllViews();
        emptyContainer.addView(widget, layoutParams);
        if (emptyContainer.getVisibility() != View.VISIBLE) {
            emptyContainer.setVisibility(View.VISIBLE);
        }
    }
}
