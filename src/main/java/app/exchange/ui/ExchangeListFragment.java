/*
 * Shows one child's exchange items in a three-column grid led by a placeholder tile with productId
 * "-1". It lets the user select items or open a screen to add or create one, and it reloads on
 * pull-to-refresh or after an exchange succeeds. loadData reads exchangeType and childDetail from
 * the arguments, bindEvents builds the grid and takes RewardViewModel, and bindData wires clicks,
 * refresh and LiveData observers on the fields those two set. exchangeType 0 loads shops and any
 * other value loads the product list, each together with the rate. emptyView is a shared overlay
 * for either a loading or a network-error widget.
 */
package app.exchange.ui;

import android.app.Activity;
import android.content.Intent;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.RewardAdapter;
import app.binding.NetworkDisableLayouts;
import app.collect.ApiResult;
import app.dimen.DensityUtils;
import app.event.ModeHolder;
import app.recycler.GridOffsetDecoration;
import app.recycler.GridSpacingDecoration;
import toast.ToastUtil;

import com.ixrorel.basic.recycler.GridLayoutManager;
import com.ixrorel.basic.refresh.RefreshLayout;
import com.ixrorel.promise.R;
import com.ixrorel.promise.activities.CreateCustomExchangeActivity;
import com.ixrorel.promise.beans.ShopBean;
import app.fragment.BaseFragment;
import com.ixrorel.promise.library.bean.ChildDetailBean;
import com.ixrorel.promise.ui.editExchange.AddExchangeActivity;
import com.ixrorel.promise.ui.reward.RewardViewModel;
import com.ixrorel.promise.view.AutoClearAnimationFrameLayout;
import com.ixrorel.promise.widgets.LoadingWidget;
import com.ixrorel.promise.widgets.NetworkDisableWidget;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

import ui.scroll.OffsetController;

public class ExchangeListFragment extends BaseFragment {

    /**
     * Request codes for the two launch paths in onItemAction; onActivityResult does not check them
     * and reacts to RESULT_OK from either screen.
     */
    public static final int REQUEST_ADD_EXCHANGE = 1;
    public static final int REQUEST_CUSTOM_EXCHANGE = 2;

    public RefreshLayout refreshLayout;
    public RecyclerView recyclerView;
    public RewardAdapter exchangeAdapter;
    public RewardViewModel rewardViewModel;

    public AutoClearAnimationFrameLayout emptyView;
    /**
     * Read from the "child" argument; while it is null, retryLoad, reload, onLoadResult and the
     * success branch of handleRewardResult all do nothing.
     */
    public ChildDetailBean childDetail;

    /**
     * 0-添加兑换商品，其他-创建自定义兑换
     */
    public int exchangeType;

    /**
     * Retry handler for the network-error widget: reloads the list chosen by exchangeType plus the
     * rate, but unlike reload it keeps the current selection and leaves selectedShops untouched.
     */
    private void retryLoad(View view) {
        if (childDetail != null) {
            if (exchangeType == 0){
                rewardViewModel.loadShops(childDetail.getChildId());
            }else{
                rewardViewModel.loadProductList(childDetail.getChildId());
            }
            rewardViewModel.loadRate(childDetail.getChildId());
        }
    }

    /**
     * Action 0 toggles the item at position, rebinds only that item with a true payload, and
     * publishes the adapter's selection to the shared selectedShops LiveData; any other action
     * opens AddExchangeActivity with the child when exchangeType is 0, else
     * CreateCustomExchangeActivity.
     */
    private void onItemAction(int action, View itemView, int position) {
        if (action == 0) {
            exchangeAdapter.toggleSelection(position, exchangeAdapter.getItem(position));
            exchangeAdapter.notifyItemChanged(position, true);
            rewardViewModel.getSelectedShops().setValue(exchangeAdapter.getSelectedItems());
        } else {
            if (exchangeType == 0){
                Intent intent = new Intent(context, AddExchangeActivity.class);
                intent.putExtra("child", childDetail);
                startActivityForResult(intent,REQUEST_ADD_EXCHANGE);
            }else {
                startActivityForResult(new Intent(context, CreateCustomExchangeActivity.class),REQUEST_CUSTOM_EXCHANGE);
            }
        }
    }

