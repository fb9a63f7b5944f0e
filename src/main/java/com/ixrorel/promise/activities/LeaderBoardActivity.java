/*
 * Ranking screen for a group activity that shows either the rank list (type 0) or the prize-winner
 * list (any other type) in one RecyclerView with pull-to-refresh and load-more. Intent extras
 * supply the group id, an optional child id, the type and an optional board bean, and
 * shouldInitData reports false when the group id is missing. Both lists page through the server
 * with one shared cursor: a refresh resets it to 0 and clears the adapter, and each successful
 * reply stores the server's cursor. A single overlay, msgLayout, swaps between loading, empty and
 * network-error widgets and is hidden once rows arrive.
 */
package com.ixrorel.promise.activities;

import android.content.Intent;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.adapter.RankListAdapter;

import app.binding.EmptyContentLayouts;
import app.binding.NetworkDisableLayouts;

import com.ixrorel.basic.recycler.LinearLayoutManager;
import com.ixrorel.basic.refresh.RefreshLayout;
import com.ixrorel.promise.R;
import com.ixrorel.promise.beans.LeaderBoardBean;
import com.ixrorel.promise.beans.RankBean;
import com.ixrorel.promise.library.BaseActivity;
import com.ixrorel.promise.library.refresh.HeaderRefreshHolder;
import com.ixrorel.promise.library.widgets.TopNavigationWidgets;
import com.ixrorel.promise.view.AutoClearAnimationFrameLayout;
import com.ixrorel.promise.widgets.EmptyContentWidget;
import com.ixrorel.promise.widgets.LoadingWidget;
import com.ixrorel.promise.widgets.NetworkDisableWidget;

import app.recycler.EdgeSpacingDecoration;

import app.http2.HttpTool;
import app.http2.ResponseCallback;

import java.util.List;

import app.params.BaseRequest;

import app.request.ActivityRewardListRequest;
import app.request.GroupRankListRequest;

import app.response.ResponseDataBean;

import app.dimen.DensityUtils;
import app.dimen.NetworkUtils;

public class LeaderBoardActivity extends BaseActivity {

    public RefreshLayout refreshLayout;
    public HeaderRefreshHolder headerRefreshHolder;
    public AutoClearAnimationFrameLayout msgLayout;
    public RecyclerView recyclerView;
    public TopNavigationWidgets titleWidget;
    public TextView integralDetailView;

    // 标识类型 0-排名 1-领奖名单
    public int type;
    public String activityId;
    public String childId;
    /**
     * Paging position sent as the "cursor" header. A value of 0 requests the first page, and each
     * successful response overwrites it with the value the server returns.
     */
    public long cursor = 0;

    /**
     * Only one adapter is created in initData: rankAdapter when type is 0, and prizeAdapter for
     * any other type.
     */
    public RankListAdapter rankAdapter;
    public RankListAdapter prizeAdapter;
    /**
     * Set when the first row of a rank page belongs to childId. It is forwarded to the score
     * detail screen only when it is non-null.
     */
    public RankBean myRankBean;

    /**
     * Optional. When present, its rank type decides whether the score detail link is visible,
     * overriding the choice made from type.
     */
    public LeaderBoardBean leaderBoardBean;

    @Override
    public int getLayoutId() {
        return R.layout.activity_leaderboard;
    }

    @Override
    public void initViews() {
        refreshLayout = findViewById(R.id.refresh_leader_board);
        headerRefreshHolder = findViewById(R.id.refresh_header_view_leader_board);
        msgLayout = findViewById(R.id.layout_msg_leader_board);
        recyclerView = findViewById(R.id.recycler_view_leader_board);
        titleWidget = findViewById(R.id.title_tv);
        integralDetailView = findViewById(R.id.integral_detail_tv);
    }

