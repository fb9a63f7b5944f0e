/*
 * Lets the user pick, equip or take off a head dress for one child, read from the "childBean"
 * intent extra, and shows the items in a paged grid. loadDressList fetches pages with a server
 * cursor and finds the item whose cover matches currentDressUrl. A tap on an item asks the server
 * what the tap means. The answer leads to a paid-exchange dialog, a direct equip
 * (equipDressRequest) or a removal (exchangeDressRequest). Both requests then update childDetail,
 * save it through UserManager, post it on EventBus and call updateDressState. updateDressState
 * rewrites the button text and used flag on the tapped row and the previously selected row.
 */
package com.ixrorel.promise.activities;

import app.adapter.HeadDressAdapter;
import app.binding.EmptyContentLayouts;
import app.bean.PendantInfo;
import app.dialog.StyledAlertDialog;
import app.dialog.StyledText;
import app.dimen.DensityUtils;
import app.event.ChildHolder;
import app.http2.HttpTool;
import app.http2.ResponseCallback;
import app.params.BaseRequest;
import app.recycler.LoadMoreListener;
import app.recycler.OnItemClickListener;
import app.request.CancelPendantUsedRequest;
import app.request.ClickNewPendantRequest;
import app.request.NewPendantRequest;
import app.request.PickNewPendantRequest;
import app.response.ResponseDataBean;
import app.dimen.DeviceUtils;

import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixrorel.basic.recycler.GridLayoutManager;
import com.ixrorel.basic.refresh.RefreshLayout;
import com.ixrorel.promise.R;
import com.ixrorel.promise.activities.protocol.ProtocolCurrencyActivity;
import com.ixrorel.promise.library.BaseActivity;
import com.ixrorel.promise.library.bean.ChildDetailBean;
import com.ixrorel.promise.library.bean.IntegralDetailBean;
import com.ixrorel.promise.view.AutoClearAnimationFrameLayout;
import com.ixrorel.promise.widgets.EmptyContentWidget;
import com.ixrorel.promise.widgets.LoadingWidget;
import com.facebook.drawee.view.SimpleDraweeView;

import org.greenrobot.eventbus.EventBus;

import toast.ToastUtil;

import user.UserManager;

import ui.scroll.OffsetController;
import refresh.RefreshCallback;

import java.util.List;
import java.util.Locale;

public class ChangeChildHeadDressActivity extends BaseActivity {
    public RefreshLayout refreshLayout;
    public OffsetController refreshHeaderView;
    public RecyclerView dressListView;
    public RelativeLayout headDressLayout;
    public SimpleDraweeView childHeadImage, headDressImage;
    public TextView dressNameText, dressDescText;
    public AutoClearAnimationFrameLayout emptyView;

    public HeadDressAdapter dressAdapter;
    /**
     * The dress item currently marked as in use and its adapter position. They are set when a
     * loaded page contains the cover matching currentDressUrl, and again after every equip or
     * cancel, so updateDressState can reset the old row.
     */
    public PendantInfo selectedDress;
    public int selectedPosition;
    /**
     * Cover URL of the dress the child wears now. It is seeded from the child's border cover,
     * replaced on equip, and set to null when a cancel response carries no border cover.
     */
    public String currentDressUrl;
    /**
     * Paging token sent with each list request; loadDressList resets it to 0 on refresh and stores
     * whatever the server returns after each page.
     */
    public long cursor = 0;
    public ChildDetailBean childDetail;

    @Override
    public int getLayoutId() {
        return R.layout.activity_change_child_head_dress;
    }

    @Override
    public boolean shouldInitData() {
        // Every later method dereferences childDetail without a null check, so this returns false
        // when the extra is absent.
        childDetail = getIntent().getParcelableExtra("childBean");
        return childDetail != null;
    }

    @Override
    public void onClick(View view) {
        // Registered only on the back button in initViews, so any click here closes the screen.
        finish();
    }

    @Override
    public void initViews() {
        findViewById(R.id.iv_back_dress).setOnClickListener(this::onClick);
        refreshHeaderView = findViewById(R.id.dress_refresh_header_view);
        refreshLayout = findViewById(R.id.dress_refresh);
        headDressLayout = findViewById(R.id.head_dress_rl);
        childHeadImage = findViewById(R.id.child_head_image);
        headDressImage = findViewById(R.id.head_dress_image);
        dressNameText = findViewById(R.id.tv_dress_name);
        dressDescText = findViewById(R.id.tv_dress_desc);
        dressListView = findViewById(R.id.dress_list_view);
        emptyView = findViewById(R.id.empty_view);
    }