    /**
     * Pull-to-refresh handler: clears the selection, reloads list and rate, then sets
     * selectedShops to null so observers see nothing selected.
     */
    private void reload() {
        if (childDetail != null) {
            exchangeAdapter.getSelectedItems().clear();
            if (exchangeType == 0){
                rewardViewModel.loadShops(childDetail.getChildId());
            }else{
                rewardViewModel.loadProductList(childDetail.getChildId());
            }
            rewardViewModel.loadRate(childDetail.getChildId());
            rewardViewModel.getSelectedShops().setValue(null);
        }
    }

    /**
     * Code 1 marks a successful exchange: the selection is cleared, list and rate reload, and
     * ModeHolder(1) is posted on the default EventBus; any other code shows the result message as
     * a toast, and a null result is ignored.
     */
    private void handleRewardResult(ApiResult result) {
        if (result == null) {
            return;
        }
        switch (result.getCode()) {
            case 1:
                if (childDetail != null) {
                    exchangeAdapter.getSelectedItems().clear();
                    if (exchangeType == 0){
                        rewardViewModel.loadShops(childDetail.getChildId());
                    }else{
                        rewardViewModel.loadProductList(childDetail.getChildId());
                    }
                    rewardViewModel.loadRate(childDetail.getChildId());
                    EventBus.getDefault().post(new ModeHolder(1));
                }
                break;
            default:
                ToastUtil.show(context, result.getMessage());
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            // 有更新则刷新数据
            refreshLayout.setRefreshing(true);
        }
    }

    @Override
    public void loadData() {
        if (getArguments() != null) {
            // Bundle.getInt returns 0 when "type" is absent, so a fragment created without that
            // argument runs in shop mode.
            exchangeType = getArguments().getInt("type");
            childDetail = getArguments().getParcelable("child");
        }
    }

    @Override
    public void prepareView(@NonNull View view) {
        refreshLayout = view.findViewById(R.id.refresh);
        recyclerView = view.findViewById(R.id.recycler_view);
        emptyView = view.findViewById(R.id.empty_view);
    }

    @Override
    public void bindEvents(@NonNull View view) {
        // The view model is taken from getActivity(), and only when getActivity() is non-null.
        if (getActivity() != null) {
            // Scoping to the activity gives every fragment of that activity the same
            // RewardViewModel instance, so selection and exchange results are shared with them.
            rewardViewModel = new ViewModelProvider(getActivity()).get(RewardViewModel.class);
        }

        OffsetController offsetController = view.findViewById(R.id.refresh_header_view);
        refreshLayout.setViewHolder(offsetController);
        refreshLayout.setRecyclerView(recyclerView);


        // The 14 dp margin is converted to pixels for the screen density; the 3 passed to both
        // decorations matches the three spans of the layout manager set below.
        int margin = DensityUtils.dpToPxInt(context, 14);
        GridOffsetDecoration gridOffsetDecoration = new GridOffsetDecoration(1, 3, margin);
        recyclerView.addItemDecoration(gridOffsetDecoration);

        GridSpacingDecoration gridSpacingDecoration = new GridSpacingDecoration(1, 3
                , 0, DensityUtils.dpToPxInt(context, 200));
        recyclerView.addItemDecoration(gridSpacingDecoration);

        exchangeAdapter = new RewardAdapter();
        recyclerView.setLayoutManager(new GridLayoutManager(context, 3));
        recyclerView.setAdapter(exchangeAdapter);

        // The placeholder tile sits at position 0 before any data arrives; onExchangeListLoaded
        // rebuilds it after each clear, except when a network error empties the grid.
        ShopBean shopBean = new ShopBean();
        shopBean.productId = "-1";
        exchangeAdapter.addItem(shopBean);
        exchangeAdapter.notifyItemChanged(0);
    }


