/*
 * Comment-reply notification list built on BaseMessageDetailActivity: it supplies a
 * CommentMessageAdapter, the title and a paged loader for message type 4. Each page response goes
 * into the adapter before updateEmptyState picks between list and placeholder, and item taps
 * either open the author's profile or follow the item's link.
 */
package com.ixrorel.promise.activities.message;

import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

import api.chat.GetMessageListRequest;
import app.chat2.CommentMessageAdapter;
import app.event2.NotificationMessageBean;
import app.http2.HttpTool;
import app.http2.ResponseCallback;
import app.params.BaseRequest;
import app.response.ResponseDataBean;
import deeplink.DeepLinkRouter;

import com.ixrorel.promise.R;
import com.ixrorel.promise.activities.AdultActivity;
import app.recycler.LoadMoreAdapter;

/**
 * 评论回复消息页
 */
public class CommentMessageActivity extends BaseMessageDetailActivity {

    @Override
    public String getPageName() {
        return "评论消息";
    }

    @Override
    public LoadMoreAdapter createAdapter() {
        return new CommentMessageAdapter();
    }

    @Override
    public String getTitleText() {
        return "评论回复";
    }

    @Override
    public void setItemListeners() {
        adapter.setOnItemClickListener(recyclerView, this::onCommentItemClick);
    }

    @Override
    public void loadPage(boolean refresh) {
        // Refresh restarts at 0 and the counter is incremented before it is sent, so a refresh
        // asks for page 1 and each load-more for the next page, 20 items at a time.
        if (refresh) {
            page = 0;
        }
        BaseRequest baseRequest = new GetMessageListRequest(true);
        baseRequest.addHeader("msgType", String.valueOf(MSG_TYPE_COMMENT));
        baseRequest.addHeader("page", String.valueOf(++page));
        baseRequest.addHeader("limit", "20");
        disposables2.add(HttpTool.requestWithCallback(
                baseRequest,
                new ResponseCallback<ResponseDataBean<NotificationMessageBean>>() {
                    @Override
                    public void onStart(int totalLength) {
                        // The pull-to-refresh spinner stops as soon as the request starts.
                        swipeRefresh.setRefreshing(false);
                    }

                    @Override
                    public void onSuccess(ResponseDataBean<NotificationMessageBean> messageBeanResponseDataBean) {
                        // Refresh replaces the list; load-more appends. The empty state is
                        // rechecked after each success or failure, so a failed first load shows
                        // the placeholder.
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
     * Sent as the msgType header to select this list's notifications.
     */
    public static final int MSG_TYPE_COMMENT = 4;

    /**
     * 评论元素点击事件
     */
    private void onCommentItemClick(int position, View view, int sourcePosition) {
        // Items are looked up by sourcePosition. An avatar tap with a known author opens that
        // user's page and skips the link; any other tap follows the content link when one is
        // present and does nothing otherwise.
        if (view.getId() == R.id.user_avatar_iv && adapter.getItem(sourcePosition) != null
                && adapter.getItem(sourcePosition).getAuthor() != null) {
            // 进入个人主页
            AdultActivity.start(activity, adapter.getItem(sourcePosition).getAuthor().getUserId());
            return;
        }
        if (adapter.getItem(sourcePosition) != null && adapter.getItem(sourcePosition).getContent() != null
                && !TextUtils.isEmpty(adapter.getItem(sourcePosition).getContent().getLink())) {
            new DeepLinkRouter(activity)
                    .routeUri(Uri.parse(adapter.getItem(sourcePosition).getContent().getLink()));
        }
    }
}
