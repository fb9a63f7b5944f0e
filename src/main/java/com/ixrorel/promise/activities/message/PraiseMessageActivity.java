/*
 * Shows the likes a user has received as a paged list, fetching each page with message type 3 and
 * appending it to the adapter created here. Tapping an item's avatar starts AdultActivity with the
 * author's user id. Tapping elsewhere on an item routes its content URL as a deep link, or opens
 * the news detail when the URL is empty. The page counter, adapter, recycler view, swipe refresh
 * and disposables are inherited from BaseMessageDetailActivity.
 */
package com.ixrorel.promise.activities.message;

import android.net.Uri;
import android.text.TextUtils;

import com.ixrorel.promise.R;
import com.ixrorel.promise.activities.AdultActivity;
import app.recycler.LoadMoreAdapter;

import api.chat.GetMessageListRequest;

import app.chat2.PraiseMessageAdapter;
import app.event2.NotificationMessageBean;
import app.http2.HttpTool;
import app.http2.ResponseCallback;
import app.params.BaseRequest;
import app.response.ResponseDataBean;

import deeplink.DeepLinkRouter;

/**
 * 收到的赞的详情
 */
public class PraiseMessageActivity extends BaseMessageDetailActivity {

    /**
     * Sent as the msgType header of every page request, so only this kind of message is listed.
     */
    public static final int MSG_TYPE = 3;

    @Override
    public LoadMoreAdapter createAdapter() {
        return new PraiseMessageAdapter();
    }

    @Override
    public String getTitleText() {
        return "收到的赞";
    }

    @Override
    public String getPageTitle() {
        return "点赞消息";
    }

    @Override
    public void setItemListeners() {
        adapter.setOnItemClickListener(recyclerView, (viewType, view, position) -> {
            // The avatar branch needs the item and its author to be non-null; a failed check falls
            // through to the content branch below.
            if (view.getId() == R.id.iv_avatar && adapter.getItem(position) != null && adapter.getItem(position).getAuthor() != null) {
                AdultActivity.start(activity, adapter.getItem(position).getAuthor().getUserId());
            } else if (adapter.getItem(position) != null && adapter.getItem(position).getContent() != null) {
                if (!TextUtils.isEmpty(adapter.getItem(position).getContent().getUrl())) {
                    // 跳转
                    new DeepLinkRouter(activity).routeUri(Uri.parse(adapter.getItem(position).getContent().getUrl()));
                } else {
                    // Reached only when the content has no URL, so the news id is the fallback
                    // target.
                    openNewsDetail(adapter.getItem(position).getContent().getNewsId());
                }
            }
        });
    }

    @Override
    public void loadPage(boolean refresh) {
        if (refresh) {
            // Resetting to 0 works with the pre-increment below: a refresh always asks for page 1,
            // and after two loaded pages the next load-more sends 3.
            page = 0;
        }
        BaseRequest request = new GetMessageListRequest(true);
        request.addHeader("msgType", String.valueOf(MSG_TYPE));
        request.addHeader("page", String.valueOf(++page));
        request.addHeader("limit", "20");
        disposables.add(HttpTool.requestWithCallback(request, new ResponseCallback<ResponseDataBean<NotificationMessageBean>>() {

            @Override
            public void onStart(int requestCode) {
                // The swipe spinner is stopped as soon as the request starts, not when it
                // finishes.
                swipeRefresh.setRefreshing(false);
            }

            @Override
            public void onSuccess(ResponseDataBean<NotificationMessageBean> data) {
                if (refresh) {
                    // Items are cleared only once new data has arrived, so the old list stays
                    // visible while a refresh is in flight.
                    adapter.clearItems();
                }
                adapter.addAllItems(data.getList());
                adapter.notifyDataSetChanged();
                // Passes the server's hasMore flag with false here, while onFailure passes false
                // and true.
                adapter.updateNoMore(data.isHasMore(), false);
                updateEmptyState();
            }

            @Override
            public void onFailure(int errorCode, String message) {
                // On failure the current items are kept, even on a refresh, the load-more state is
                // updated and a failed load-more page is asked for again next time.
                if (!refresh) {
                    page--;
                }
                adapter.updateNoMore(false, true);
                updateEmptyState();
            }

            @Override
            public void onProgress(int progress) {

            }
        }));
    }
}
