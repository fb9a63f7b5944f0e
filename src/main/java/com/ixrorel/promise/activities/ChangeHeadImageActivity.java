/*
 * Lets the user choose a pendant (head-image decoration) for the child record passed in the
 * launching Intent. It loads the pendant list page by page into a two-column grid below a header
 * preview. Tapping a view-type-0 item first asks the server how to proceed, and the integer reply
 * leads to a confirmed purchase, a direct purchase or applying the pendant. Each successful change
 * updates childBean, stores it in UserManager, posts a ChildHolder event and closes the page. The
 * shared cursor drives paging, and stateContainer lays a loading, empty or network-error widget
 * over the list; each new load hides it again.
 */
package com.ixrorel.promise.activities;

import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import app.adapter.HeadImageAdapter;
import app.binding.EmptyContentLayouts;
import app.binding.NetworkDisableLayouts;
import app.bean.PendantInfo;
import app.dialog.StyledAlertDialog;
import app.dialog.StyledText;
import app.dimen.DensityUtils;
import app.event.ChildHolder;
import app.http2.DialogCallback;
import app.http2.HttpTool;
import app.http2.ResponseCallback;
import app.params.BaseRequest;
import app.recycler.GridOffsetDecoration;
import app.recycler.GridSpacingDecoration;
import app.recycler.OnItemClickListener;
import app.request.CancelPendantUsedRequest;
import app.request.ClickNewPendantRequest;
import app.request.NewPendantRequest;
import app.request.PickNewPendantRequest;
import app.response.ResponseDataBean;
import toast.ToastUtil;
import user.UserManager;

import com.ixrorel.basic.recycler.GridLayoutManager;
import com.ixrorel.basic.refresh.RefreshLayout;
import com.ixrorel.promise.R;
import com.ixrorel.promise.activities.protocol.ProtocolCurrencyActivity;
import com.ixrorel.promise.library.BaseActivity;
import com.ixrorel.promise.library.bean.ChildDetailBean;
import com.ixrorel.promise.library.bean.IntegralDetailBean;
import com.ixrorel.promise.widgets.ChangeImageHeadWidget;
import com.ixrorel.promise.widgets.EmptyContentWidget;
import com.ixrorel.promise.widgets.LoadingWidget;
import com.ixrorel.promise.widgets.NetworkDisableWidget;

import java.util.Locale;

public class ChangeHeadImageActivity extends BaseActivity {

    public RefreshLayout refreshLayout;
    public RecyclerView recyclerView;
    public HeadImageAdapter adapter;
    public ChangeImageHeadWidget headerView;
    /**
     * Read from the "childBean" extra in shouldInitData, and later changed in place and
     * re-broadcast after a purchase or apply.
     */
    public ChildDetailBean childBean;
    public FrameLayout stateContainer;
    /**
     * Paging position sent as the "cursor" header; 0 requests the first page, and each successful
     * page replaces it with the server's next value.
     */
    public long cursor = 0;

    @Override
    public int getLayoutId() {
        return R.layout.activity_change_head_image;
    }

    @Override
    public boolean shouldInitData() {
        // False is the only sign that the required extra is missing; the later methods use
        // childBean without a null check.
        childBean = getIntent().getParcelableExtra("childBean");
        return childBean != null;
    }

    @Override
    public void initViews() {
        refreshLayout = findViewById(R.id.index_refresh_layout);
        recyclerView = findViewById(R.id.recycler_view);
        headerView = findViewById(R.id.refresh_header_view);

        stateContainer = findViewById(R.id.state_container);
    }

    @Override
    public void initData() {
        // Shows the child's current covers first, so the preview is correct before any tap.
        headerView.setHeadImage(childBean.getPendantCovers());

        adapter = new HeadImageAdapter(activity);
        refreshLayout.setViewHolder(headerView);
        refreshLayout.setRecyclerView(recyclerView);
        refreshLayout.getScrollHelper().attachAdapter(adapter);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new GridLayoutManager(activity, 2));

