/*
 * Shows a cursor-paged list of score entries for the activity id taken from the intent, optionally
 * narrowed to one child. loadScores sends the id, the child and the cursor as request headers. A
 * refresh resets the cursor, clears the list when the request starts and puts a row built from the
 * passed rankBean at the top. A load-more appends the next page. A single messageContainer shows
 * the loading widget, an empty message or a network-error widget with retry, and it is hidden once
 * a non-empty page arrives. Pull-to-refresh and the adapter's load-more callback both go through
 * loadScores.
 */
package com.ixrorel.promise.activities;

import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.ixrorel.basic.recycler.LinearLayoutManager;
import com.ixrorel.basic.refresh.RefreshLayout;
import com.ixrorel.promise.R;
import com.ixrorel.promise.beans.RankBean;
import com.ixrorel.promise.beans.ScoreDetailBean;
import com.ixrorel.promise.library.BaseActivity;
import com.ixrorel.promise.library.refresh.HeaderRefreshHolder;
import com.ixrorel.promise.view.AutoClearAnimationFrameLayout;
import com.ixrorel.promise.widgets.EmptyContentWidget;
import com.ixrorel.promise.widgets.LoadingWidget;
import com.ixrorel.promise.widgets.NetworkDisableWidget;

import app.adapter.ScoreDetailAdapter;

import app.binding.EmptyContentLayouts;
import app.binding.NetworkDisableLayouts;

import app.dimen.DensityUtils;
import app.dimen.NetworkUtils;

import app.http2.HttpTool;
import app.http2.ResponseCallback;

import app.recycler.EdgeSpacingDecoration;

import app.request.ScoreInfoRequest;

import app.response.ResponseDataBean;

import java.util.List;

public class ActivityScoreDetailActivity extends BaseActivity {
    public ScoreDetailAdapter scoreAdapter;
    public RefreshLayout refreshLayout;
    public HeaderRefreshHolder headerRefreshHolder;
    public RecyclerView recyclerView;
    public AutoClearAnimationFrameLayout messageContainer;

    public String activityId;
    public String childId;
    /**
     * The server cursor for the next page. 0 asks for the first page, and every refresh resets it
     * to 0.
     */
    public long cursor = 0;
    /**
     * Attached to the header row added on refresh; it is null when the extra is absent.
     */
    public RankBean rankBean;

    @Override
    public void initViews() {
        refreshLayout = findViewById(R.id.refresh_score_list);
        headerRefreshHolder = findViewById(R.id.refresh_header_view_score_list);
        messageContainer = findViewById(R.id.layout_msg_score_list);
        recyclerView = findViewById(R.id.recycler_view_score_list);
    }

    /**
     * Returns false without an "activityId" extra. childId and rankBean are optional.
     */
    @Override
    public boolean shouldInitData() {
        if (getIntent() != null) {
            activityId = getIntent().getStringExtra("activityId");
            childId = getIntent().getStringExtra("childId");
            rankBean = getIntent().getParcelableExtra("rankBean");
        }
        return !TextUtils.isEmpty(activityId);
    }

