/*
 * Serves two message kinds from one screen, chosen by the intent's "type" extra: 1 for system
 * messages and 11 for exchange notices. That value picks the title, the adapter, how a tap is
 * handled and the msgType header of each page request. Pages are counted from 1 with a
 * pre-incremented counter, 20 per request. On failure the counter is rolled back, and a failed
 * refresh also empties the list.
 */
package com.ixrorel.promise.activities.message;

import android.net.Uri;
import android.text.TextUtils;

import app.recycler.LoadMoreAdapter;

import api.chat.GetMessageListRequest;

import app.chat2.SystemExchangeMessageAdapter;
import app.chat2.SystemMessageAdapter;
import app.event2.NotificationMessageBean;
import app.http2.HttpTool;
import app.http2.ResponseCallback;
import app.params.BaseRequest;
import app.response.ResponseDataBean;

import deeplink.DeepLinkRouter;

import toast.ToastUtil;

/**
 * 系统消息  1
 * 兑换通知  11
 */
public class SystemMessageActivity extends BaseMessageDetailActivity {

    // 消息类型
    public int messageType;

    @Override
    public boolean shouldInitData() {
        // getTitleText, createAdapter, setItemListeners and loadPage all branch on this value; it
        // defaults to 1 when the extra is absent, and the method returns true for any type.
        messageType = getIntent().getIntExtra("type", 1);
        return true;
    }

    @Override
    public String getTitleText() {
        // Any type other than 1 gets the exchange title. By contrast, createAdapter uses
        // SystemMessageAdapter for any type other than 11, so type 5 would show "兑换通知" over a
        // system adapter.
        return messageType == 1 ? "系统消息" : "兑换通知";
    }

    @Override
    public String getPageTitle() {
        return messageType == 1 ? "系统消息" : "兑换通知";
    }

    @Override
    public LoadMoreAdapter createAdapter() {
        if (messageType == 1) {
            return new SystemMessageAdapter();
        } else if (messageType == 11) {
            return new SystemExchangeMessageAdapter();
        }
        return new SystemMessageAdapter();
    }

    @Override
    public void setItemListeners() {
        adapter.setOnItemClickListener(recyclerView, (viewType, view, position) -> {
            if (messageType == 1) {
                // Only the first card's jump URL is used. The item, the card list, its first card
                // and the URL must all be present, otherwise the tap does nothing.
                if (adapter.getItem(position) != null && adapter.getItem(position).getCards() != null && adapter.getItem(position).getCards().size() > 0 &&
                        adapter.getItem(position).getCards().get(0) != null && !TextUtils.isEmpty(adapter.getItem(position).getCards().get(0).getJumpUrl())) {
                    NotificationMessageBean.MessageCard messageCard = adapter.getItem(position).getCards().get(0);
                    // If parsing or routing the URL throws, the user sees the "该消息失效" toast
                    // instead of a crash.
                    try {
                        if (!TextUtils.isEmpty(messageCard.getJumpUrl())) {
                            // 跳转
                            new DeepLinkRouter(activity).routeUri(Uri.parse(messageCard.getJumpUrl()));
                        }
                    } catch (Exception e) {
                        ToastUtil.showToast(activity, "该消息失效");
                    }
                }
            } else if (messageType == 11) {
                // Exchange notices carry their link in the content URL rather than in cards.
                if (adapter.getItem(position) != null && adapter.getItem(position).getContent() != null && !TextUtils.isEmpty(adapter.getItem(position).getContent().getUrl())) {
                    String url = adapter.getItem(position).getContent().getUrl();
                    try {
                        if (!TextUtils.isEmpty(url)) {
                            // 跳转
                            new DeepLinkRouter(activity).routeUri(Uri.parse(url));
                        }
                    } catch (Exception e) {
                        ToastUtil.showToast(activity, "该消息失效");
                    }
                }
            }
        });
    }

    @Override
    public void loadPage(boolean refresh) {
        if (refresh) {
            page = 0;
        }
        BaseRequest request = new GetMessageListRequest(true);
        request.addHeader("msgType", String.valueOf(messageType));
        // Pre-increment: a refresh sends page 1, and each later call asks for the page after the
        // last one requested.
        request.addHeader("page", String.valueOf(++page));
        request.addHeader("limit", "20");
        disposables.add(HttpTool.requestWithCallback(request, new ResponseCallback<ResponseDataBean<NotificationMessageBean>>() {
            @Override
            public void onStart(int requestCode) {
                // The swipe spinner is stopped as soon as the request starts.
                swipeRefresh.setRefreshing(false);
            }

            @Override
            public void onProgress(int progress) {

            }

            @Override
            public void onSuccess(ResponseDataBean<NotificationMessageBean> data) {
                // On success a refresh replaces the list, and a load-more appends to it.
                if (refresh) {
                    adapter.clearItems();
                }
                adapter.addAllItems(data.getList());
                adapter.notifyDataSetChanged();
                adapter.updateNoMore(data.isHasMore(), false);
                updateEmptyState();
            }

            @Override
            public void onFailure(int errorCode, String message) {
                // Rolled back on every failure, including a refresh: there page goes 0 → 1 → 0, so
                // the next load-more asks for page 1 again.
                page--;
                if (refresh) {
                    // Unlike a successful refresh, a failed one leaves the list empty, so
                    // updateEmptyState sees no items.
                    adapter.clearItems();
                }
                adapter.updateNoMore(false, true);
                adapter.notifyDataSetChanged();
                updateEmptyState();
            }
        }));
    }
}