    @Override
    public boolean shouldInitData() {
        if (getIntent() != null) {
            activityId = getIntent().getStringExtra("activityId");
            childId = getIntent().getStringExtra("childId");
            type = getIntent().getIntExtra("type", 0);
            leaderBoardBean = getIntent().getParcelableExtra("leaderBoardBean");
        }
        // Only a non-empty activityId counts as valid here. childId and leaderBoardBean may stay
        // null.
        return !TextUtils.isEmpty(activityId);
    }

    @Override
    public void initData() {
        refreshLayout.setRecyclerView(recyclerView);
        refreshLayout.setViewHolder(headerRefreshHolder);
        if (type == 0) {
            titleWidget.setTitle("排行榜");
            integralDetailView.setVisibility(View.VISIBLE);
            rankAdapter = new RankListAdapter();
            recyclerView.setAdapter(rankAdapter);
        } else {
            titleWidget.setTitle("获奖名单");
            integralDetailView.setVisibility(View.GONE);
            prizeAdapter = new RankListAdapter();
            recyclerView.setAdapter(prizeAdapter);
        }

        // Runs after the type branch and takes precedence over it. For example, type 1 with a bean
        // of rank type 0 still shows the score detail link.
        if (leaderBoardBean != null) {
            if (leaderBoardBean.getRankType() == 0) {
                integralDetailView.setVisibility(View.VISIBLE);
            } else {
                integralDetailView.setVisibility(View.GONE);
            }
        }
        recyclerView.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.VERTICAL, false));
        recyclerView.addItemDecoration(new EdgeSpacingDecoration(1, DensityUtils.dpToPxInt(activity, 10), 0));
    }

    @Override
    public void onDelayedInit() {
        // The loading widget stays up until a successful reply with rows hides msgLayout, or until
        // an empty or error widget replaces it.
        showLoadingView();
        loadRankData(true);
    }

    @Override
    public void initListeners() {
        // Pull-to-refresh and load-more both end in loadRankData, which itself routes to the prize
        // request when type is 1.
        refreshLayout.setOnRefreshListener(this::refreshRank);
        if (type == 0) {
            rankAdapter.setOnItemClickListener(recyclerView,
                    (viewType, itemView, position) -> openRankDetail(viewType, itemView, position));
            rankAdapter.setLoadMoreListener(this::loadMoreRank);
        } else {
            prizeAdapter.setOnItemClickListener(recyclerView,
                    (viewType, itemView, position) -> openPrizeDetail(viewType, itemView, position));
            prizeAdapter.setLoadMoreListener(this::loadMoreRank);
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btn_back) {
            finish();
        } else if (view.getId() == R.id.integral_detail_tv) {
            // The group and child ids are always passed. The rankBean extra is added only after a
            // rank page has identified the child's own row.
            Intent intent = new Intent(this, ActivityScoreDetailActivity.class);
            if (myRankBean != null) {
                intent.putExtra("rankBean", myRankBean);
            }
            intent.putExtra("activityId", activityId);
            intent.putExtra("childId", childId);
            startActivity(intent);
        }
    }

    private void refreshRank() {
        loadRankData(true);
    }

    private void loadMoreRank() {
        loadRankData(false);
    }

    /**
     * Opens the child's dynamic page only when the tapped row carries a group rank child. Taps on
     * rows without one are ignored.
     */
    private void openRankDetail(int viewType, View itemView, int position) {
        if (rankAdapter.getItem(position).getGroupRankChild() != null) {
            Intent intent = new Intent(activity, ChildDynamicActivity.class);
            intent.putExtra("bean", rankAdapter.getItem(position).getGroupRankChild());
            startActivity(intent);
        }
    }

    /**
     * Prize-list twin of openRankDetail, reading the row from prizeAdapter instead.
     */
    private void openPrizeDetail(int viewType, View itemView, int position) {
        if (prizeAdapter.getItem(position).getGroupRankChild() != null) {
            Intent intent = new Intent(activity, ChildDynamicActivity.class);
            intent.putExtra("bean", prizeAdapter.getItem(position).getGroupRankChild());
            startActivity(intent);
        }
    }

    /**
     * Entry point for every load. For type 1 it hands over to loadPrizeData. Otherwise it requests
     * a page of group ranks, and with refresh true it first resets the cursor to 0 so the first
     * page is fetched.
     */
    public final void loadRankData(boolean refresh) {
        if(type == 1){
            loadPrizeData(refresh);
            return;
        }
        if (refresh) {
            cursor = 0;
        }

        BaseRequest request = new GroupRankListRequest();
        request.addHeader("groupId", activityId);
        if (childId != null) {
            request.addHeader("childId", childId);
        }
        // The cursor travels as a decimal string header, for example "0" on a refresh.
        request.addHeader("cursor", "" + cursor);
        disposables.add(HttpTool.requestWithCallback(request, new ResponseCallback<ResponseDataBean<RankBean>>() {
            @Override
            public void onStart(int requestId) {
                // Stops the pull-to-refresh spinner as soon as the request starts. On a refresh
                // the old rows are cleared here, before any reply, so a failed refresh leaves the
                // list empty.
                refreshLayout.setRefreshing(false);
                if (refresh) {
                    rankAdapter.clearItems();
                }
            }

            @Override
            public void onSuccess(ResponseDataBean<RankBean> data) {
                // The item count taken before appending is the start position for the insert
                // notification. For example, 20 items plus 10 new rows reports positions 20 to 29.
                int count = rankAdapter.getItemCount();
                cursor = data.getCursor();
                List<RankBean> dataList = data.getList();
                // An empty page shows the empty widget only when the adapter holds no data. A
                // blank later page just returns and keeps the rows already shown.
                if (dataList == null || dataList.size() == 0) {
                    if (rankAdapter.getDataCount() == 0) {
                        showEmptyView("暂无数据");
                    }
                    return;
                }
                // Only the first row of each page is compared with childId. A match marks it as
                // the user's own row and keeps it in myRankBean for the score detail screen.
                RankBean firstBean = dataList.get(0);
                if(!TextUtils.isEmpty(childId) && childId.equals(firstBean.getChildId())){
                    firstBean.setIsMy(true);
                    myRankBean = firstBean;
                }
                rankAdapter.addAllItems(dataList);
                rankAdapter.notifyItemRangeInserted(count, dataList.size());
                // Passes true only when the server reports more pages and the new cursor is
                // nonzero. For example, hasMore true with cursor 0 passes false.
                rankAdapter.setNoMore(data.isHasMore() && cursor != 0);
                msgLayout.setVisibility(View.GONE);
            }

            @Override
            public void onProgress(int total) {

            }

            @Override
            public void onFailure(int requestId, String message) {
                // On failure the load-more state is reset and the list redrawn. When rows already
                // exist they stay on screen and no overlay is shown.
                rankAdapter.setNoMore(false);
                rankAdapter.notifyDataSetChanged();
                if (rankAdapter.getDataCount() != 0) {
                    return;
                }

                // With no data loaded, a request id of 404 or any network type other than 0 shows
                // the server message as empty content. Network type 0 shows the retry widget
                // instead.
                if (requestId == 404 || NetworkUtils.getNetworkType(activity) != 0) {
                    showEmptyView(message);
                } else {
                    showNetworkErrorView(this::retryLoad);
                }
            }

            // Retry always reloads from the first page, because refresh true resets the cursor.
            private void retryLoad(View view) {
                loadRankData(true);
            }
        }));
    }

    /**
     * Same paging flow as the rank branch of loadRankData, but for prize winners. Rows are never
     * checked against childId, so myRankBean is not set here.
     */
    public final void loadPrizeData(boolean refresh) {
        if (refresh) {
            cursor = 0;
        }

        BaseRequest request = new ActivityRewardListRequest();
        request.addHeader("groupId", activityId);
        if (childId != null) {
            request.addHeader("childId", childId);
        }
        request.addHeader("cursor", "" + cursor);
        disposables.add(HttpTool.requestWithCallback(request, new ResponseCallback<ResponseDataBean<RankBean>>() {
            @Override
            public void onStart(int requestId) {
                refreshLayout.setRefreshing(false);
                if (refresh) {
                    prizeAdapter.clearItems();
                }
            }

            @Override
            public void onSuccess(ResponseDataBean<RankBean> data) {
                // Same start-position rule as the rank list: the count is taken before addAllItems
                // so the insert notification covers only the new rows.
                int count = prizeAdapter.getItemCount();
                cursor = data.getCursor();
                List<RankBean> dataList = data.getList();
                if (dataList == null || dataList.size() == 0) {
                    if (prizeAdapter.getDataCount() == 0) {
                        showEmptyView("暂无数据");
                    }
                    return;
                }
                prizeAdapter.addAllItems(dataList);
                prizeAdapter.notifyItemRangeInserted(count, dataList.size());
                // Same rule as the rank list: true only when more pages exist and the returned
                // cursor is not 0.
                prizeAdapter.setNoMore(data.isHasMore() && cursor != 0);
                msgLayout.setVisibility(View.GONE);
            }

            @Override
            public void onProgress(int total) {

            }

            @Override
            public void onFailure(int requestId, String message) {
                prizeAdapter.setNoMore(false);
                prizeAdapter.notifyDataSetChanged();
                if (prizeAdapter.getDataCount() != 0) {
                    return;
                }

                // Same choice between the empty widget and the retry widget as the rank list, made
                // only when no prize rows are loaded.
                if (requestId == 404 || NetworkUtils.getNetworkType(activity) != 0) {
                    showEmptyView(message);
                } else {
                    showNetworkErrorView(this::retryLoad);
                }
            }

            private void retryLoad(View view) {
                // Goes through loadRankData, which sends type 1 straight back to loadPrizeData
                // with refresh true.
                loadRankData(true);
            }
        }));
    }

    public final void showEmptyView(String message) {
        EmptyContentWidget emptyContentWidget = new EmptyContentWidget(activity);
        FrameLayout.LayoutParams layoutParams = EmptyContentLayouts.layoutEmptyContent(
                emptyContentWidget,
                message,
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT
        );
        layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
        // Each show method empties msgLayout first, so only one state widget is visible at a time.
        // The widget is sized to its content and centered horizontally.
        msgLayout.removeAllViews();
        msgLayout.addView(emptyContentWidget, layoutParams);
        // msgLayout is made visible only when it is not already. The overlay is hidden again only
        // by a successful load that adds rows.
        if (msgLayout.getVisibility() != View.VISIBLE) {
            msgLayout.setVisibility(View.VISIBLE);
        }
    }

    public final void showNetworkErrorView(View.OnClickListener onClickListener) {
        NetworkDisableWidget networkDisableWidget = new NetworkDisableWidget(activity);
        FrameLayout.LayoutParams layoutParams = NetworkDisableLayouts.layoutNetworkDisable(
                networkDisableWidget,
                onClickListener,
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT
        );
        layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
        msgLayout.removeAllViews();
        msgLayout.addView(networkDisableWidget, layoutParams);
        if (msgLayout.getVisibility() != View.VISIBLE) {
            msgLayout.setVisibility(View.VISIBLE);
        }
    }

    public final void showLoadingView() {
        // Unlike the empty and error widgets, the loading widget needs no layout helper, so plain
        // wrap-content parameters are built here.
        LoadingWidget loadingWidget = new LoadingWidget(activity);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT
        );
        layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
        msgLayout.removeAllViews();
        msgLayout.addView(loadingWidget, layoutParams);
        if (msgLayout.getVisibility() != View.VISIBLE) {
            msgLayout.setVisibility(View.VISIBLE);
        }
    }

}
