/*
 * Lets the user pick gifts for one child from a three-column grid and submit them as an exchange.
 * The child comes from the "child" intent extra, or else from the account's current child, and
 * every later load and submit uses that field. loadData, pull-to-refresh, the error retry, the add
 * result and a successful exchange all call the RewardViewModel loaders. The LiveData observers
 * registered in initListeners then rebuild the adapter, set the confirm button and loading
 * container, and pass the rate and maximum to the header. The adapter's selection is shared by
 * clicks and submit; the refresh, add-result and exchange-success paths clear it before reloading.
 */
package com.ixrorel.promise.ui.editExchange;

import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProviders;

import android.content.Intent;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.ixrorel.basic.recycler.GridLayoutManager;
import com.ixrorel.basic.refresh.RefreshLayout;
import com.ixrorel.promise.R;
import com.ixrorel.promise.beans.ShopBean;
import com.ixrorel.promise.library.BaseActivity;
import com.ixrorel.promise.library.bean.ChildDetailBean;
import com.ixrorel.promise.library.view.Button;
import com.ixrorel.promise.view.AutoClearAnimationFrameLayout;
import com.ixrorel.promise.view.ManageRewardHeadView;
import com.ixrorel.promise.widgets.LoadingWidget;
import com.ixrorel.promise.widgets.NetworkDisableWidget;

