/*
 * A profile page for one child. The child comes as a parcelled "bean" extra or is fetched by a
 * "childID" extra. It shows a collapsing header, a horizontal row of hobby tags and a paged list
 * of moments, plus share, join-family and head-image popup actions. loadChildDetail fills
 * childDetail and then runs initData, initListeners and onDelayedInit in that order. Those create
 * the adapters and start loadHobbies and loadNews. The list pages forward through the shared
 * cursor field. showLoading, showEmptyView and showNetworkError take turns in one overlay. The
 * pull layout's offset drives the title fade, and an event-bus subscriber swaps in an updated
 * child record.
 */
package com.ixrorel.promise.activities;

import android.app.ActivityOptions;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixrorel.basic.recycler.LinearLayoutManager;
import com.ixrorel.promise.R;
import com.ixrorel.promise.activities.family.FamilyRequestActivity;
import com.ixrorel.promise.activities.hobby.HobbyDetailActivity;
import com.ixrorel.promise.beans.CommentBean;
import com.ixrorel.promise.beans.ShareDefaultBean;
import com.ixrorel.promise.beans.group.GroupNewsBean;
import com.ixrorel.promise.beans.hobby.HobbyBean;
import com.ixrorel.promise.library.BaseActivity;
import com.ixrorel.promise.library.bean.ChildDetailBean;
import com.ixrorel.promise.library.media.SinglePlayer;
import com.ixrorel.promise.library.widgets.TopNavigationWidgets;
import com.ixrorel.promise.ui.group.details.GroupNewsDetailsActivity;
import com.ixrorel.promise.view.AutoClearAnimationFrameLayout;
import com.ixrorel.promise.widgets.ChildDynamicHeaderWidget;
import com.ixrorel.promise.widgets.EmptyContentWidget;
import com.ixrorel.promise.widgets.LoadingWidget;
import com.ixrorel.promise.widgets.NetworkDisableWidget;
import com.ixrorel.promise.widgets.task.IndexTaskHeaderImageWidget;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.PullLayout;

import app.binding.EmptyContentLayouts;
import app.binding.NetworkDisableLayouts;
import app.datepicker.PopupDialog;
import app.dimen.DensityUtils;
import app.dimen.NetworkUtils;
import app.event.ChildHolder;
import app.group.request.GroupListByChildRequest;
import app.hobby.adapter.HobbyRecommendAdapter;
import app.http2.DialogCallback;
import app.http2.HttpTool;
import app.http2.ResponseCallback;
import app.params.BaseRequest;
import app.params.ResponseConsumer;
import app.recycler.EdgeSpacingDecoration;
import app.recycler.StartSpacingDecoration;
import app.request.ChildGetRequest;
import app.request.ChildMomentListRequest;
import app.request.ShareChildRequest;
import app.response.ResponseDataBean;
import app.share.ShareReportDialog;

import androidx.core.app.ActivityOptionsCompat;


import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;

import androidx.annotation.Nullable;

import org.greenrobot.eventbus.Subscribe;

import toast.ToastUtil;

import app.adapter.GroupNewsAdapter;

import user.UserManager;

import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.ThreadMode;

/**
 * 孩子详情页
 * */