        // Offsets are converted from dp so spacing scales with screen density; for example, 14dp
        // at density 2.0 gives 28px.
        GridOffsetDecoration gridOffsetDecoration=new GridOffsetDecoration(1,2, DensityUtils.dpToPxInt(activity,14));
        recyclerView.addItemDecoration(gridOffsetDecoration);
        recyclerView.addItemDecoration(new GridSpacingDecoration(1, 2,
                DensityUtils.dpToPxInt(activity,240), DensityUtils.dpToPxInt(activity, 10)));
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
    }

    @Override
    public void onDelayedInit() {
        // The loading widget stays up until the request's onStart hides stateContainer.
        showLoading();
        loadPendants(true);
    }

    @Override
    public void initListeners() {
        // Tapping the header leaves without any change, through the overridden finish and its exit
        // animation.
        headerView.setOnClickListener(view -> {
            finish();
        });
        // Pull-to-refresh always restarts from cursor 0.
        refreshLayout.setOnRefreshListener(() -> loadPendants(true));

        adapter.setOnItemClickListener(recyclerView, new OnItemClickListener() {
            @Override
            public void onItemClick(int viewType, View view, int position) {
                PendantInfo pendantInfo = adapter.getItem(position);
                // Positions for which the adapter returns no PendantInfo are ignored.
                if (pendantInfo == null) {
                    return;
                }
                // Only view type 0 goes to the server; any other view type only previews the
                // covers in the header and sends no request.
                if (viewType == 0) {
                    BaseRequest baseRequest = new ClickNewPendantRequest(true);
                    baseRequest.addHeader("childId", childBean.getChildId());
                    baseRequest.addHeader("pendantId", String.valueOf(pendantInfo.getPendantId()));
                    disposables2.add(HttpTool.requestWithCallback(baseRequest, new ResponseCallback<Integer>() {
                        @Override
                        public void onStart(int reqCode) {

                        }

                        @Override
                        public void onProgress(int progress) {

                        }

                        @Override
                        public void onFailure(int code, String msg) {
                            // Failure code 100180002 opens a dialog whose OK button starts
                            // ProtocolCurrencyActivity; any other failure shows the server message
                            // as a toast.
                            if (code == 100180002) {
                                StyledAlertDialog.AlertBuilder builder = new StyledAlertDialog.AlertBuilder(activity);
                                builder.titleText = new StyledText("约定币不足");
                                builder.msgText = new StyledText("你的约定币不够哦～\n完成指定行为可获得大量约定币！");
                                builder.cancelText = new StyledText("先不换了", true);
                                builder.okText = new StyledText("获取约定币", true);
                                builder.okListener = (dialogInterface, i) -> {
                                    dialogInterface.dismiss();
                                    Intent intent = new Intent(activity, ProtocolCurrencyActivity.class);
                                    // This passes UserManager's current child rather than this
                                    // page's childBean.
                                    intent.putExtra("childBean", UserManager.getInstance().getCurrentChild());
                                    activity.startActivity(intent);
                                };
                                builder.show();
                            } else {
                                ToastUtil.show(activity, msg);
                            }
                        }

                        @Override
                        public void onSuccess(Integer integer) {
                            // A null reply, or any value other than 1, 2 or 3, does nothing.
                            if (integer == null) {
                                return;
                            }
                            // A reply of 1 asks for confirmation showing the price, 2 buys at
                            // once, and 3 applies the pendant without a purchase.
                            if (integer == 1) {
                                // 确认后兑换
                                StyledAlertDialog.AlertBuilder builder = new StyledAlertDialog.AlertBuilder(activity);
                                // Locale.CHINA fixes how %d is formatted; for a price of 500 the
                                // message reads "兑换此物品将扣除500约定币".
                                builder.msgText = new StyledText(String.format(Locale.CHINA, "兑换此物品将扣除%d约定币", pendantInfo.getPrice()));
                                builder.titleText = new StyledText("是否兑换此物品");
                                builder.cancelText = new StyledText("取消", true);
                                builder.okText = new StyledText("兑换", true);
                                builder.okListener = (dialogInterface, i) -> {
                                    // The request is asynchronous, so the dialog closes right away
                                    // and the result arrives later in exchangePendant's callback.
                                    exchangePendant(pendantInfo);
                                    dialogInterface.dismiss();
                                };
                                builder.show();
                            } else if (integer == 2) {
                                exchangePendant(pendantInfo);
                            } else if (integer == 3) {
                                applyPendant(pendantInfo);
                            }
                        }
                    }));
                } else {
                    // A preview only: nothing is sent, and childBean keeps its old covers.
                    headerView.setHeadImage(pendantInfo.getCovers());
                }


            }
        });
        // Load-more continues from the cursor stored by the last successful page.
        adapter.setLoadMoreListener(() -> {
            loadPendants(false);
        });
    }

    /**
     * 加载挂饰列表
     */
    public final void loadPendants(boolean isRefresh) {
        // A refresh must reset the cursor before it is written into the header below; otherwise it
        // would fetch the page after the last one loaded.
        if (isRefresh) {
            cursor = 0;
        }
        BaseRequest baseRequest = new NewPendantRequest(true);
        baseRequest.addHeader("type", "1");
        baseRequest.addHeader("childId", childBean.getChildId());
        baseRequest.addHeader("cursor", String.valueOf(cursor));
        // Requests are added to disposables2 along with the other calls in this class.
        disposables2.add(HttpTool.requestWithCallback(baseRequest, new DialogCallback<ResponseDataBean<PendantInfo>>(isRefresh) {
            @Override
            public void onStart(int reqCode) {
                // Old items are cleared when a refresh starts, not when it succeeds, so a failed
                // refresh leaves an empty list behind the error widget.
                stateContainer.setVisibility(View.GONE);
                refreshLayout.setRefreshing(false);
                if (isRefresh) {
                    adapter.clearItems();
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                // 404 shows the empty-content widget; any other failure shows the network-error
                // widget, whose click reloads from cursor 0.
                if (code == 404) {
                    displayEmptyView();
                } else {
                    showNetworkError(this::reload);
                }
            }

            @Override
            public void onSuccess(ResponseDataBean<PendantInfo> infoResponseDataBean) {
                // Items are appended, so pages build up on load-more, and a refresh depends on
                // onStart having cleared the list.
                adapter.addAllItems(infoResponseDataBean.getList());
                adapter.notifyDataSetChanged();
                adapter.setNoMore(infoResponseDataBean.isHasMore());
                // The cursor is only updated on success, so a failed page leaves it where it was.
                cursor = infoResponseDataBean.getCursor();
            }

            // Click handler for the network-error widget; it has a View parameter so it can be
            // passed as View.OnClickListener.
            private void reload(View view) {
                loadPendants(true);
            }
        }));
    }

    /**
     * 头图兑换挂饰，扣除约定币
     */
    public final void exchangePendant(PendantInfo pendantInfo) {
        // On success the server returns the child's new integral data, which is copied into
        // childBean along with the pendant's covers before the change is stored and broadcast.
        BaseRequest baseRequest = new PickNewPendantRequest(true);
        baseRequest.addHeader("childId", childBean.getChildId());
        baseRequest.addHeader("pendantId", String.valueOf(pendantInfo.getPendantId()));
        disposables2.add(HttpTool.requestWithCallback(baseRequest, new ResponseCallback<IntegralDetailBean>() {
            @Override
            public void onStart(int reqCode) {

            }

            @Override
            public void onProgress(int progress) {

            }

            @Override
            public void onFailure(int code, String msg) {
                // On failure the page stays open and only a toast appears; childBean is unchanged.
                ToastUtil.show(activity, msg);
            }

            @Override
            public void onSuccess(IntegralDetailBean integralDetailBean) {
                headerView.setHeadImage(pendantInfo.getCovers());
                childBean.setChildIntegralData(integralDetailBean);
                childBean.setPendantCovers(pendantInfo.getCovers());
                UserManager.getInstance().updateChild(childBean);
                // The event carries the updated childBean, so subscribers get the new covers and
                // integral data before this page closes.
                org.greenrobot.eventbus.EventBus.getDefault().post(new ChildHolder(1, childBean));
                finish();
            }
        }));
    }

    /**
     * 挂饰兑换头图
     */
    public final void applyPendant(PendantInfo pendantInfo) {
        // Unlike exchangePendant, the covers come from the server's ChildDetailBean reply rather
        // than from the tapped PendantInfo, and the integral data is not touched.
        BaseRequest baseRequest = new CancelPendantUsedRequest();
        baseRequest.addHeader("childId", childBean.getChildId());
        baseRequest.addHeader("pendantId", String.valueOf(pendantInfo.getPendantId()));
        disposables2.add(HttpTool.requestWithCallback(baseRequest, new ResponseCallback<ChildDetailBean>() {
            @Override
            public void onStart(int reqCode) {

            }

            @Override
            public void onProgress(int progress) {

            }

            @Override
            public void onFailure(int code, String msg) {
                ToastUtil.show(activity, msg);
            }

            @Override
            public void onSuccess(ChildDetailBean childDetailBean) {
                childBean.setPendantCovers(childDetailBean.getPendantCovers());
                UserManager.getInstance().updateChild(childBean);
                org.greenrobot.eventbus.EventBus.getDefault().post(new ChildHolder(1, childBean));
                finish();
            }
        }));

    }

    /**
     * 空默认
     */
    public final void displayEmptyView() {
        // Each of the three state helpers removes the existing overlay first, so at most one
        // widget is shown, centered with a 30dp top margin.
        EmptyContentWidget emptyView = new EmptyContentWidget(activity);
        FrameLayout.LayoutParams containerLayoutParams = EmptyContentLayouts.layoutEmptyContent(emptyView,
                "没内容哦", ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        containerLayoutParams.gravity = Gravity.CENTER;
        containerLayoutParams.topMargin = DensityUtils.dpToPxInt(activity, 30);
        stateContainer.removeAllViews();
        stateContainer.addView(emptyView, containerLayoutParams);
        if (stateContainer.getVisibility() != View.VISIBLE) {
            stateContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 显示网络错误
     *
     * @param listener listener
     */
    public final void showNetworkError(View.OnClickListener listener) {
        NetworkDisableWidget networkDisableWidget = new NetworkDisableWidget(activity);
        FrameLayout.LayoutParams containerLayoutParams = NetworkDisableLayouts.layoutNetworkDisable(networkDisableWidget, listener,
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        containerLayoutParams.gravity = Gravity.CENTER;
        containerLayoutParams.topMargin = DensityUtils.dpToPxInt(activity, 30);
        stateContainer.removeAllViews();
        stateContainer.addView(networkDisableWidget, containerLayoutParams);
        if (stateContainer.getVisibility() != View.VISIBLE) {
            stateContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 显示加载布局
     */
    public final void showLoading() {
        LoadingWidget loadingWidget = new LoadingWidget(activity);
        // Plain layout params are enough here because the loading widget has no text or click
        // listener to set up.
        FrameLayout.LayoutParams containerLayoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        containerLayoutParams.gravity = Gravity.CENTER;
        containerLayoutParams.topMargin = DensityUtils.dpToPxInt(activity, 30);
        stateContainer.removeAllViews();
        stateContainer.addView(loadingWidget, containerLayoutParams);
        if (stateContainer.getVisibility() != View.VISIBLE) {
            stateContainer.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View view) {}

    @Override
    public String getPageName() {
        return "更换头图";
    }

    @Override
    public void finish() {
        // Every exit goes through here: header tap, successful purchase or apply, and the default
        // back handling, which calls finish.
        super.finish();
        // No animation is passed for the returning page, so only the closing page's
        // bottom-out animation is set.
        overridePendingTransition(0, R.anim.anim_bottom_out);
    }
}
