/*
 * Shows a paged list of messages with pull-to-refresh and load-more, and opens group news details
 * when certain messages are tapped. The BaseFragment hooks create the adapter, find the views,
 * wire up the refresh layout and recycler view, and set the refresh, click and load-more
 * listeners. Refresh calls loadMessages with restart true, and load-more calls it with false.
 * Requests share the page field: it is advanced when a request is built and rolled back if that
 * request fails. When a failure leaves nothing listed, an empty-state widget is inflated lazily
 * from a ViewStub.
 */
package app.message;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewStub;

import androidx.recyclerview.widget.RecyclerView;

import com.ixrorel.basic.recycler.LinearLayoutManager;
import com.ixrorel.basic.refresh.RefreshLayout;
import com.ixrorel.promise.R;
import com.ixrorel.promise.beans.group.GroupNewsBean;
import com.ixrorel.promise.beans.MessageBean;
import app.fragment.BaseFragment;
import com.ixrorel.promise.ui.group.details.GroupNewsDetailsActivity;
import com.ixrorel.promise.widgets.task.IndexGroupEmptyWidget;

import app.recycler.StartSpacingDecoration;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.adapter.MessageAdapter;

import app.request3.GetMomentRequest;

import app.dimen.DensityUtils;

import app.http2.DialogCallback;

import ui.scroll.OffsetController;

import app.params.BaseRequest;

import app.http2.HttpTool;

import api.chat.GetMessageListByMsgTypesRequest;

import app.response.ResponseDataBean;

import app.share.MessageLoadingDialog;

import toast.ToastUtil;

public class MessageListFragment extends BaseFragment {

    public static MessageListFragment newInstance() {
        return new MessageListFragment();
    }

    public RefreshLayout refreshLayout;
    public RecyclerView recyclerView;
    public IndexGroupEmptyWidget emptyWidget;

    public MessageAdapter adapter;

    /**
     * Number of the last page requested; it is 0 before any load or after a restart, so the next
     * request asks for page 1.
     */
    public int page;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_message;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void loadData() {
        // bindEvents and bindData dereference this adapter, so they rely on loadData having run
        // first.
        adapter = new MessageAdapter();
    }

    @Override
    public void prepareView(@NonNull View view) {
        refreshLayout = view.findViewById(R.id.layout_refresh);
        recyclerView = view.findViewById(R.id.recycler_view);
    }

    @Override
    public void bindEvents(@NonNull View view) {
        OffsetController headerView = view.findViewById(R.id.refresh_header_view);
        refreshLayout.setViewHolder(headerView);
        refreshLayout.setRecyclerView(recyclerView);
        refreshLayout.scrollHelper.attachAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(context, RecyclerView.VERTICAL, false));
        recyclerView.addItemDecoration(new StartSpacingDecoration(RecyclerView.VERTICAL, DensityUtils.dpToPxInt(context, 1)));
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onLoadResult(boolean result) {
        // The refresh indicator is turned on when the base load succeeded or nothing is listed
        // yet; a failed load with items already shown leaves it off.
        if (result || adapter.getDataCount() == 0) {
            refreshLayout.setRefreshing(true);
        }
    }

    @Override
    public void bindData(@NonNull View view) {
        refreshLayout.setOnRefreshListener(this::onRefresh);
        adapter.setOnItemClickListener(recyclerView, this::onItemClick);
        adapter.setLoadMoreListener(this::onLoadMore);
    }

    private void onRefresh() {
        loadMessages(true);
    }

    private void onLoadMore() {
        loadMessages(false);
    }

    private void onEmptyAction(int type) {
        // Only action type 1 from the empty widget turns the refresh indicator back on; other
        // types are ignored.
        if (type == 1) {
            refreshLayout.setRefreshing(true);
        }
    }

    private void onItemClick(
            int viewType,
            View itemView, int position
    ) {
        MessageBean item = adapter.getItem(position);
        if (item == null) {
            return;
        }
        int bsType = item.getBusinessId();
        // these message types open the group news they refer to
        if ((bsType == 60005
                || bsType == 70005) && item.getContent() != null) {
            openNewsDetails(item.getContent().getContentId());
        }
    }

