/*
 * Shared base for notification-list screens: it binds a toolbar, a swipe-refresh list and a
 * container for the empty placeholder. Subclasses supply the adapter, title, item listeners and
 * page loading. Setup runs through the BaseActivity hooks in order: initViews finds the views,
 * initData sets the title and installs the adapter from createAdapter, and initListeners wires
 * load-more and pull-to-refresh to loadPage, so createAdapter must return a non-null adapter
 * before listeners are attached. Subclasses call updateEmptyState after each load to switch
 * between list and placeholder. openNewsDetail fetches one moment by id and opens its detail
 * screen.
 */
package com.ixrorel.promise.activities.message;

import android.app.Activity;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.binding.EmptyContentLayouts;
import app.event2.NotificationMessageBean;
import app.http2.DialogCallback;
import app.http2.HttpTool;
import app.params.BaseRequest;
import app.request3.GetMomentRequest;

import com.ixrorel.basic.recycler.LinearLayoutManager;
import com.ixrorel.promise.R;
import com.ixrorel.promise.beans.group.GroupNewsBean;
import com.ixrorel.promise.library.BaseActivity;
import app.recycler.LoadMoreAdapter;
import com.ixrorel.promise.library.widgets.TopNavigationWidgets;
import com.ixrorel.promise.ui.group.details.GroupNewsDetailsActivity;
import com.ixrorel.promise.view.AutoClearAnimationFrameLayout;
import com.ixrorel.promise.widgets.EmptyContentWidget;

import toast.ToastUtil;

public abstract class BaseMessageDetailActivity extends BaseActivity {

    public RecyclerView recyclerView;
    public TopNavigationWidgets topNavigation;
    public AutoClearAnimationFrameLayout contentContainer;
    public SwipeRefreshLayout swipeRefresh;
    public LoadMoreAdapter<NotificationMessageBean, RecyclerView.ViewHolder> adapter;
    /**
     * Page counter shared with subclasses; the shown subclasses reset it to 0 on refresh and
     * pre-increment it before each request, so requests ask for page 1, 2, 3 and so on.
     */
    public int page = 0;

    @Override
    public int getLayoutId() {
        return R.layout.activity_message_detail;
    }

    @Override
    public boolean shouldInitData() {
        return true;
    }

    @Override
    public void initViews() {
        topNavigation = findViewById(R.id.top_toolbar);
        contentContainer = findViewById(R.id.content_container);
        recyclerView = findViewById(R.id.recyclerview);
        swipeRefresh = findViewById(R.id.refresh_layout);
    }

    @Override
    public void initData() {
        topNavigation.setTitle(getTitleText());
        adapter = createAdapter();
        recyclerView.setAdapter(adapter);
        // Change animations are switched off just after this so item updates redraw in place
        // without a crossfade; the cast relies on the list keeping a SimpleItemAnimator, which the
        // default animator is.
        recyclerView.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.VERTICAL, false));
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
    }

    @Override
    public void onDelayedInit() {
        adapter.updateNoMore(true, true);
    }

    @Override
    public void initListeners() {
        // Reaching the end of the list requests the next page and appends it; pulling down reloads
        // from the first page and replaces the list.
        adapter.setLoadMoreListener(this::loadNextPage);
        swipeRefresh.setOnRefreshListener(this::reloadFirstPage);
        setItemListeners();
    }

    public abstract LoadMoreAdapter createAdapter();

    public abstract String getTitleText();

    public abstract void setItemListeners();

    public abstract void loadPage(boolean refresh);

    // ── 空状态 ────────────────────────────────────────────────────────────────────

    public void updateEmptyState() {
        // Zero items shows the placeholder and hides the list; any items hide the placeholder
        // container and show the list again.
        if (adapter.getDataCount() == 0) {
            showEmptyView("空空如也");
            recyclerView.setVisibility(View.GONE);
        } else {
            contentContainer.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Builds a fresh placeholder on each call and clears the container first, so repeated calls
     * leave one placeholder rather than stacking them.
     */
    public final void showEmptyView(String message) {
        EmptyContentWidget emptyView = new EmptyContentWidget(activity);
        FrameLayout.LayoutParams params = EmptyContentLayouts.layoutEmptyContent(emptyView, message, -2, -2);
        params.gravity = Gravity.CENTER_HORIZONTAL;
        contentContainer.removeAllViews();
        contentContainer.addView(emptyView, params);
        if (contentContainer.getVisibility() != View.VISIBLE) {
            contentContainer.setVisibility(View.VISIBLE);
        }
    }

    // ── 打开动态详情 ───────────────────────────────────────────────────────────────

    public void openNewsDetail(String momentId) {
        // The moment id travels as a request header. On success a null body is ignored, otherwise
        // the detail screen opens at position 0 with the whole bean as the news extra; a failure
        // only shows the server message as a toast.
        BaseRequest baseRequest = new GetMomentRequest(true);
        baseRequest.addHeader("momentId", momentId);
        HttpTool.requestWithCallback(
                baseRequest,
                new DialogCallback<GroupNewsBean>(false, null) {

                    @Override
                    public void onSuccess(GroupNewsBean groupNewsBean) {
                        if (groupNewsBean == null) {
                            return;
                        }
                        Intent intent = new Intent(getIntentContext(BaseMessageDetailActivity.this), GroupNewsDetailsActivity.class);
                        intent.putExtra("position", 0);
                        intent.putExtra("news", groupNewsBean);
                        activity.startActivity(intent);
                    }

                    @Override
                    public void onStart(int totalLength) {
                    }

                    @Override
                    public void onFailure(int code, String message) {
                        ToastUtil.show(getToastContext(BaseMessageDetailActivity.this), message);
                    }
                }
        );
    }

    /**
     * The refresh flag tells loadPage to replace the list instead of appending to it.
     */
    private void reloadFirstPage() {
        page = 1;
        loadPage(true);
    }

    private void loadNextPage() {
        loadPage(false);
    }

    // Static accessors for the activity context
    public static Activity getIntentContext(BaseMessageDetailActivity a) { return a.activity; }
    public static Activity getActivityContext(BaseMessageDetailActivity a) { return a.activity; }
    public static Activity getToastContext(BaseMessageDetailActivity a) { return a.activity; }

    /**
     * Every click routed to this handler closes the screen, whichever view was clicked.
     */
    @Override
    public void onClick(View view) {
        finish();
    }
}
