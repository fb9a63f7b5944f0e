/*
 * Shows a child's exchangeable items in a three-column grid inside a pull-to-refresh layout, with
 * a header for choosing the sort order and a status container for the loading, empty and
 * network-error widgets. The shared IndexViewModel supplies the current child, and each change to
 * a non-null child starts a first-page load through IndexShopViewModel. Its results arrive in
 * handleShopResult as codes 0 (start), 1 (success) and 2 (failure). Pull refresh, load-more, retry
 * and sort changes all call loadShops with the current child and orderType. Results from the
 * exchange screens this fragment opens come back through onActivityResult, which either refreshes
 * the whole list or replaces one item and pushes a successful exchange back into the shared child
 * state.
 */
package com.ixrorel.promise.fragments.index.shop;

import app.collect.ApiResult;
import app.adapter.ShopAdapter;
import app.bean.ChildChoice;
import app.binding.EmptyContentLayouts;
import app.binding.NetworkDisableLayouts;
import app.datepicker.ExchangeDialog;
import app.dialog.StyledAlertDialog;
import app.dialog.StyledText;
import app.dimen.DensityUtils;
import app.dimen.NetworkUtils;
import app.event.ChildHolder;
import app.recycler.decoration.GridSpacingDecoration;
import app.response.ResponseDataBean;
import app.rx.ItemCounter;
import app.common.SoundEffects;
import app.store.UserStore;
import ui.scroll.OffsetController;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.ixrorel.basic.recycler.GridLayoutManager;
import com.ixrorel.basic.refresh.RefreshLayout;
import com.ixrorel.promise.R;
import com.ixrorel.promise.activities.CreateChildFileActivity;
import com.ixrorel.promise.activities.CreateCustomExchangeActivity;
import com.ixrorel.promise.activities.ExchangeDetailActivity;
import com.ixrorel.promise.activities.ExchangeSuccessActivity;
import com.ixrorel.promise.activities.protocol.ProtocolCurrencyDetailActivity;
import com.ixrorel.promise.beans.RewardChangeBean;
import com.ixrorel.promise.beans.ShopBean;
import com.ixrorel.promise.fragments.index.IndexViewModel;
import app.fragment.BaseFragment;
import com.ixrorel.promise.library.bean.ChildDetailBean;
import com.ixrorel.promise.library.view.CenterButton;
import com.ixrorel.promise.ui.editExchange.EditExchangeListActivity;
import com.ixrorel.promise.ui.reward.CreateExchangeActivity;
import com.ixrorel.promise.view.AutoClearAnimationFrameLayout;
import com.ixrorel.promise.view.NoChildBottomView;
import com.ixrorel.promise.view.ShopChildHeadView;
import com.ixrorel.promise.widgets.EmptyContentWidget;
import com.ixrorel.promise.widgets.LoadingWidget;
import com.ixrorel.promise.widgets.NetworkDisableWidget;
import com.umeng.analytics.MobclickAgent;

import app.anim.LayoutAnimationHelper;

import androidx.annotation.NonNull;

import io.reactivex.rxjava3.core.Observable;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;

import org.greenrobot.eventbus.EventBus;

import user.UserManager;