    public final void openNewsDetails(String newsId) {
        MessageLoadingDialog waitDialog = new MessageLoadingDialog(context);
        waitDialog.show();
        // The request is built with the fragment's current visibility and carries the news id in
        // the momentId header.
        BaseRequest request = new GetMomentRequest(isVisible());
        request.addHeader("momentId", newsId);
        disposables.add(HttpTool.requestWithCallback(request, new DialogCallback<GroupNewsBean>(false, waitDialog) {
            @Override
            public void onSuccess(GroupNewsBean data) {
                // The fetched bean goes to the details screen under the news extra, with position
                // fixed at 0.
                Intent intent = new Intent(MessageListFragment.getHostContext(MessageListFragment.this), GroupNewsDetailsActivity.class);
                intent.putExtra("position", 0);
                intent.putExtra("news", data);
                MessageListFragment.this.startActivity(intent);
            }

            @Override
            public void onStart(int requestId) {
                // Closes the callback's dialog as soon as the request starts, not when it
                // finishes.
                getDialog().dismiss();
            }

            @Override
            public void onFailure(int code, String message) {
                // A failure only shows the server message; no screen is opened.
                ToastUtil.show(MessageListFragment.getToastContext(MessageListFragment.this), message);
            }
        }));
    }

    public final void loadMessages(boolean restart) {
        if (restart) {
            // A restart resets the counter, so the pre-increment below requests page 1.
            page = 0;
        }
        BaseRequest request = new GetMessageListByMsgTypesRequest(true);
        request.addHeader("msgTypes", "3,4");
        // The counter advances when the request is built; a failure rolls it back for a retry.
        final int requestedPage = ++page;
        request.addHeader("page", String.valueOf(requestedPage));
        disposables.add(HttpTool.requestWithCallback(request, new DialogCallback<ResponseDataBean<MessageBean>>(restart) {

            @Override
            public void onFailure(int code, String message) {
                // The rollback happens only if no later request has moved the counter. With page
                // at 2, a load-more asks for page 3, and a failure sets page back to 2. If another
                // request has already raised page to 4, page is left alone.
                if (MessageListFragment.this.page == requestedPage) {
                    MessageListFragment.this.page = requestedPage - 1;
                }
                // The empty state appears only when nothing is listed, so a failed load-more keeps
                // the existing items on screen.
                if (MessageListFragment.getAdapter(MessageListFragment.this).getDataCount() == 0) {
                    MessageListFragment.this.showEmptyState(code, message);
                }
            }

            @Override
            public void onSuccess(ResponseDataBean<MessageBean> data) {
                if (isCancelable()) {
                    MessageListFragment.getAdapter(MessageListFragment.this).clearItems();
                    MessageListFragment.this.adapter.notifyDataSetChanged();
                }
                // The inserted range starts one past the current item count: with 10 items listed,
                // 5 new ones are reported as inserted from position 11.
                int position = MessageListFragment.getAdapter(MessageListFragment.this).getDataCount() + 1;
                MessageListFragment.this.adapter.addAllItems(data.getList());
                MessageListFragment.this.adapter.notifyItemRangeInserted(position, data.getList().size());
                MessageListFragment.this.hideEmptyWidget();
            }

            @Override
            public void onStart(int requestId) {
                // The refresh indicator is turned off as soon as the request starts, not when the
                // data arrives.
                MessageListFragment.getRefreshLayout(MessageListFragment.this).setRefreshing(false);
            }
        }));
    }

    public final void showEmptyState(int type, String message) {
        // The stub is inflated on the first call only; later calls reuse the widget.
        if (emptyWidget == null) {
            View view = getView();
            if (view == null) {
                // Without a view there is nothing to inflate into, so nothing is shown.
                return;
            }
            emptyWidget = (IndexGroupEmptyWidget) ((ViewStub) view.findViewById(R.id.widget_empty)).inflate();
            emptyWidget.setOnClickListener(this::onEmptyAction);
        }
        // The failure code passed in becomes the widget's type.
        emptyWidget.show(type, message, null);
    }

    public final void hideEmptyWidget() {
        if (emptyWidget != null) {
            emptyWidget.hide();
        }
    }

    /**
     * Static accessors that the anonymous request callbacks use to reach this fragment's context,
     * refresh layout and adapter.
     */
    public static Context getHostContext(MessageListFragment fragment) {
        return fragment.context;
    }

    public static Context getToastContext(MessageListFragment fragment) {
        return fragment.context;
    }

    public static RefreshLayout getRefreshLayout(MessageListFragment fragment) {
        return fragment.refreshLayout;
    }

    public static MessageAdapter getAdapter(MessageListFragment fragment) {
        return fragment.adapter;
    }

    public static void callHideEmptyWidget(MessageListFragment fragment) {
        fragment.hideEmptyWidget();
    }

    public static void callShowEmptyState(MessageListFragment fragment, int type, String message) {
        fragment.showEmptyState(type, message);
    }
}