    @Override
    public void onLoadResult(boolean isLoaded) {
        // isLoaded is not consulted; with a child present, the refresh state and loading overlay
        // are shown, and onExchangeListLoaded takes the overlay down.
        if (childDetail != null) {
            refreshLayout.setRefreshing(true);
            showLoading();
        }
    }

    @Override
    public void bindData(@NonNull View view) {

        exchangeAdapter.setOnItemClickListener(recyclerView, this::onItemAction);

        refreshLayout.setOnRefreshListener(this::reload);
        // Only one list LiveData is observed, picked by exchangeType, and both feed
        // onExchangeListLoaded; the fragment itself is the lifecycle owner.
        if (exchangeType == 0){
            rewardViewModel.getShopList().observe(
                    ExchangeListFragment.this,
                    this::onExchangeListLoaded
            );
        }else{
            rewardViewModel.getProductList().observe(
                    ExchangeListFragment.this,
                    this::onExchangeListLoaded
            );
        }
        rewardViewModel.getExchangeResult().observe(
                ExchangeListFragment.this,
                this::handleRewardResult
        );
    }

    /**
     * Each call stops refreshing, resets the adapter to the placeholder alone and hides the
     * overlay before reading the result; null stops there. Code 1 appends the data after the
     * placeholder and re-enables refresh. Code 2 with value 404 leaves just the placeholder, while
     * another value, say 500, disables refresh, shows the network-error widget wired to retryLoad
     * and empties the adapter, placeholder included.
     */
    public final void onExchangeListLoaded(ApiResult<List<ShopBean>> result) {
        refreshLayout.setRefreshing(false);
        exchangeAdapter.clearItems();
        // 默认加一个添加
        ShopBean shopBean = new ShopBean();
        shopBean.productId = "-1";
        exchangeAdapter.addItem(shopBean);

        if (emptyView.getVisibility() == View.VISIBLE) {
            emptyView.setVisibility(View.GONE);
            emptyView.removeAllViews();
        }

        if (result == null) {
            return;
        }
        switch (result.getCode()) {
            case 1:
                refreshLayout.setCanRefresh(true);
                exchangeAdapter.addAllItems(result.getData());
                exchangeAdapter.notifyDataSetChanged();
                break;
            case 2:
                if (result.getValue() != 404) {
                    refreshLayout.setCanRefresh(false);
                    showNetworkError(this::retryLoad);
                    exchangeAdapter.clearItems();
                }
                exchangeAdapter.notifyDataSetChanged();
                break;
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_edit_exchange;
    }

    /**
     * Returns null until bindEvents has created the adapter; otherwise it delegates to the
     * adapter's getSelectedItems.
     */
    public SparseArray<ShopBean> getSelectedItems() {
        return exchangeAdapter != null ? exchangeAdapter.getSelectedItems() : null;
    }

    /**
     * Replaces the overlay content with one centered network-error widget whose click goes to
     * listener, then shows the overlay; removing first keeps repeated calls from stacking widgets.
     */
    public final void showNetworkError(View.OnClickListener listener) {
        NetworkDisableWidget networkDisableWidget = new NetworkDisableWidget(context);
        FrameLayout.LayoutParams layoutParams = NetworkDisableLayouts.layoutNetworkDisable(networkDisableWidget, listener, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER;
        emptyView.removeAllViews();
        emptyView.addView(networkDisableWidget, layoutParams);
        if (emptyView.getVisibility() != View.VISIBLE) {
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Same overlay swap as showNetworkError, but with a centered LoadingWidget and no click
     * handling.
     */
    public final void showLoading() {
        LoadingWidget loadingWidget = new LoadingWidget(context);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER;
        emptyView.removeAllViews();
        emptyView.addView(loadingWidget, layoutParams);
        if (emptyView.getVisibility() != View.VISIBLE) {
            emptyView.setVisibility(View.VISIBLE);
        }
    }

}