    @Override
    public void initData() {
        refreshLayout.setRecyclerView(recyclerView);
        refreshLayout.setViewHolder(headerRefreshHolder);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.VERTICAL, false));
        // Puts 10 dp, converted to pixels, between the rows of the vertical list.
        recyclerView.addItemDecoration(new EdgeSpacingDecoration(RecyclerView.VERTICAL, DensityUtils.dpToPxInt(activity, 10), 0));
        scoreAdapter = new ScoreDetailAdapter(activity);
        recyclerView.setAdapter(scoreAdapter);
    }

    @Override
    public void onDelayedInit() {
        // The loading widget stays in messageContainer until a non-empty page hides it or a
        // failure or an empty first page replaces it.
        showLoading();
        //加载数据
        loadScores(true);
    }

    @Override
    public void initListeners() {
        refreshLayout.setOnRefreshListener(this::refreshScores);
        scoreAdapter.setLoadMoreListener(this::loadMoreScores);
    }

    /**
     * Any clicked view closes the screen.
     */
    @Override
    public void onClick(View view) {
        finish();
    }

    /**
     * A refresh sets cursor to 0 before the request so that the first page comes back. A load-more
     * sends whatever cursor the last success stored. childId is added as a header only when it is
     * present.
     */
    public final void loadScores(boolean refresh) {
        if (refresh) this.cursor = 0;
        ScoreInfoRequest request = new ScoreInfoRequest();
        request.addHeader("groupId", activityId);
        if (childId != null) {
            request.addHeader("childId", childId);
        }
        request.addHeader("cursor", cursor + "");
        //请求接口
        disposables.add(HttpTool.requestWithCallback(
                request,
                new ResponseCallback<ResponseDataBean<ScoreDetailBean>>() {

                    @Override
                    public void onStart(int requestCode) {
                        // Stops the pull spinner as soon as the request starts. On refresh the
                        // rows are cleared now, so the header and first page are later inserted
                        // from index 0.
                        refreshLayout.setRefreshing(false);
                        if (refresh) {
                            scoreAdapter.clearItems();
                        }
                    }

                    @Override
                    public void onProgress(int requestCode) {
                    }

                    // The flag given to setNoMore is true only when the server reports more pages
                    // and the new cursor is non-zero. Empty pages and failures pass false.
                    @Override
                    public void onSuccess(ResponseDataBean<ScoreDetailBean> object) {
                        // The row count before adding is the insert position. For example, with 20
                        // rows and a page of 10, rows 20 to 29 are announced as inserted.
                        int count = scoreAdapter.getItemCount();
                        // The cursor advances before the empty check. An empty page stops
                        // load-more and shows the empty view when the list has no rows.
                        cursor = object.getCursor();
                        List<ScoreDetailBean> scoreDetailBeans = object.getList();
                        if (scoreDetailBeans == null || scoreDetailBeans.size() == 0) {
                            scoreAdapter.setNoMore(false);
                            scoreAdapter.notifyDataSetChanged();
                            if (scoreAdapter.getDataCount() == 0) {
                                showEmptyView("暂无数据");
                            }
                            return;
                        }
                        // 添加头布局
                        if (refresh) {
                            ScoreDetailBean scoreHeaderBean = new ScoreDetailBean();
                            // Only the first page of a refresh gets this rankBean row at its
                            // start.
                            scoreHeaderBean.isMy = true;
                            scoreHeaderBean.rankBean = rankBean;
                            // The header counts in the inserted range, so a refresh returning 10
                            // entries inserts 11 rows at index 0.
                            scoreDetailBeans.add(0, scoreHeaderBean);
                        }
                        // 添加数据
                        scoreAdapter.addAllItems(scoreDetailBeans);
                        // 刷新列表
                        scoreAdapter.notifyItemRangeInserted(count, scoreDetailBeans.size());
                        // 设置加载更多
                        scoreAdapter.setNoMore(object.isHasMore() && cursor != 0);
                        // 隐藏布局
                        messageContainer.setVisibility(View.GONE);
                    }

                    @Override
                    public void onFailure(int code, String desc) {
                        // If rows are already shown, a failed load keeps them and shows no
                        // message; only an empty list gets one.
                        scoreAdapter.setNoMore(false);
                        scoreAdapter.notifyDataSetChanged();
                        if (scoreAdapter.getDataCount() != 0) {
                            return;
                        }
                        // 显示失败布局
                        if (code == 404 || NetworkUtils.getNetworkType(activity) != 0) {
                            // A 404, or any network type other than 0, shows the server's desc as
                            // an empty message. Type 0 shows the network-error widget, whose retry
                            // reloads from the first page.
                            showEmptyView(desc);
                        } else {
                            // 网络错误
                            showNetworkError(v -> loadScores(true));
                        }
                    }
                }
        ));
    }

    /**
     * 显示空布局
     */
    public final void showEmptyView(String desc) {
        // Each of the three show methods clears messageContainer first, so only one message widget
        // is visible at a time.
        EmptyContentWidget emptyContentWidget = new EmptyContentWidget(activity);
        FrameLayout.LayoutParams params = EmptyContentLayouts.layoutEmptyContent(
                emptyContentWidget,
                desc,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        params.gravity = Gravity.CENTER_HORIZONTAL;
        messageContainer.removeAllViews();
        messageContainer.addView(emptyContentWidget, params);
        if (messageContainer.getVisibility() != View.VISIBLE) {
            messageContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 显示网络错误布局
     */
    public final void showNetworkError(View.OnClickListener onClickListener) {
        // The retry listener is attached to the widget through layoutNetworkDisable.
        NetworkDisableWidget networkDisableWidget = new NetworkDisableWidget(activity);
        FrameLayout.LayoutParams params = NetworkDisableLayouts.layoutNetworkDisable(
                networkDisableWidget,
                onClickListener,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        params.gravity = Gravity.CENTER_HORIZONTAL;
        messageContainer.removeAllViews();
        messageContainer.addView(networkDisableWidget, params);
        if (messageContainer.getVisibility() != View.VISIBLE) {
            messageContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 显示加载布局
     */
    public final void showLoading() {
        // Uses plain wrap-content params, centred horizontally like the other two widgets.
        LoadingWidget loadingWidget = new LoadingWidget(activity);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        params.gravity = Gravity.CENTER_HORIZONTAL;
        messageContainer.removeAllViews();
        messageContainer.addView(loadingWidget, params);
        if (messageContainer.getVisibility() != View.VISIBLE) {
            messageContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Used by pull-to-refresh and always reloads from the first page.
     */
    private void refreshScores() {
        loadScores(true);
    }

    /**
     * Used by the adapter's load-more callback and continues from the stored cursor.
     */
    private void loadMoreScores() {
        loadScores(false);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_score_detail;
    }
}