public class ChildDynamicActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Request codes passed to startActivityForResult by the comment and news-detail click handlers
     * in initListeners.
     */
    public static final int REQUEST_COMMENT = 1;
    public static final int REQUEST_NEWS_DETAIL = 2;

    /**
     * 下拉布局
     */
    public PullLayout pullLayout;
    /**
     *
     * 刷新头部图像
     */
    public IndexTaskHeaderImageWidget headerImageWidget;
    /**
     * 刷新头部布局
     */
    public ChildDynamicHeaderWidget headerWidget;
    /**
     * 头部标题
     */
    public TopNavigationWidgets titleNavigation;
    /**
     * 标签
     */
    public RecyclerView interestRecycler;
    /**
     * 新闻列表
     */
    public RecyclerView newsRecycler;
    /**
     * 浮层布局
     */
    public AutoClearAnimationFrameLayout overlayLayout;
    /**
     * 编辑头像
     */
    public TextView changeHeadImageText;
    /**
     * 分享按钮
     */
    public TextView shareButton;
    /**
     * 头饰弹窗
     * */
    public PopupDialog popupWindow;

    // 孩子信息
    public ChildDetailBean childDetail;
    // 兴趣标签适配器
    public HobbyRecommendAdapter hobbyAdapter;
    // 新闻列表适配器
    public GroupNewsAdapter newsAdapter;
    // 新闻列表游标
    public long cursor;

    // 头部布局的高度
    public float headerHeight;


    /**
     * Fetches the full child record. On success, initData must run before initListeners because
     * the listeners use newsAdapter, which initData creates. onDelayedInit then starts the first
     * hobby and news loads; a page already set up from the parcelled child only refreshes its
     * header. On failure the server message is only toasted and no view is set up.
     */
    public void loadChildDetail(String childId) {
        BaseRequest baseRequest = new ChildGetRequest(true);
        // The child id travels as a request header, not as a query or body field, in this request
        // and the others on this page.
        baseRequest.addHeader("childId",childId);
        disposables.add(
                HttpTool.requestWithCallback(baseRequest, new ResponseCallback<ChildDetailBean>() {
                    @Override
                    public void onStart(int tag) {

                    }

                    @Override
                    public void onProgress(int progress) {

                    }

                    @Override
                    public void onSuccess(ChildDetailBean childBean) {
                        // The record is stored before the branch so the header, later paging
                        // requests and the popup actions all use the server copy rather than the
                        // parcelled one.
                        childDetail = childBean;
                        // A page opened with the parcelled child is set up already; the fresh
                        // record only updates its header.
                        if (newsAdapter != null) {
                            headerWidget.setChildBean(childBean);
                            return;
                        }
                        initData();
                        initListeners();
                        onDelayedInit();
                    }

                    @Override
                    public void onFailure(int errorCode, String log) {
                        ToastUtil.show(activity, log);
                    }
                })
        );
    }


    /**
     * 点击标签列表时的回调监听
     * */
    private void onHobbyClick(int position, View itemHolder, int holderType) {
        Intent intent = new Intent(activity, HobbyDetailActivity.class);
        // The bean is read from the adapter with the listener's third argument and passed whole
        // under "interest", with "owner" false so the detail page opens as a visitor view.
        HobbyBean intertest = hobbyAdapter.getItem(holderType);
        intent.putExtra("interest",intertest);
        intent.putExtra("owner",false);
        startActivity(intent);
    }

    /**
     * 设置头部的透明度
     * */
    private void updateTitleAlpha(AppBarLayout appBarLayout, int verticalOffset) {
        // verticalOffset is zero or negative as the header collapses, and positive values are
        // clamped to 0. With headerHeight of 510 px, an offset of -255 gives (int)(0.5 * 255) =
        // 127, and -600 gives 300, which is capped at 255.
        int alpha = Math.min((int)(-Math.min(verticalOffset,0) / headerHeight * 255),255);
        titleNavigation.setBackgroundColor(Color.argb(alpha , 255, 255, 255));
        titleNavigation.getTitleView().setTextColor(Color.argb(alpha, 0, 0, 0));
        // At 510 px the buttons hide from an offset of -52 (alpha 26) onward; at -51 the alpha is
        // exactly 25 and they stay shown.
        if (alpha > 25) {
            shareButton.setVisibility(View.GONE);
            changeHeadImageText.setVisibility(View.GONE);
        } else {
            // The visibility checks avoid setting the same state again on every scroll callback.
            if (shareButton.getVisibility() != View.VISIBLE) {
                shareButton.setVisibility(View.VISIBLE);
            }
            if (changeHeadImageText.getVisibility() != View.VISIBLE) {
                // The head-image button only comes back for a child that is in the signed-in
                // user's children list, matching the rule in shouldInitData.
                if (UserManager.getInstance().getChildren().contains(childDetail)) {
                    changeHeadImageText.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    private void refreshData() {
        // Without a child record the pull spinner is stopped here, because loadNews then returns
        // early with the empty view and never reaches the callback that stops it.
        if (childDetail == null) {
            pullLayout.setRefresh(false);
        }
        loadNews(true);
    }

    /**
     * 加载兴趣标签列表
     * */
    public final void loadHobbies() {
        // A fresh adapter and layout manager are installed on each call, so any earlier tags are
        // dropped before the request runs.
        hobbyAdapter = new HobbyRecommendAdapter(true,true);
        hobbyAdapter.setOnItemClickListener(interestRecycler,(itemId, itemHolder, holdType) -> onHobbyClick(itemId,itemHolder,holdType));
        interestRecycler.setAdapter(hobbyAdapter);
        interestRecycler.setNestedScrollingEnabled(false);
        // The tag row scrolls only sideways, and with nested scrolling off it does not pull the
        // collapsing header along.
        interestRecycler.setLayoutManager(new LinearLayoutManager(activity,RecyclerView.HORIZONTAL,false){
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        });
        // The childId header is added only when the record is known; otherwise the request goes
        // out without it.
        BaseRequest baseRequest = new GroupListByChildRequest(isVisible());
        if (childDetail != null) {
            baseRequest.addHeader("childId",childDetail.getChildId());
        }
        disposables.add(
                HttpTool.requestWithCallback(
                        baseRequest
                        , new ResponseCallback<ResponseDataBean<HobbyBean>>() {
                            @Override
                            public void onStart(int tag) {

                            }

                            @Override
                            public void onProgress(int progress) {

                            }

                            @Override
                            public void onSuccess(ResponseDataBean<HobbyBean> response) {
                                // An empty result or a failure both hide the whole interest block
                                // in the header instead of showing an empty row.
                                if (response.getList().size() == 0) {
                                    headerWidget.setInterestVisible(false);
                                } else {

                                    // The person tag shows only when the child has exactly one
                                    // hobby; two or more hide it.
                                    if (response.getList().size() > 1) {
                                        hobbyAdapter.setShowPersonTag(false);
                                    } else {
                                        hobbyAdapter.setShowPersonTag(true);
                                    }
                                    hobbyAdapter.clearItems();
                                    hobbyAdapter.addAllItems(response.getList());
                                    hobbyAdapter.notifyDataSetChanged();
                                    interestRecycler.setAlpha(0.3f);
                                    headerWidget.setInterestVisible(true);
                                }


                            }

                            @Override
                            public void onFailure(int errorCode, String log) {
                                headerWidget.setInterestVisible(false);
                            }
                        }
                )
        );
    }

    /*
     * 分享孩子
     * */
    public final void shareChild(){
        // Sharing is ignored until the child record is known, because the request needs its id.
        if (childDetail == null) return;
        BaseRequest baseRequest = new ShareChildRequest(true);
        baseRequest.addHeader("childId",childDetail.getChildId());
        disposables.add(HttpTool.requestWithCallback(
                baseRequest
                , new ResponseCallback<ShareDefaultBean>() {
                    @Override
                    public void onStart(int tag) {

                    }

                    @Override
                    public void onProgress(int progress) {

                    }

                    @Override
                    public void onSuccess(ShareDefaultBean response) {
                        // A null body on success is ignored silently; only a real payload opens
                        // the bottom share dialog.
                        if (response != null)
                            new ShareReportDialog(
                                    activity, R.style.DialogBottom, response, "9")
                                    .show();
                    }

                    @Override
                    public void onFailure(int errorCode, String log) {
                        ToastUtil.show(activity,log);
                    }
                }
        ));
    }

    /**
     * 载入想法
     */
    public final void loadNews(boolean refresh) {
        // With no child record there is nothing to page, so the list is emptied and the overlay
        // shows the network message.
        if (childDetail == null) {
            showEmptyView("网络异常,请检查网络");
            newsAdapter.clearItems();
            newsAdapter.notifyDataSetChanged();
            return;
        }
        // A refresh restarts paging from cursor 0; a load-more call keeps the cursor returned by
        // the previous page.
        if (refresh) {
            cursor = 0;
        }
        // The spinner overlay shows only while the list is empty, so load-more requests leave the
        // visible items alone.
        if (newsAdapter.getDataCount() == 0) {
            showLoading();
        }
        BaseRequest<ResponseDataBean<GroupNewsBean>> baseRequest = new ChildMomentListRequest(true);
        baseRequest.addHeader("cursor", String.valueOf(cursor));
        baseRequest.addHeader("childId", childDetail.getChildId());
        // The response is held for 200 ms and then handed to the main thread, because the
        // callbacks below change views and adapter data.
        disposables.add(
                HttpTool.requestDefault(baseRequest)
                        .delay(
                                200,
                                TimeUnit.MILLISECONDS
                        )
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(
                                new ResponseConsumer<>(
                                        new DialogCallback<ResponseDataBean<GroupNewsBean>>(refresh) {
                                            @Override
                                            public void onStart(int tag) {
                                                // When isCancelable() is true, the old items are
                                                // cleared just before the new page is appended in
                                                // onSuccess; otherwise the page adds to the list.
                                                if (isCancelable()) {
                                                    newsAdapter.clearItems();
                                                    newsAdapter.notifyDataSetChanged();
                                                }
                                                // Any response, success or failure, stops the pull
                                                // spinner and removes the loading overlay before the
                                                // outcome is handled.
                                                pullLayout.setRefresh(false);
                                                overlayLayout.setVisibility(View.GONE);
                                            }

                                            @Override
                                            public void onFailure(int errorCode, String log) {
                                                // A 404, or any network type other than 0, gives the
                                                // empty view with the server message, and only when
                                                // no items are shown. A network type of 0 with
                                                // another error gives the retry screen.
                                                if (errorCode == 404 ||  NetworkUtils.getNetworkType(activity) != 0) {
                                                    if (newsAdapter.getDataCount() == 0) {
                                                        showEmptyView(log);
                                                    }
                                                } else {
                                                    // Retry always reloads from the first page, not from
                                                    // the cursor where paging stopped.
                                                    ChildDynamicActivity.this.showNetworkError(v -> retry());
                                                }
                                                newsAdapter.notifyDataSetChanged();
                                            }

                                            /**
                                             * 网络重试时所执行的方法
                                             * */
                                            private void retry() {
                                                loadNews(true);
                                            }

                                            @Override
                                            public void onSuccess(ResponseDataBean<GroupNewsBean> responseDataBean) {
                                                // The page is appended, the adapter's end-of-list
                                                // flag is set from the response, and the response
                                                // cursor is saved for the next loadNews(false).
                                                newsAdapter.addAllItems(responseDataBean.getList());
                                                newsAdapter.setNoMore(responseDataBean.isHasMore());
                                                newsAdapter.notifyDataSetChanged();
                                                cursor = responseDataBean.getCursor();
                                            }
                                        }
                                ),
                                Throwable::printStackTrace
                        )
        );
    }

    /**
     * 头像装扮、头像编辑
     */
    public final void bindPopupActions(View contentView) {
        contentView.findViewById(R.id.change_head_dress_action).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each action dismisses the popup first; the dismiss listener set in onClick then
                // clears the popupWindow field.
                popupWindow.dismiss();
                // 更换装饰
                Intent intent = new Intent(activity, ChangeChildHeadDressActivity.class);
                // The current childDetail is passed under "childBean", so the editor receives
                // whatever record the page holds at tap time.
                intent.putExtra("childBean", childDetail);
                startActivity(intent);
            }
        });
        contentView.findViewById(R.id.change_head_icon_action).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                //更改头像
                Intent intent = new Intent(activity, ChangeHeadImageActivity.class);
                intent.putExtra("childBean", childDetail);
                startActivity(intent);
            }
        });
        contentView.findViewById(R.id.cancel_action).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
    }

    /**
     * 显示空布局
     */
    public final void showEmptyView(String message) {
        EmptyContentWidget emptyContentWidget = new EmptyContentWidget(activity);
        FrameLayout.LayoutParams layoutParams = EmptyContentLayouts.layoutEmptyContent(emptyContentWidget, message, -2, -2);
        layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
        // The overlay holds one state widget at a time; loading, empty and network-error views
        // each remove the previous one before adding theirs.
        overlayLayout.removeAllViews();
        overlayLayout.addView(emptyContentWidget, layoutParams);
        if (overlayLayout.getVisibility() != View.VISIBLE) {
            overlayLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 没有网络时，显示只有重新加载的界面
     */
    public final void showNetworkError(View.OnClickListener clickListener) {
        // The retry callback is bound through NetworkDisableLayouts, and loadNews passes one that
        // reloads the first page.
        NetworkDisableWidget widget = new NetworkDisableWidget(activity);
        FrameLayout.LayoutParams layoutParams = NetworkDisableLayouts.layoutNetworkDisable(widget, clickListener, -2, -2);
        layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
        overlayLayout.removeAllViews();
        overlayLayout.addView(widget, layoutParams);
        if (overlayLayout.getVisibility() != View.VISIBLE) {
            overlayLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_child_dynamic;
    }

    @Override
    public void initViews() {
        pullLayout = findViewById(R.id.pull_layout);
        headerImageWidget = findViewById(R.id.refresh_header_view);
        headerWidget = findViewById(R.id.head_widget);
        titleNavigation = findViewById(R.id.layout_title);
        interestRecycler = findViewById(R.id.recycler_view_interest);
        newsRecycler = findViewById(R.id.recycler_view);
        overlayLayout = findViewById(R.id.layout_overlay);
        changeHeadImageText = findViewById(R.id.tv_change_head_image);
        shareButton = findViewById(R.id.btn_share);
    }

    /**
     * 设置loading布局
     */
    public final void showLoading() {
        LoadingWidget widget = new LoadingWidget(activity);
        // -2 is ViewGroup.LayoutParams.WRAP_CONTENT, so the spinner keeps its own size and is
        // centred horizontally.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(-2, -2);
        layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
        overlayLayout.removeAllViews();
        overlayLayout.addView(widget, layoutParams);
        if (overlayLayout.getVisibility() != View.VISIBLE) {
            overlayLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean shouldInitData() {
        // 获取孩子的信息，并计算头部高度
        try {
            // A bad parcel is caught and makes the method return false without requesting
            // anything.
            childDetail = getIntent().getParcelableExtra("bean");
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        if (childDetail != null) {
            // The head-image button is shown only for the signed-in user's own children, decided
            // from the parcelled record before the fresh one arrives.
            if (UserManager.getInstance().getChildren().contains(childDetail)) {
                changeHeadImageText.setVisibility(View.VISIBLE);
            }else{
                changeHeadImageText.setVisibility(View.GONE);
            }
            // Even with a parcelled child, the full record is requested again; its success
            // callback then only updates the header if the page is already set up.
            loadChildDetail(childDetail.getChildId());
        }else if  (!TextUtils.isEmpty(getIntent().getStringExtra("childID"))){
            //若只有ID传递，则获取ID后在去请求详情
            loadChildDetail(getIntent().getStringExtra("childID"));
        }

        // 170 dp in pixels is the collapse distance that updateTitleAlpha divides by to scale the
        // title's opacity.
        headerHeight  = DensityUtils.dpToPx(activity,170.0f);
        // Only a parcelled child counts as data ready now; the id-only path waits for
        // loadChildDetail to set the page up.
        return childDetail != null;
    }

    @Override
    public void initData() {
        // One player is created per page, tied to the activity lifecycle, and shared with the news
        // adapter for the items' media.
        SinglePlayer singlePlayer = new SinglePlayer(activity);
        getLifecycle().addObserver(singlePlayer);
        headerWidget.setPullLayout(pullLayout);
        headerWidget.setChildBean(childDetail);
        headerImageWidget.setHeadImage(childDetail.getPendantCovers());
        // The title text starts fully transparent and fades in through updateTitleAlpha as the
        // header collapses.
        titleNavigation.getTitleView().setTextColor(Color.argb(0, 0, 0, 0));
        titleNavigation.setTitle(childDetail.getName());
        pullLayout.addOnOffsetChangedListener(headerImageWidget);
        // newsAdapter becoming non-null marks the page as set up; loadChildDetail checks it to
        // avoid building the lists twice.
        newsAdapter = new GroupNewsAdapter(singlePlayer, null, false);
        newsRecycler.setLayoutManager(new LinearLayoutManager(activity,RecyclerView.VERTICAL,false));

        newsRecycler.addItemDecoration(
                new StartSpacingDecoration(RecyclerView.VERTICAL, DensityUtils.dpToPxInt(activity,10))
        );
        newsRecycler.addItemDecoration(
                new EdgeSpacingDecoration(RecyclerView.VERTICAL,DensityUtils.dpToPxInt(activity,6),DensityUtils.dpToPxInt(activity,30))
        );
        newsRecycler.setAdapter(newsAdapter);
        interestRecycler.addItemDecoration(
                new EdgeSpacingDecoration(RecyclerView.HORIZONTAL,DensityUtils.dpToPxInt(activity,6),DensityUtils.dpToPxInt(activity,6))
        );
    }

    @Override
    public void onDelayedInit() {
        loadHobbies();
        loadNews(true);
        showLoading();
    }

    @Override
    public void initListeners() {

        // Reaching the list end calls loadNews(false), which continues from the saved cursor.
        newsAdapter.setLoadMoreListener(() -> loadNews(false));
        newsAdapter.setOnNewsActionListener(newsRecycler, new GroupNewsAdapter.OnNewsActionListener() {
            @Override
            public void onMediaClick(int position, View view, int index, int type) {
            }

            @Override
            public void onCommentClick(int position, @Nullable CommentBean comment) {
                // The comment screen receives the moment id, its child id, the list position and
                // the optional reply target, and opens with fade animations for a REQUEST_COMMENT
                // result.
                GroupNewsBean newsBean = newsAdapter.getItem(position);
                Intent intent = new Intent(activity, CommentSubmitActivity.class);
                intent.putExtra("businessId", "60005");
                intent.putExtra("contact_id", newsBean.getMomentId());
                intent.putExtra("contact_uid", newsBean.getChildId());
                intent.putExtra("position", position);
                intent.putExtra("reply", comment);
                Bundle bundle = ActivityOptions.makeCustomAnimation(activity, R.anim.anim_alpha_in, R.anim.anim_alpha_out).toBundle();
                startActivityForResult(intent, REQUEST_COMMENT, bundle);
            }

            @Override
            public void onVideoClick(int position, View itemView, int index) {
                Intent intent = new Intent(activity, MediaDetailsActivity.class);
                intent.putExtra("videos", newsAdapter.getItem(position).getVideos());
                intent.putExtra("position", index);
                // The transition name passed here matches the extra key, "videos" or "images", so
                // the tapped view animates into the media viewer at the chosen index.
                ActivityOptionsCompat transitionOptions = ActivityOptionsCompat.makeSceneTransitionAnimation(activity, itemView, "videos");
                startActivity(intent, transitionOptions.toBundle());
            }

            @Override
            public void onImageClick(int position, View itemView, int index) {
                Intent intent = new Intent(activity, MediaDetailsActivity.class);
                intent.putExtra("images", newsAdapter.getItem(position).getImgs());
                intent.putExtra("position", index);
                ActivityOptionsCompat transitionOptions = ActivityOptionsCompat.makeSceneTransitionAnimation(activity, itemView, "images");
                startActivity(intent, transitionOptions.toBundle());
            }

            @Override
            public void onTeacherReviewClick(int position, int viewType) {

            }

            @Override
            public void onNewsClick(int position) {
                Intent intent = new Intent(activity, GroupNewsDetailsActivity.class);
                intent.putExtra("position", position);
                intent.putExtra("news", newsAdapter.getItem(position));
                // The position and the news bean go to the detail page, which is started for a
                // REQUEST_NEWS_DETAIL result.
                startActivityForResult(intent, REQUEST_NEWS_DETAIL);
            }
        });

        // This listener sits next to headerImageWidget, which initData registered, so the title
        // fade and the header image follow the same offset.
        pullLayout.addOnOffsetChangedListener((appBarLayout, verticalOffset) ->updateTitleAlpha(appBarLayout,verticalOffset));
        pullLayout.setOnRefreshCallback(() -> refreshData());
    }

    /**
     * 所有的按钮点击事件
     */
    @Override
    public void onClick(View view) {
        // Join-family and head-image actions need the child record and do nothing until it has
        // loaded.
        if (view.getId() == R.id.btn_join_family) {
            //加入家庭，将孩子信息放进Intent中并跳转
            if (childDetail == null) return;
            Intent intent = new Intent(activity, FamilyRequestActivity.class);
            intent.putExtra("bean", childDetail);
            startActivity(intent);
        } else if (view.getId() == R.id.btn_share) {
            // 分享
            shareChild();
        } else if (view.getId() == R.id.tv_change_head_image) {
            if (childDetail == null) return;
            // The popup is full width (-1, MATCH_PARENT) and wraps its height, dims the page to
            // 0.7 and slides up from the bottom.
            View contentView = LayoutInflater.from(activity).inflate(R.layout.pop_personal_dress, null);
            bindPopupActions(contentView);
            popupWindow = new PopupDialog.Builder(activity)
                    .setSize(-1, -2)
                    .setDimAmount(0.7f)
                    .setAnimationStyle(R.style.DialogBottom)
                    .setFocusable(true)
                    .setContentView(contentView)
                    .setOutsideTouchable(true)
                    .setOnDismissListener(new PopupWindow.OnDismissListener() {
                        @Override
                        public void onDismiss() {
                            // Clearing the field on dismiss keeps onStop from dismissing a popup
                            // that is already closed.
                            popupWindow = null;
                        }
                    })
                    .build();
            popupWindow.showAtLocation(contentView, Gravity.BOTTOM, 0, 0);
        } else {
            // Any other clicked view closes the page, so back-style buttons need no case of their
            // own.
            finish();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // The popup is dismissed when the page stops, so it does not stay shown while the page is
        // hidden.
        if (popupWindow != null)
            popupWindow.dismiss();
    }

    /**
     * 更改孩子头像
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSwitchChildHeadImage(ChildHolder childHolder) {
        // Only events of type 1 are handled; the new record replaces childDetail and refreshes the
        // header image and header widget, while the title is left as it was.
        if (childHolder.getType() == 1) {
            this.childDetail = childHolder.getChild();
            this.headerImageWidget.setHeadImage(childHolder.getChild().getPendantCovers());
            this.headerWidget.setChildBean(childHolder.getChild());
        }
    }

    /**
     * 页面名称
     */
    @Override
    public String getPageName() {
        return "孩子详情页";
    }

    @Override
    public void onActivityReenter(int resultCode, Intent data) {
        // Re-entry from a shared-element transition is left to the default handling.
        super.onActivityReenter(resultCode, data);
    }
}