public class IndexShopFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Request codes let onActivityResult tell the launched screens apart: list and custom-exchange
     * results trigger a scroll-to-top refresh, and detail results replace a single grid item.
     */
    public static final int REQUEST_CODE_EXCHANGE_LIST = 2;

    public static final int REQUEST_CODE_CUSTOM_EXCHANGE = 3;

    public static final int REQUEST_CODE_EXCHANGE_DETAIL = 6;

    // 排序参数
    public static final String EXCHANGE_ORDER_TYPE_KEY = "EXCHANGE_ORDER_TYPE";
    // 点击间隔
    public static final long CLICK_INTERVAL_MILLIS = 500L;

    /**
     * shopViewModel is scoped to this fragment and indexViewModel to the host activity; both are
     * assigned in bindEvents and used without null checks afterwards.
     */
    public IndexShopViewModel shopViewModel;
    public IndexViewModel indexViewModel;
    // 刷新控件 网格布局控件
    public RefreshLayout refreshLayout;
    public RecyclerView recyclerView;
    public ShopChildHeadView childHeadView;
    public AutoClearAnimationFrameLayout statusContainer;
    public NoChildBottomView bottomView;
    public CenterButton moreButton;
    /**
     * Holds the no-content placeholder that showNoContentView adds into refreshLayout; reload
     * paths remove it first so it does not cover newly loaded items.
     */
    public FrameLayout placeholderLayout;
    // 商品列表适配器
    public ShopAdapter adapter;
    // 孩子信息
    public ChildDetailBean child;
    // 排序方式
    public int orderType;
    // 上次点击时间
    public long lastClickTime = 0L;
    // 商品暂存区
    public List<ShopBean> shopList = new ArrayList<>();
    /**
     * Applies one state from the shop LiveData to the grid; code 0 is the request start, 1 is a
     * page of items and 2 is a failure carrying the error code in getValue().
     */
    private void handleShopResult(ApiResult<ResponseDataBean<ShopBean>> result) {
        // Every result first stops the spinner, drops any placeholder and hides the status widget,
        // so each branch below starts from the bare list.
        refreshLayout.setRefreshing(false);

        if (placeholderLayout != null) {
            refreshLayout.removeView(placeholderLayout);
        }

        if (statusContainer.getVisibility() == View.VISIBLE) {
            statusContainer.setVisibility(View.GONE);
            statusContainer.removeAllViews();
        }

        if (result == null) {
            return;
        }

        switch (result.getCode()) {
            // Start notice: the list is cleared only when isSuccess() holds; the view model builds
            // this result from the callback's isCancelable() flag.
            case 0:
                if (result.isSuccess()) {
                    adapter.clearItems();
                }
                break;

            case 1:
                // While hidden, the latest page is also staged in shopList so that onHiddenChanged
                // can replay it with the layout animation when the fragment is shown again.
                if (isHidden()) {
                    shopList.clear();
                    shopList.addAll(result.getData().getList());
                }

                // New items are appended after the current ones; for example, with 6 items shown
                // and a page of 9, positions 6 to 14 are reported as inserted.
                int size = adapter.getItemCount();
                adapter.addAllItems(result.getData().getList());
                adapter.notifyItemRangeInserted(size, result.getData().getList().size());

                // The layout animation runs only when the grid was empty, that is, for a first
                // page and not for load-more pages.
                if (size == 0) {
                    recyclerView.scheduleLayoutAnimation();
                }

                adapter.setNoMore(result.getData().isHasMore());

                // Re-enables pull refresh, which the failure branch and showNoContentView turn
                // off.
                refreshLayout.setCanRefresh(true);

                if (childHeadView != null) {
                    childHeadView.setOrderType(orderType);
                }
                break;

            // Failure: placeholder views are chosen only when nothing is listed yet, so a failed
            // load-more keeps the existing items visible.
            case 2:
                // 列表为空时展示占位视图
                if (adapter.getDataCount() == 0) {
                    // 如果不是404错误，就判断是否是网络问题
                    if (result.getValue() == 404 || NetworkUtils.getNetworkType(context) != 0) {
                        // A 404, or any network type other than 0, is treated as an empty list, so
                        // the no-content placeholder appears after a 500 ms timer; any other case
                        // shows the network-error widget with retry.
                        disposables.add(Observable.<Long>timer(500L, TimeUnit.MILLISECONDS)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(this::onDelayedShowNoContent));
                    } else {
                        showNetworkErrorView(this::onRetryClick);
                    }

                    if (childHeadView != null) {
                        childHeadView.setOrderType(-1);
                    }
                }
                adapter.updateNoMore(false, true);
                adapter.notifyDataSetChanged();
                // Pull refresh stays off until a later success or startRefreshing enables it
                // again.
                refreshLayout.setCanRefresh(false);

                break;
        }
    }


    /**
     * Reacts to the shared current child: views are always updated, but the list reloads only when
     * the child actually changed.
     */
    private void handleChildChanged(ChildChoice childChoice) {

        // A null previous child always counts as a change; re-posting an equal child gives false,
        // so only the header and bottom views are updated.
        boolean needRefreshing = child == null || !child.equals(childChoice.getChild());

        child = childChoice.getChild();
        adapter.setChildDetail(child);
        childHeadView.setChildBean(childChoice.getChild());
        bottomView.setChild(child);

        if (needRefreshing) {
            if (placeholderLayout != null) {
                refreshLayout.removeView(placeholderLayout);
            }

            if (child != null) {
                // Passing true resets the view model's cursor, so the new child's list starts from
                // its first page.
                shopViewModel.loadShops(child.getChildId(), orderType, true);
                showLoadingView();
            } else {
                // With no child there is nothing to load, so the empty message is shown, the
                // header is put in its 404 state and the options button is hidden.
                showEmptyView("还没有孩子信息哦");
                childHeadView.setErrorState(404);
                moreButton.setVisibility(View.GONE);
            }
        }



    }

    /**
     * 对兑换列表类型进行选择
     *
     * @param dialogInterface 弹框
     * @param index           索引
     */
    private void onExchangeOptionSelected(DialogInterface dialogInterface, int index) {
        dialogInterface.dismiss();
        // Dialog index 0 opens the exchange history, 1 the editable exchange list and 2 the
        // custom-exchange creator; the last two return through onActivityResult.
        switch (index) {
            case 1:
                startActivityForResult(new Intent(context, EditExchangeListActivity.class), REQUEST_CODE_EXCHANGE_LIST);
                break;
            case 0:
                Intent intent = new Intent(context, ProtocolCurrencyDetailActivity.class);
                intent.putExtra("type", 4097);
                startActivity(intent);

                MobclickAgent.onEvent(context.getApplicationContext(), "exchange-history");

                break;
            case 2:
                startActivityForResult(new Intent(context, CreateCustomExchangeActivity.class), REQUEST_CODE_CUSTOM_EXCHANGE);
                break;
        }
    }

    /**
     * 点击创建兑换
     *
     * @param view 控件
     */
    private void onCreateExchangeClick(View view) {
        // Uses REQUEST_CODE_EXCHANGE_LIST so that a successful creation refreshes the list the
        // same way an edit does.
        Intent intent = new Intent(context, CreateExchangeActivity.class);
        intent.putExtra("child", child);
        startActivityForResult(intent, REQUEST_CODE_EXCHANGE_LIST);
    }

    private void onCreateArchiveOptionSelected(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
        startActivity(new Intent(context, CreateChildFileActivity.class));
    }

    /**
     * 主动请求刷新
     */
    private void startRefreshing() {
        // Refresh is enabled first because the failure branch and showNoContentView may have
        // disabled it.
        refreshLayout.setCanRefresh(true);
        refreshLayout.setRefreshing(true);
    }

    private void scrollToTopAndRefresh() {
        recyclerView.smoothScrollToPosition(0);
        // Posting defers the refresh indicator to a later turn of the message loop, after the
        // smooth scroll has been started.
        refreshLayout.post(this::startRefreshing);
    }

    /**
     * Runs 250 ms after onHiddenChanged emptied the adapter; the staging list is cleared
     * afterwards so the same items are not replayed on the next show.
     */
    private void appendPendingShops() {
        adapter.addAllItems(shopList);
        adapter.notifyDataSetChanged();
        shopList.clear();
    }

    /**
     * 排序方式发生变更时
     *
     * @param newOrderType 排序方式
     */
    private void onOrderTypeChanged(int newOrderType) {
        // The choice is saved under EXCHANGE_ORDER_TYPE_KEY so bindEvents restores it later; child
        // must be non-null, and the load restarts from the first page.
        childHeadView.setOrderType(newOrderType);
        orderType = newOrderType;
        UserStore.getInstance().putInt(EXCHANGE_ORDER_TYPE_KEY, orderType);
        shopViewModel.loadShops(child.getChildId(), orderType, true);
    }

    private void onPullRefresh() {
        // Without a child there is nothing to reload, so the spinner is simply stopped.
        if (child == null) {
            refreshLayout.setRefreshing(false);
            return;
        }
        adapter.setLoading(false);
        shopViewModel.loadShops(child.getChildId(), orderType, true);
    }

    private void loadMoreShops() {
        // Passing false keeps the view model's cursor, so the request continues from the last page
        // received.
        if (child != null) {
            shopViewModel.loadShops(child.getChildId(), orderType, false);
        }
    }

    private void onShopItemClick(int type, View view, int position) {

        if (adapter.getItem(position) == null) {
            return;
        }

        Intent intent = new Intent(context, ExchangeDetailActivity.class);
        intent.putExtra("bean", adapter.getItem(position));
        intent.putExtra("position", position);
        // The position travels with the item so onActivityResult can replace the same grid slot
        // when the detail screen returns.
        startActivityForResult(intent, REQUEST_CODE_EXCHANGE_DETAIL);

        if (getActivity() != null) {
            // 渐变出现效果
            getActivity().overridePendingTransition(0, R.anim.anim_alpha_out);
        }
    }

    /**
     * 网络错误页面点击重试
     *
     * @param view 控件
     */
    private void onRetryClick(View view) {
        // Reloads from the first page; the retry widget only appears after a load, and loads are
        // only started while child is set.
        shopViewModel.loadShops(child.getChildId(), orderType, true);
    }

    /**
     * 展示成长档案创建对话框
     */
    public final void showCreateArchiveDialog() {

        StyledAlertDialog.AlertBuilder builder = new StyledAlertDialog.AlertBuilder(context);
        builder.msgText = new StyledText("是否要创建孩子档案？");
        builder.titleText = new StyledText("还没有孩子档案");
        builder.cancelText = new StyledText("取消", true);
        builder.okText = new StyledText("创建", true);
        builder.okListener = this::onCreateArchiveOptionSelected;
        builder.show();
    }

    /**
     * 展示兑换功能选项对话框
     */
    public final void showExchangeOptionsDialog() {


        ExchangeDialog.Builder builder = new ExchangeDialog.Builder(context);
        // Preselects the dialog option from the child's user type, so child must be set before
        // this dialog opens.
        builder.selectedIndex = child.getUserType();
        builder.listener = this::onExchangeOptionSelected;
        builder.create().show();
    }

    /**
     * 展示空列表视图
     *
     * @param msg 文字提示
     */
    public final void showEmptyView(String msg) {

        // When ItemCounter reports zero, nothing is shown and the status container keeps its
        // current content.
        if (ItemCounter.count() == 0) {
            return;
        }

        EmptyContentWidget emptyContentWidget = new EmptyContentWidget(context);
        FrameLayout.LayoutParams params = EmptyContentLayouts.layoutEmptyContent(emptyContentWidget, msg,
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);

        params.gravity = Gravity.CENTER;

        // The loading, empty and network-error methods each clear the container before adding
        // their widget, so at most one status widget is visible at a time.
        statusContainer.removeAllViews();
        statusContainer.addView(emptyContentWidget, params);

        if (statusContainer.getVisibility() != View.VISIBLE) {
            statusContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 展示网络错误视图
     *
     * @param listener 点击监听
     */
    public final void showNetworkErrorView(View.OnClickListener listener) {
        NetworkDisableWidget networkDisableWidget = new NetworkDisableWidget(context);
        FrameLayout.LayoutParams params = NetworkDisableLayouts.layoutNetworkDisable(networkDisableWidget,
                listener,
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);

        params.gravity = Gravity.CENTER;

        statusContainer.removeAllViews();
        statusContainer.addView(networkDisableWidget, params);
        if (statusContainer.getVisibility() != View.VISIBLE) {
            statusContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 展示加载中视图
     */
    public final void showLoadingView() {

        LoadingWidget loadingWidget = new LoadingWidget(context);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;

        statusContainer.removeAllViews();
        statusContainer.addView(loadingWidget, params);

        if (statusContainer.getVisibility() != View.VISIBLE) {
            statusContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 更新兑换列表的结果
     *
     * @param requestCode 请求码
     * @param resultCode  结果码
     * @param data        包含的数据
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only successful results are handled; cancelled screens leave the list unchanged.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CODE_EXCHANGE_LIST:
                case REQUEST_CODE_CUSTOM_EXCHANGE:
                    if (placeholderLayout != null) {
                        refreshLayout.removeView(placeholderLayout);
                    }
                    // Posting defers the scroll and refresh to a later turn of the message loop,
                    // after the returned screen's result has been handled.
                    refreshLayout.post(this::scrollToTopAndRefresh);
                    break;

                case REQUEST_CODE_EXCHANGE_DETAIL:
                    indexViewModel.getLoading().postValue(true);

                    ShopBean shopBean = data.getParcelableExtra("shopBean");
                    final RewardChangeBean changeBean = data.getParcelableExtra("changeBean");
                    // Defaults to 0 when the extra is missing, so the first item would be the one
                    // replaced.
                    int position = data.getIntExtra("position", 0);
                    // 刷新商品列表
                    if (adapter != null && adapter.getItem(position) != null) {
                        adapter.removeItem(position);
                        adapter.insertItem(position, shopBean);
                        adapter.notifyItemChanged(position);
                    }
                    // 展示兑换成功的页面
                    if (shopBean != null && changeBean != null) {
                        Intent intent = new Intent(context, ExchangeSuccessActivity.class);
                        intent.putExtra("shopBean", shopBean);
                        intent.putExtra("changeBean", changeBean);
                        startActivityForResult(intent, REQUEST_CODE_EXCHANGE_DETAIL);
                        SoundEffects.playExchangeSuccess();

                        if (getActivity() != null) {
                            // 渐变出现效果
                            getActivity().overridePendingTransition(0, R.anim.anim_alpha_out);
                        }

                        handleExchangeSuccess(changeBean);
                    }
                    break;
            }
        }

    }

    /**
     * 展示无内容视图
     */
    public final void showNoContentView() {

        // 使用自定义的视图
        View contentView = LayoutInflater.from(context).inflate(R.layout.layout_no_content_shop, null);
        // The inflated content gets 50 dp padding on every side; the wrapper is pinned to the
        // bottom with 15 dp side margins, a 120 dp top margin and a 10 dp bottom margin.
        int paddingValue = DensityUtils.dpToPxInt(context, 50);
        contentView.setPadding(paddingValue, paddingValue, paddingValue, paddingValue);

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;

        placeholderLayout = new FrameLayout(context);
        placeholderLayout.addView(contentView, params);
        contentView.findViewById(R.id.btn_start).setOnClickListener(this::onCreateExchangeClick);
        FrameLayout.LayoutParams frameParams = new FrameLayout.LayoutParams
                (FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        frameParams.gravity = Gravity.BOTTOM;
        frameParams.leftMargin = frameParams.rightMargin = DensityUtils.dpToPxInt(context, 15);
        frameParams.topMargin = DensityUtils.dpToPxInt(context, 120);
        // Pull refresh is disabled while the placeholder is visible; a later success or
        // startRefreshing turns it back on.
        refreshLayout.setCanRefresh(false);

        frameParams.bottomMargin = DensityUtils.dpToPxInt(context, 10);

        refreshLayout.addView(placeholderLayout, frameParams);
    }

    public static IndexShopFragment newInstance() {
        return new IndexShopFragment();
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_index_shop;
    }

    @Override
    public void loadData() {
        // The adapter is created here because bindEvents and bindData attach it and register its
        // listeners without null checks.
        adapter = new ShopAdapter();
    }

    @Override
    public void prepareView(@NonNull View rootView) {
        refreshLayout = rootView.findViewById(R.id.index_refresh_layout);
        recyclerView = rootView.findViewById(R.id.shop_recycler_view);
        childHeadView = rootView.findViewById(R.id.widget_index_shop_child_head);
        statusContainer = rootView.findViewById(R.id.shop_frame_layout);

        bottomView = rootView.findViewById(R.id.no_child_bottom);
        moreButton = rootView.findViewById(R.id.btn_more);

    }

    @Override
    public void bindEvents(@NonNull View rootView) {
        if (getActivity() != null) {
            // The view models are obtained only while the fragment is attached to an activity;
            // bindData dereferences both, so it depends on this having happened.
            shopViewModel = new ViewModelProvider(this).get(IndexShopViewModel.class);
            indexViewModel = new ViewModelProvider(getActivity()).get(IndexViewModel.class);
        }

        // A stored order of 0 means unsorted; IndexShopViewModel adds price sorting only for
        // positive values.
        orderType = UserStore.getInstance().getInt(EXCHANGE_ORDER_TYPE_KEY, 0);

        OffsetController offsetController = rootView.findViewById(R.id.refresh_header_view);
        // 绑定刷新控件
        refreshLayout.setViewHolder(offsetController);
        refreshLayout.setRecyclerView(recyclerView);
        // The adapter, the header, the status container and the bottom view are all registered
        // with the refresh layout's scroll helper.
        refreshLayout.getScrollHelper().attachAdapter(adapter);
        refreshLayout.getScrollHelper().addListener(childHeadView);
        refreshLayout.getScrollHelper().addListener(statusContainer);
        refreshLayout.getScrollHelper().addListener(bottomView);

        bottomView.setPosition(1);

        GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), 3);
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.addItemDecoration(new GridSpacingDecoration(context));
        recyclerView.setAdapter(adapter);

        LayoutAnimationHelper.apply(recyclerView);

    }

    @Override
    public void bindData(@NonNull View rootView) {

        // Connects user actions and both LiveData sources; handleChildChanged is what triggers the
        // first load once a child is posted.
        childHeadView.setOnOrderTypeChange(this::onOrderTypeChanged);
        refreshLayout.setOnRefreshListener(this::onPullRefresh);
        adapter.setLoadMoreListener(this::loadMoreShops);
        adapter.setOnItemClickListener(recyclerView, this::onShopItemClick);

        shopViewModel.getShopResults().observe(this, this::handleShopResult);
        indexViewModel.getNewsState().observe(this, this::handleChildChanged);

        moreButton.setOnClickListener(this);

    }

    @Override
    public void onLoadResult(boolean bl) {
    }

    public void onVisibleChanged(boolean visible) {
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // Hiding drops any staged page. On showing, a staged page collected while hidden is
        // replayed: the grid is emptied now and the items are re-added 250 ms later by
        // appendPendingShops.
        if (hidden) {
            shopList.clear();
        } else {
            if (shopList.size() > 0) {
                adapter.clearItems();
                adapter.notifyDataSetChanged();
                new Handler().postDelayed(this::appendPendingShops, 250);
            }
        }
    }

    /**
     * 点击事件
     *
     * @param v 控件
     */
    @Override
    public void onClick(View v) {
        long nowTime = System.currentTimeMillis();
        // 避免误触
        if (nowTime - lastClickTime < CLICK_INTERVAL_MILLIS) {
            return;
        }
        lastClickTime = nowTime;

        // With an ItemCounter count of zero, the create-archive prompt replaces the options
        // dialog.
        if (ItemCounter.count() == 0) {
            showCreateArchiveDialog();
            return;
        }

        if (v.getId() == R.id.btn_more) {
            showExchangeOptionsDialog();
        }
    }

    //处理兑换成功
    public final void handleExchangeSuccess(RewardChangeBean changeBean){
        // Copies the new points onto the current child, then saves it through UserManager,
        // republishes it to the shared view model and broadcasts it on the EventBus.
        child.setChildIntegralData(changeBean.getChildIntegralData());
        UserManager.getInstance().updateChild(child);
        indexViewModel.setCurrentChild(child);
        EventBus.getDefault().post(new ChildHolder(1, child));
    }

    /**
     * Called by the 500 ms timer in handleShopResult on the main thread; the emitted tick value is
     * ignored.
     */
    private void onDelayedShowNoContent(Long aLong) throws Throwable {
        showNoContentView();
    }
}
