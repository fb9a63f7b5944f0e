/*
 * Shows an interest group's ranking as a paged list, with the current child's own entry pinned in
 * a separate header row. loadData sends the group id, the optional child id and the `cursor` field
 * as request headers. A first load or refresh resets `cursor` to 0, and each success replaces it
 * with the server's value so the next page continues from there. A leading entry of rank type 2 is
 * split off into `headerBean` and drawn by bindHeader, and the remaining entries go to the
 * adapter. `containerLayout` holds one placeholder at a time (loading, empty or network error) and
 * is hidden once data arrives.
 */
package com.ixrorel.promise.activities.hobby;

import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.ixrorel.basic.recycler.LinearLayoutManager;
import com.ixrorel.basic.refresh.RefreshLayout;
import com.ixrorel.promise.R;
import com.ixrorel.promise.activities.ChildDynamicActivity;
import com.ixrorel.promise.beans.hobby.HobbyBean;
import com.ixrorel.promise.beans.hobby.HobbyRankingChildBean;
import com.ixrorel.promise.library.BaseActivity;
import com.ixrorel.promise.view.AutoClearAnimationFrameLayout;
import com.ixrorel.promise.view.NumberTextView;
import com.ixrorel.promise.web.WebActivity;
import com.ixrorel.promise.widgets.EmptyContentWidget;
import com.ixrorel.promise.widgets.LoadingWidget;
import com.ixrorel.promise.widgets.NetworkDisableWidget;
import com.facebook.drawee.view.SimpleDraweeView;

import user.UserManager;
import ui.scroll.OffsetController;
import app.http2.DialogCallback;
import app.http2.HttpTool;
import app.binding.EmptyContentLayouts;
import app.binding.NetworkDisableLayouts;
import app.params.BaseRequest;
import app.group.request.GroupRankListRequest;
import app.hobby.HobbyRankingAdapter;
import app.response.ResponseDataBean;
import app.dimen.NetworkUtils;

public class HobbyScoreRankingActivity extends BaseActivity {

    /**
     * openRuleWeb picks between this rule page and COURSE_RANK_URL using the `from` extra.
     */
    public static final String RANK_URL = "https://www.ranking.example/rank.html";
    public static final String COURSE_RANK_URL = "https://www.ranking.example/courseRank.html";

    /**
     * Overlay that holds whichever placeholder widget is current; the show* methods swap its
     * single child and onSuccess hides it.
     */
    public AutoClearAnimationFrameLayout containerLayout;

    public RecyclerView     recyclerView;
    public RefreshLayout    refreshLayout;
    public HobbyRankingAdapter adapter;

    /**
     * Paging position sent in the "cursor" header; it is 0 for a first page and otherwise the
     * cursor returned by the previous successful response.
     */
    public long               cursor;
    public HobbyBean          hobbyBean;
    public ConstraintLayout   childLayout;
    public NumberTextView     rankingText;
    public SimpleDraweeView   avatarView;
    public TextView           nameText;
    public TextView           gradeText;
    public SimpleDraweeView   medalView;
    public NumberTextView     scoreText;
    public ImageView          medalNumberView;

    /**
     * The child's own ranking entry taken off the head of a response; it stays null until a
     * response starts with rank type 2.
     */
    public HobbyRankingChildBean headerBean;
    /**
     * Taken from the "from" extra with default 0; 0 selects RANK_URL and any other value selects
     * COURSE_RANK_URL.
     */
    public int from;
    /**
     * Images for ranks 1 to 3, indexed by ranking - 1 in bindHeader.
     */
    public int[] medalResIds= new int[]{
            R.drawable.iv_hobby_ranking_list_1,
            R.drawable.iv_hobby_ranking_list_2,
            R.drawable.iv_hobby_ranking_list_3
    };

    @Override
    public int getLayoutId() {
        return R.layout.activity_hobby_score_ranking;
    }

    @Override
    public String getTitleText() {
        return "兴趣组排行榜";
    }

    @Override
    public void initViews() {
        containerLayout = findViewById(R.id.containerLayout);
        recyclerView = findViewById(R.id.recycler_view);
        refreshLayout = findViewById(R.id.refresh);
        childLayout = findViewById(R.id.child_layout);
        medalNumberView = findViewById(R.id.iv_medal_number);
        rankingText= findViewById(R.id.tv_ranking);
        avatarView = findViewById(R.id.iv_avatar);
        nameText = findViewById(R.id.tv_name);
        gradeText = findViewById(R.id.tv_grade);
        medalView = findViewById(R.id.iv_medal);
        scoreText = findViewById(R.id.tv_score);
    }

