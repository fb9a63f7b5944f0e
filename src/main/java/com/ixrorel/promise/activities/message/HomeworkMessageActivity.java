/*
 * Homework notification list on BaseMessageDetailActivity: it loads pages of message type 9 into
 * its adapter, rechecks the empty state after each response and routes item taps to the item's
 * link. Pull-to-refresh and load-more both reach loadPage through listeners set up by the base
 * class.
 */
package com.ixrorel.promise.activities.message;

import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

import api.chat.GetMessageListRequest;
import app.chat2.HomeworkMessageAdapter;
import app.event2.NotificationMessageBean;
import app.http2.HttpTool;
import app.http2.ResponseCallback;
import app.params.BaseRequest;
import app.response.ResponseDataBean;
import deeplink.DeepLinkRouter;

import app.recycler.LoadMoreAdapter;

/**
 * Homework notification list. It uses `HomeworkMessageAdapter` and shares the paging rules of the
 * comment list.
 */
public class HomeworkMessageActivity extends BaseMessageDetailActivity {

    @Override
    public String getPageName() {
        return "作业消息";
    }

    @Override
    public LoadMoreAdapter createAdapter() {
        return new HomeworkMessageAdapter();
    }

    @Override
    public String getTitleText() {
        return "课后作业";
    }

    @Override
    public void setItemListeners() {
        adapter.setOnItemClickListener(recyclerView, this::onHomeworkItemClick);
    }

    @Override
    public void loadPage(boolean refresh) {
        // Refresh resets to 0 and the pre-increment sends page 1; later load-more calls send 2, 3
        // and so on.
        if (refresh) {
            page = 0;
        }
        BaseRequest baseRequest = new GetMessageListRequest(true);
        baseRequest.addHeader("msgType", String.valueOf(MSG_TYPE_HOMEWORK));
        baseRequest.addHeader("page", String.valueOf(++page));
        baseRequest.addHeader("limit", "20");
        disposables2.add(HttpTool.requestWithCallback(
                baseRequest,
                new ResponseCallback<ResponseDataBean<NotificationMessageBean>>() {
                    @Override
                    public void onStart(int totalLength) {
                        // Stops the refresh spinner when the request starts rather than when it
                        // ends.
                        swipeRefresh.setRefreshing(false);
                    }

                    @Override
                    public void onSuccess(ResponseDataBean<NotificationMessageBean> messageBeanResponseDataBean) {
                        // A refresh clears old items before the new page is appended; either
                        // outcome ends in updateEmptyState so the placeholder matches the item
                        // count.
                        if (refresh) {
                            adapter.clearItems();
                        }
                        adapter.addAllItems(messageBeanResponseDataBean.getList());
                        adapter.notifyDataSetChanged();
                        adapter.updateNoMore(messageBeanResponseDataBean.isHasMore(), false);
                        updateEmptyState();
                    }

                    @Override
                    public void onFailure(int code, String msg) {
                        adapter.updateNoMore(false, true);
                        updateEmptyState();
                    }

                    @Override
                    public void onProgress(int progress) {

                    }
                }
        ));
    }

    /**
     * Value of the msgType header for this list.
     */
    public static final int MSG_TYPE_HOMEWORK = 9;

    /**
     * Any tap on an item, whichever view was hit, follows its content link; a missing item,
     * content or link is ignored.
     */
    private void onHomeworkItemClick(int position, View view, int sourcePosition) {
        if (adapter.getItem(sourcePosition) == null ||
                adapter.getItem(sourcePosition).getContent() == null ||
                TextUtils.isEmpty(adapter.getItem(sourcePosition).getContent().getLink())) {
            return;
        }
        new DeepLinkRouter(activity)
                .routeUri(Uri.parse(adapter.getItem(sourcePosition).getContent().getLink()));
    }
}