    @Override
    public void initData() {
        // The avatar and dress images are set only when a non-empty URL exists, leaving the
        // layout's default otherwise.
        if (childDetail.getAvatars() != null && !TextUtils.isEmpty(childDetail.getAvatars().getUrl()))
            childHeadImage.setImageURI(childDetail.getAvatars().getUrl());
        if (childDetail.getBorderCovers() != null && !TextUtils.isEmpty(childDetail.getBorderCovers().getUrl())) {
            headDressImage.setImageURI(childDetail.getBorderCovers().getUrl());
            // The list search in loadDressList relies on this value to find which loaded item is
            // already in use.
            currentDressUrl = childDetail.getBorderCovers().getUrl();
        }
        refreshLayout.setRecyclerView(dressListView);
        refreshLayout.setViewHolder(refreshHeaderView);
        dressAdapter = new HeadDressAdapter(activity);
        dressListView.setAdapter(dressAdapter);
        // 计算一件Item的宽度
        int[] screenSize = {DeviceUtils.getDisplayMetrics(activity).widthPixels, DeviceUtils.getDisplayMetrics(activity).heightPixels};
        int itemWidth = DensityUtils.dpToPxInt(activity, 110);
        // 可容纳的个数
        int itemCounnt = screenSize[0] / itemWidth;
        GridLayoutManager gridLayoutManager = new GridLayoutManager(activity, itemCounnt);
        dressListView.setLayoutManager(gridLayoutManager);
    }

    @Override
    public void onDelayedInit() {
        // The loading widget stays in emptyView until the first request's onStart hides emptyView.
        showLoading();
        loadDressList(true);
    }