    @Override
    public boolean shouldInitData() {
        // loadData calls getGroupId() on this bean, so the launching Intent has to supply
        // "hobbyBean".
        hobbyBean = getIntent().getParcelableExtra("hobbyBean");
        from = getIntent().getIntExtra("from", 0);
        return true;
    }

    @Override
    public void initData() {
        // The refresh layout drives this header view and watches the recycler for the pull
        // gesture.
        OffsetController offsetController = findViewById(R.id.refresh_header_view);
        refreshLayout.setViewHolder(offsetController);
        refreshLayout.setRecyclerView(recyclerView);

        // initListeners registers its load-more and click listeners on this adapter, so it has to
        // exist before those calls.
        adapter = new HobbyRankingAdapter();
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.VERTICAL, false));
    }

    @Override
    public void onDelayedInit() {
        // The loading widget fills the overlay until onSuccess hides it or onFailure swaps in
        // another placeholder.
        showLoading();
        loadData(true);
    }

    @Override
    public void initListeners() {
        // Load-more keeps the current cursor (loadData(false)), while pull-to-refresh resets it
        // (loadData(true)).
        adapter.setLoadMoreListener(this::loadMore);
        adapter.setOnItemClickListener(recyclerView, this::openChildDetail);
        refreshLayout.setOnRefreshListener(this::reload);
    }

    @Override
    public void onClick(View v) {
        // Only the question button is matched by id; every other view routed here closes the
        // screen.
        if (v.getId() == R.id.btn_question) {
            openRuleWeb();
        } else {
            finish();
        }
    }

    public final void openRuleWeb() {
        Intent intent = new Intent(activity, WebActivity.class);
        intent.putExtra("url", from == 0? RANK_URL:COURSE_RANK_URL );
        startActivity(intent);
    }

    private void reload() {
        loadData(true);
    }

    private void loadMore() {
        loadData(false);
    }

    /**
     * isFrist is also handed to DialogCallback, and the callback's isCancelable() decides whether
     * existing rows are cleared.
     */
    public final void loadData(boolean isFrist) {
        BaseRequest baseRequest = new GroupRankListRequest(isVisible());
        if (isFrist) {
            cursor = 0L;
        }
        // The childId header is left out entirely when no child is selected.
        if (UserManager.getInstance().getCurrentChild() != null) {
            baseRequest.addHeader("childId", UserManager.getInstance().getCurrentChild().getChildId());
        }
        baseRequest.addHeader("groupId", hobbyBean.getGroupId());
        baseRequest.addHeader("cursor", String.valueOf(cursor));
        disposables.add(HttpTool.requestWithCallback(baseRequest, new DialogCallback<ResponseDataBean<HobbyRankingChildBean>>(isFrist) {

            @Override
            public void onStart(int code) {
                // Rows can be cleared as soon as the request starts, so a refresh does not briefly
                // show stale data.
                if (isCancelable()) {
                    adapter.clearItems();
                }
                // The pull-to-refresh spinner is stopped when the request starts, not when it
                // finishes.
                refreshLayout.setRefreshing(false);
            }

            @Override
            public void onFailure(int code, String msg) {
                adapter.setNoMore(false);
                adapter.notifyDataSetChanged();
                // A placeholder is shown only when the list is empty; with rows already loaded, a
                // failed page leaves them on screen.
                if (adapter.getDataCount() == 0) {
                    // A 404 or any network type other than 0 shows the empty page with the server
                    // message, so a connected device that gets a 500 still sees the empty page;
                    // network type 0 shows the network-error page with a retry.
                    if (code == 404 || NetworkUtils.getNetworkType(activity) != 0) {
                        showEmptyContent(msg);
                    } else {
                        showNetworkErrorContent(this::retry);
                    }
                }
            }

            @Override
            public void onSuccess(ResponseDataBean<HobbyRankingChildBean> response) {
                // The cursor is stored before the list is changed, so the next loadMore continues
                // from the server's position.
                cursor = response.getCursor();
                // An entry of rank type 2 is the current child's own ranking, shown in the header
                if (!response.getList().isEmpty() && response.getList().get(0).getRankType() == 2) {
                    // The header entry is removed from the list so the child does not also appear
                    // as an ordinary row.
                    headerBean = response.getList().get(0);
                    response.getList().remove(0);
                    bindHeader();
                }
                // Clearing again on success makes a first page replace the old rows instead of
                // being appended to them.
                if (isCancelable()) {
                    adapter.clearItems();
                }
                // The response's hasMore flag is passed straight to the adapter's no-more setting.
                adapter.setNoMore(response.isHasMore());
                adapter.addAllItems(response.getList());
                adapter.notifyDataSetChanged();
                containerLayout.setVisibility(View.GONE);
            }

            // Retry from the network-error page starts over from cursor 0.
            private void retry(View view) {
                loadData(true);
            }
        }));
    }

    public final void bindHeader() {
        // When there is no child data, the header's visibility is left as it was.
        if (headerBean == null || headerBean.getChildResponse() == null) return;
        childLayout.setVisibility(View.VISIBLE);
        if (headerBean.getChildResponse().getAvatars() != null) {
            avatarView.setImageURI(headerBean.getChildResponse().getAvatars().getUrl());
        }
        if (headerBean.getChildResponse().getMedalCovers() != null) {
            medalView.setImageURI(headerBean.getChildResponse().getMedalCovers().getImageUrl());
            medalView.setVisibility(View.VISIBLE);
        } else {
            medalView.setVisibility(View.GONE);
        }
        nameText.setText(headerBean.getChildResponse().getName());
        gradeText.setVisibility(View.GONE);
        scoreText.setText(String.valueOf(headerBean.getScore()));
        // In-rank entries with rankings 1 to 3 show a medal image (ranking 2 uses medalResIds[1]),
        // a ranking of 7 shows the text "7", and entries not in the ranking show the not-ranked
        // text.
        if (headerBean.getInRank() == 1) {
            if (headerBean.getRanking() < 4) {
                medalNumberView.setImageResource(medalResIds[headerBean.getRanking() -1]);
                medalNumberView.setVisibility(View.VISIBLE);
                rankingText.setVisibility(View.GONE);
            } else {
                medalNumberView.setVisibility(View.GONE);
                rankingText.setVisibility(View.VISIBLE);
                rankingText.setText(String.valueOf(headerBean.getRanking()));
            }
        } else {
            rankingText.setText("未上榜");
            rankingText.setVisibility(View.VISIBLE);
            medalNumberView.setVisibility(View.GONE);
        }
    }

    /**
     * The three show* methods follow the same steps: build a widget, center it, make it the
     * overlay's only child and make the overlay visible.
     */
    public final void showLoading() {
        LoadingWidget loadingWidget = new LoadingWidget(activity);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT
        );
        layoutParams.gravity = Gravity.CENTER;

        // Removing the old views first keeps exactly one placeholder in the overlay.
        containerLayout.removeAllViews();
        containerLayout.addView(loadingWidget, layoutParams);
        if (containerLayout.getVisibility() != View.VISIBLE) {
            containerLayout.setVisibility(View.VISIBLE);
        }
    }

    public final void showEmptyContent(String msg) {
        EmptyContentWidget emptyContentWidget = new EmptyContentWidget(activity);
        // The helper lays out the widget with the message and returns the params; the gravity is
        // then set to center.
        FrameLayout.LayoutParams layoutParams = EmptyContentLayouts.layoutEmptyContent(
                emptyContentWidget, msg, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT
        );
        layoutParams.gravity = Gravity.CENTER;

        // 显示空白页
        containerLayout.removeAllViews();
        containerLayout.addView(emptyContentWidget, layoutParams);
        if (containerLayout.getVisibility() != View.VISIBLE) {
            containerLayout.setVisibility(View.VISIBLE);
        }
    }

    public final void showNetworkErrorContent(View.OnClickListener onClickListener) {
        NetworkDisableWidget networkDisableWidget = new NetworkDisableWidget(activity);
        // The retry listener is attached through the layout helper, which also returns the params
        // used to add the widget.
        FrameLayout.LayoutParams layoutParams = NetworkDisableLayouts.layoutNetworkDisable(
                networkDisableWidget, onClickListener,
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT
        );
        layoutParams.gravity = Gravity.CENTER;

        // 显示网络页面
        containerLayout.removeAllViews();
        containerLayout.addView(networkDisableWidget, layoutParams);
        if (containerLayout.getVisibility() != View.VISIBLE) {
            containerLayout.setVisibility(View.VISIBLE);
        }
    }

    private void openChildDetail(int viewType, View v, int position) {
        Intent intent = new Intent(activity, ChildDynamicActivity.class);
        // The tapped row's child object is passed on as the "bean" extra.
        intent.putExtra("bean", adapter.getItem(position).getChildResponse());
        startActivity(intent);
    }

}