import app.recycler.GridOffsetDecoration;
import app.recycler.GridSpacingDecoration;
import ui.scroll.OffsetController;
import app.dimen.DensityUtils;
import toast.ToastUtil;
import app.adapter.RewardAdapter;
import app.event.ChildHolder;
import event.RefreshEvent;
import user.AccountManager;
import com.ixrorel.promise.ui.reward.RewardViewModel;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class EditExchangeActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Request code used when the grid click listener starts AddExchangeActivity.
     */
    public static final int REQUEST_ADD_EXCHANGE = 100;
    public RefreshLayout refreshLayout;
    public RecyclerView recyclerView;
    public RewardAdapter adapter;
    public Button confirmButton;
    public ChildDetailBean child;

    public RewardViewModel viewModel;
    public ManageRewardHeadView headView;
    public AutoClearAnimationFrameLayout loadingContainer;


    @Override
    public int getLayoutId() {
        return R.layout.activity_manage_exchange;
    }


    @Override
    public void initViews() {
        refreshLayout = findViewById(R.id.index_refresh_layout);
        recyclerView = findViewById(R.id.list_view);
        confirmButton = findViewById(R.id.btn_ok);
        headView = findViewById(R.id.m_reward_head);
        loadingContainer = findViewById(R.id.layout_msg);
    }

    @Override
    public boolean shouldInitData() {
        if (getIntent() != null && getIntent().getParcelableExtra
                ("child") != null)
            child = getIntent().getParcelableExtra("child");
        else
            child = AccountManager.getInstance().getCurrentChild();
        // A non-null intent extra wins over the current child, and false is returned only when
        // both sources give null.
        return child != null;
    }

    @Override
    public void initData() {

        // viewModel is created here and initListeners observes its LiveData, so initData has to
        // run before initListeners or those observe calls would hit a null field.
        viewModel = ViewModelProviders.of(this).get(RewardViewModel.class);

        OffsetController headerView = findViewById(R.id.refresh_header_view);

        refreshLayout.setViewHolder(headerView);
        refreshLayout.setRecyclerView(recyclerView);

        // The 3 here and in GridSpacingDecoration must match the span count given to the
        // GridLayoutManager below.
        GridOffsetDecoration gridEdgeDecoration = new GridOffsetDecoration(
                1,
                3,
                (int) DensityUtils.dpToPx(context, 14));
        recyclerView.addItemDecoration(gridEdgeDecoration);
        recyclerView.addItemDecoration(new GridSpacingDecoration(
                1,
                3,
                (int) DensityUtils.dpToPx(context, 125),
                (int) DensityUtils.dpToPx(context, 200)));

        adapter = new RewardAdapter();
        // This listener lets the loading container follow the refresh layout's scroll offset.
        refreshLayout.getScrollHelper().addListener(loadingContainer);
        recyclerView.setLayoutManager(new com.ixrorel.basic.recycler.GridLayoutManager(context, 3));
        recyclerView.setAdapter(adapter);

        headView.setData(child);

        // The list starts with one ShopBean whose productId is "-1". The shop-list observer
        // re-adds the same kind of item first on each result, so loaded gifts come after it.
        ShopBean bean = new ShopBean();
        bean.productId = "-1";
        adapter.addItem(bean);
        adapter.notifyItemInserted(0);
    }

    @Override
    public void loadData() {
        // Pull-to-refresh stays off until the shop-list observer sees code 1 and turns it back on;
        // a non-404 code-2 result turns it off again.
        refreshLayout.setCanRefresh(false);
        if (child != null) {
            viewModel.loadShops(child.getChildId());
            viewModel.loadRate(
                    child.getChildId());
        }
        showLoading();
    }

    @Override
    public void initListeners() {

        // integer is the clicked adapter position. Type 0 items toggle their selection, and the
        // confirm button shows only while at least one item is selected; any other type opens
        // AddExchangeActivity for this child.
        adapter.setOnItemClickListener(recyclerView, (itemType, view, integer) -> {
            if (itemType == 0) {
                adapter.toggleSelection(integer, adapter.getItem(integer));
                adapter.notifyItemChanged(integer, true);
                if (adapter.getSelectedItems().size() != 0) {
                    confirmButton.setVisibility(View.VISIBLE);
                } else {
                    confirmButton.setVisibility(View.GONE);
                }
                return;
            }

            Intent intent = new Intent(context, AddExchangeActivity.class);
            intent.putExtra("child", child);
            startActivityForResult(intent, REQUEST_ADD_EXCHANGE);
        });

        // The selection is dropped before reloading, and the shop-list observer hides the confirm
        // button when the new result arrives.
        refreshLayout.setOnRefreshListener(() -> {
            if (child != null) {
                adapter.getSelectedItems().clear();
                viewModel.loadShops(child.getChildId());
                viewModel.loadRate(
                        child.getChildId());
            }
        });

        // Every shop-list result, even null, first stops refreshing, hides and empties the loading
        // container, clears the adapter, hides the confirm button and re-adds the "-1" item. Code
        // 1 appends the loaded data and sets RESULT_OK for the caller. Code 2 with value 404 keeps
        // only the "-1" item, while any other code-2 value shows the retry widget and clears even
        // that item.
        viewModel.getShopList().observe(this, viewResultData -> {
            refreshLayout.setRefreshing(false);
            adapter.clearItems();
            confirmButton.setVisibility(View.GONE);
            ShopBean bean = new ShopBean();
            bean.productId = "-1";
            adapter.addItem(bean);
            if (loadingContainer.getVisibility() == View.VISIBLE) {
                loadingContainer.setVisibility(View.GONE);
                loadingContainer.removeAllViews();
            }
            if (viewResultData == null)
                return;
            switch (viewResultData.getCode()) {
                case 0:
                    break;
                case 1:
                    refreshLayout.setCanRefresh(true);
                    // 刷新数据
                    adapter.addAllItems(viewResultData.getData());
                    adapter.notifyDataSetChanged();
                    setResult(RESULT_OK);
                    break;
                case 2:
                    if (viewResultData.getValue() != 404) {
                        refreshLayout.setCanRefresh(false);
                        showNetworkError(v -> {
                            if (child != null) {
                                viewModel.loadShops(child.getChildId());
                                viewModel.loadRate(
                                        child.getChildId());
                            }
                        });
                        adapter.clearItems();
                    }
                    adapter.notifyDataSetChanged();
                    break;
            }
        });

        // Code 1 reloads gifts and rate and posts RefreshEvent(1), but only when a child is set;
        // any other code shows the result's message as a toast.
        viewModel.getExchangeResult().observe(this, viewResultData -> {
            if (viewResultData == null)
                return;
            if (viewResultData.getCode() == 1) {
                if (child != null) {
                    adapter.getSelectedItems().clear();
                    viewModel.loadShops(child.getChildId());
                    viewModel.loadRate(
                            child.getChildId());
                    EventBus.getDefault().post(new RefreshEvent(1));
                }
            } else {
                ToastUtil.show(context, viewResultData.getMessage());
            }
        });

        viewModel.getRate().observe(this, data -> {
            if (data == null)
                return;
            // Values are applied only on a successful load that carries data.
            if (data.getCode() == 1 && data.getData() != null) {
                Double exchangeRate = data.getData().getExchangeRate();
                headView.setRate(exchangeRate);

                Double maxIntegral = data.getData().getMaxIntegral();
                headView.setMax(maxIntegral);

            }
        });

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result of RESULT_OK reloads gifts for the shown child. The exchange rate
        // is not reloaded here.
        if (resultCode == RESULT_OK) {
            ChildDetailBean child = this.child;
            if (child != null) {
                adapter.getSelectedItems().clear();
                viewModel.loadShops(child.getChildId());
                EventBus.getDefault().post(new RefreshEvent(1));
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.btn_ok:
                submitExchange();
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSwitchChild(ChildHolder event) {
        // ChildHolder also carries other notices; only type 0 is a child switch.
        if (event.getType() != 0) return;
        // The header updates at once. The refresh layout is only put into its refreshing state,
        // and no load call is made here.
        child = event.getChild();
        headView.setData(child);
        refreshLayout.setRefreshing(true);
    }

    // 提交兑换
    private void submitExchange() {
        // Submits the adapter's current selection for the shown child. Nothing is sent
        // when there is no child.
        ChildDetailBean child = this.child;
        if (child != null) {
            // The selection is passed as getSelectedItems returns it, and the outcome arrives
            // through the getExchangeResult observer.
            SparseArray<ShopBean> selectedGifts = adapter.getSelectedItems();
            viewModel.submitSelectedShops(
                    selectedGifts,
                    child.getChildId(), 0);
        }
    }

    /**
     * Replaces the container's content with a centered NetworkDisableWidget whose click runs
     * refreshButtonAction; -2 is WRAP_CONTENT on both sides. The shop-list observer hides and
     * empties the container again on the next result.
     */
    private void showNetworkError(View.OnClickListener refreshButtonAction) {
        NetworkDisableWidget disableWidget = new NetworkDisableWidget(context);
        disableWidget.setOnClickListener(refreshButtonAction);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(-2, -2);
        params.gravity = Gravity.CENTER;
        loadingContainer.removeAllViews();
        loadingContainer.addView(disableWidget, params);
        if (loadingContainer.getVisibility() != View.VISIBLE)
            loadingContainer.setVisibility(View.VISIBLE);
    }

    /**
     * Uses the same container handling as showNetworkError, with a LoadingWidget; loadData calls
     * it right after starting the loads.
     */
    private void showLoading() {
        LoadingWidget loadingWidget = new LoadingWidget(context);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(-2, -2);
        params.gravity = Gravity.CENTER;
        loadingContainer.removeAllViews();
        loadingContainer.addView(loadingWidget, params);
        if (loadingContainer.getVisibility() != View.VISIBLE)
            loadingContainer.setVisibility(View.VISIBLE);
    }
}