    @Override
    public void initListeners() {
        refreshLayout.setOnRefreshListener(new RefreshCallback() {
            @Override
            public void onRefresh() {
                loadDressList(true);
            }
        });
        dressAdapter.setLoadMoreListener(new LoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Load-more passes false so the stored cursor is kept and the next page is
                // appended.
                loadDressList(false);
            }
        });
        dressAdapter.setOnItemClickListener(dressListView, new OnItemClickListener() {
            @Override
            public void onItemClick(int viewType, View view, int position) {
                PendantInfo item = dressAdapter.getItem(position);
                // Positions outside the adapter's data, such as a footer, give no item and are
                // ignored.
                if (item == null) {
                    return;
                }
                // Only view type 0 goes to the server; any other view type just previews the
                // item's cover over the child's head without saving anything.
                if (viewType == 0) {
                    // 点击头饰
                    BaseRequest clickNewPendantRequest = new ClickNewPendantRequest(true);
                    clickNewPendantRequest.addHeader("childId", childDetail.getChildId());
                    clickNewPendantRequest.addHeader("pendantId", String.valueOf(item.getPendantId()));
                    disposables2.add(HttpTool.requestWithCallback(clickNewPendantRequest, new ResponseCallback<Integer>() {
                        // Opens the currency page for the current child held by UserManager, which
                        // may not be the child shown here.
                        private void openCurrencyPage(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            Intent intent = new Intent(activity, ProtocolCurrencyActivity.class);
                            intent.putExtra("childBean", UserManager.getInstance().getCurrentChild());
                            activity.startActivity(intent);
                        }

                        private void confirmExchange(PendantInfo pendantInfo, int position, DialogInterface dialog, int which) {
                            equipDressRequest(pendantInfo, position);
                            dialog.dismiss();
                        }

                        @Override
                        public void onFailure(int errorCode, String data) {
                            // This one failure code gets a dialog offering to go earn currency;
                            // any other failure shows the server's message as a toast.
                            if (errorCode == 100180002) {
                                // 约定币余额不足
                                StyledAlertDialog.AlertBuilder builder = new StyledAlertDialog.AlertBuilder(activity);
                                builder.titleText = new StyledText("约定币不足");
                                builder.msgText = new StyledText("你的约定币不够哦～\n完成指定行为可获得大量约定币！");
                                builder.cancelText = new StyledText("先不换了", true);
                                builder.okText = new StyledText("获取约定币", true);
                                builder.okListener = (dialog, which) -> openCurrencyPage(dialog, which);
                                builder.show();
                            } else {
                                ToastUtil.showToast(activity, data);
                            }
                        }

                        @Override
                        public void onStart(int code) {

                        }

                        @Override
                        public void onProgress(int progress) {

                        }

                        @Override
                        public void onSuccess(Integer data) {
                            // The server's answer picks the action. 1 asks the user to confirm a
                            // paid exchange, 2 equips directly and 3 removes the dress; a null or
                            // any other value does nothing.
                            if (data == null) {
                                return;
                            }
                            if (data == 1) {
                                StyledAlertDialog.AlertBuilder builder = new StyledAlertDialog.AlertBuilder(activity);
                                // The price is formatted with %d under Locale.CHINA, so it is
                                // shown as a plain integer.
                                builder.msgText = new StyledText(String.format(Locale.CHINA, "兑换此物品将扣除%d约定币", item.getPrice()));
                                builder.titleText = new StyledText("是否兑换此物品");
                                builder.cancelText = new StyledText("取消", true);
                                builder.okText = new StyledText("兑换", true);
                                // The equip request starts only after the user confirms;
                                // cancelling just closes the dialog.
                                builder.okListener = (dialog, which) -> confirmExchange(item, position, dialog, which);
                                builder.show();
                            } else if (data == 2) {
                                // 无需兑换，直接使用
                                equipDressRequest(item, position);
                            } else if (data == 3) {
                                // 取消使用
                                exchangeDressRequest(item, position);
                            }
                        }
                    }));
                } else {
                    // Preview only: the server state and currentDressUrl are left unchanged.
                    headDressImage.setImageURI(item.getCovers().getUrl());
                }
            }
        });
    }

    /**
     * Sends childId, type "3" and the cursor as headers. A refresh restarts from cursor 0, while a
     * load-more continues from the last cursor the server returned.
     */
    public final void loadDressList(boolean isRefresh) {
        if (isRefresh)
            cursor = 0;
        BaseRequest pendantRequest = new NewPendantRequest(true);
        pendantRequest.addHeader("childId", childDetail.getChildId());
        pendantRequest.addHeader("type", "3");
        pendantRequest.addHeader("cursor", String.valueOf(cursor));
        disposables2.add(HttpTool.requestWithCallback(pendantRequest, new ResponseCallback<ResponseDataBean<PendantInfo>>() {
            @Override
            public void onStart(int totalLength) {
                // onStart hides the refresh spinner and emptyView, which also removes the loading
                // widget. A refresh clears the old items here, before the response arrives, so a
                // failed refresh leaves the list empty under the empty view.
                refreshLayout.setRefreshing(false);
                emptyView.setVisibility(View.GONE);
                if (isRefresh)
                    dressAdapter.clearItems();
            }

            @Override
            public void onFailure(int code, String data) {
                showEmptyView(data);
            }

            @Override
            public void onProgress(int progress) {

            }

            @Override
            public void onSuccess(ResponseDataBean<PendantInfo> data) {
                if (data == null || data.getList() == null) {
                    return;
                }
                // The count before adding is the start index for the range insert notification.
                int size = dressAdapter.getItemCount();
                List<PendantInfo> list = data.getList();
                // The cursor is stored even when the page is empty. The early return after it
                // skips setNoMore, so the adapter's paging flag keeps its previous value.
                cursor = data.getCursor();
                if (list.size() == 0)
                    return;

                dressAdapter.addAllItems(list);

                dressAdapter.notifyItemRangeInserted(size, list.size());
                dressAdapter.setNoMore(data.isHasMore());

                // 查找已兑换的信息
                for (int i = 0, j = list.size(); i < j; i++) {
                    PendantInfo pendantInfo = list.get(i);

                    if (!TextUtils.isEmpty(currentDressUrl) && currentDressUrl.equals(pendantInfo.getCovers().getUrl())) {
                        selectedDress = pendantInfo;
                        selectedPosition = dressAdapter.getDataCount() - j + i;
                        break;
                    }
                }
            }
        }));
    }

    /**
     * Replaces whatever emptyView holds with a centered content widget showing msg, then makes
     * emptyView visible.
     */
    public final void showEmptyView(String msg) {
        EmptyContentWidget emptyContentWidget = new EmptyContentWidget(activity);
        FrameLayout.LayoutParams layoutParams = EmptyContentLayouts.layoutEmptyContent(
                emptyContentWidget,
                msg,
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT
        );
        layoutParams.gravity = Gravity.CENTER;
        // Clearing first keeps the loading widget and the message widget from stacking in the same
        // container.
        emptyView.removeAllViews();
        emptyView.addView(emptyContentWidget, layoutParams);
        if (emptyView.getVisibility() != View.VISIBLE)
            emptyView.setVisibility(View.VISIBLE);
    }

    /**
     * Puts a centered loading widget into emptyView, replacing the current content, and makes it
     * visible; loadDressList's onStart hides it again.
     */
    public final void showLoading() {
        LoadingWidget loadingWidget = new LoadingWidget(activity);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT
        );
        layoutParams.gravity = Gravity.CENTER;
        emptyView.removeAllViews();
        emptyView.addView(loadingWidget, layoutParams);
        if (emptyView.getVisibility() != View.VISIBLE)
            emptyView.setVisibility(View.VISIBLE);
    }

    /**
     * Equips the item for this child. On success the returned integral data and the item's cover
     * are written into childDetail. The updated child is saved through UserManager and posted on
     * the default EventBus, and the grid rows are then updated.
     */
    public final void equipDressRequest(PendantInfo pendantInfo, int position) {
        BaseRequest pickNewPendantRequest = new PickNewPendantRequest(true);
        pickNewPendantRequest.addHeader("childId", childDetail.getChildId());
        pickNewPendantRequest.addHeader("pendantId", String.valueOf(pendantInfo.getPendantId()));
        disposables2.add(HttpTool.requestWithCallback(pickNewPendantRequest, new ResponseCallback<IntegralDetailBean>() {
            @Override
            public void onStart(int code) {

            }

            @Override
            public void onProgress(int progress) {

            }

            @Override
            public void onFailure(int code, String data) {
                ToastUtil.showToast(activity, data);
            }

            @Override
            public void onSuccess(IntegralDetailBean data) {
                // The head image is made visible again because a previous cancel hides it.
                headDressImage.setVisibility(View.VISIBLE);
                headDressImage.setImageURI(pendantInfo.getCovers().getUrl());
                childDetail.setChildIntegralData(data);
                childDetail.setBorderCovers(pendantInfo.getCovers());
                // Keeping currentDressUrl in step means a later refresh finds this item as the
                // selected one.
                currentDressUrl = pendantInfo.getCovers().getUrl();

                // 保存
                UserManager.getInstance().updateChild(childDetail);
                EventBus.getDefault().post(new ChildHolder(1, childDetail));

                // 数据处理
                updateDressState(pendantInfo, 1, position);
            }
        }));
    }

    /**
     * Takes the item off the child using the pendant id. The border cover comes from the server's
     * response rather than being cleared locally, and a null cover leaves currentDressUrl null.
     */
    public final void exchangeDressRequest(PendantInfo pendantInfo, int position) {
        BaseRequest cancelPendantUsedRequest = new CancelPendantUsedRequest();
        cancelPendantUsedRequest.addHeader("childId", childDetail.getChildId());
        cancelPendantUsedRequest.addHeader("pendantId", String.valueOf(pendantInfo.getPendantId()));
        disposables2.add(HttpTool.requestWithCallback(cancelPendantUsedRequest, new ResponseCallback<ChildDetailBean>() {
            @Override
            public void onStart(int code) {

            }

            @Override
            public void onProgress(int progress) {

            }

            @Override
            public void onFailure(int code, String data) {
                ToastUtil.showToast(activity, data);
            }

            @Override
            public void onSuccess(ChildDetailBean data) {
                // The head image is hidden on cancel, even when the response still carries a
                // border cover.
                headDressImage.setVisibility(View.GONE);
                childDetail.setBorderCovers(data.getBorderCovers());
                currentDressUrl = data.getBorderCovers() != null ? data.getBorderCovers().getUrl() : null;
                // 保存
                UserManager.getInstance().updateChild(childDetail);
                EventBus.getDefault().post(new ChildHolder(1, childDetail));

                // 数据处理
                updateDressState(pendantInfo, 2, position);
            }
        }));
    }

    /**
     * State 1 marks the item in use, with used flag 2 and the button "取消使用". Any other state marks
     * it unused, with used flag 1 and the button "使用". The previous selection is compared by
     * pendant id, so tapping the same item again only touches one row.
     */
    public final void updateDressState(PendantInfo pendantInfo, int state, int position) {
        // 使用
        if (state == 1) {
            pendantInfo.setButtonText("取消使用");
            pendantInfo.setUsed(2);
            // 处理上一个状态
            if (selectedDress != null && selectedDress.getPendantId() != pendantInfo.getPendantId()) {
                selectedDress.setButtonText("使用");
                selectedDress.setUsed(1);
            }
        } else {
            // 取消使用
            pendantInfo.setButtonText("使用");
            pendantInfo.setUsed(1);
            // 处理上一个状态
            if (selectedDress != null && selectedDress.getPendantId() != pendantInfo.getPendantId()) {
                selectedDress.setButtonText("取消使用");
                selectedDress.setUsed(2);
            }
        }

        // The old row is refreshed with a payload before selectedPosition is overwritten below; in
        // the other order, the old row would never be redrawn.
        if (selectedDress != null && selectedDress.getPendantId() != pendantInfo.getPendantId()) {
            dressAdapter.notifyItemChanged(selectedPosition, selectedDress);
        }

        dressAdapter.notifyItemChanged(position, pendantInfo);
        // The tapped item becomes the selection whichever state was applied, so the next equip
        // resets this row.
        selectedPosition = position;
        selectedDress = pendantInfo;
    }
}
