/*
 * Lets the user pick items from a three-column grid of recommended shop items for one child and
 * submit them as exchange items. The child comes from the "child" intent extra. RewardViewModel
 * loads the recommendations and submits the selection, and its shopList and exchangeResult
 * LiveData feed onExchangeResult and onSaveResult. stateContainer lies over the grid with a
 * loading, empty or network-error view, and each helper clears it first so it holds one view at a
 * time. A successful save returns RESULT_OK and closes the screen.
 */
package com.ixrorel.promise.ui.editExchange;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import app.adapter.SelectableShopAdapter;
import app.binding.EmptyContentLayouts;
import app.binding.NetworkDisableLayouts;
import app.dimen.DensityUtils;
import app.recycler.GridOffsetDecoration;
import app.recycler.GridSpacingDecoration;
import app.collect.ApiResult;
import toast.ToastUtil;

import com.ixrorel.basic.recycler.GridLayoutManager;
import com.ixrorel.promise.R;
import com.ixrorel.promise.library.BaseActivity;
import com.ixrorel.promise.library.bean.ChildDetailBean;
import com.ixrorel.promise.ui.reward.RewardViewModel;
import com.ixrorel.promise.widgets.EmptyContentWidget;
import com.ixrorel.promise.widgets.LoadingWidget;
import com.ixrorel.promise.widgets.NetworkDisableWidget;

import java.util.Collection;

public class AddExchangeActivity extends BaseActivity implements View.OnClickListener {

    /*----------------------ui widget----------------------*/
    /**
     * 列表
     */
    public RecyclerView recyclerView;
    /**
     * 状态容器
     */
    public FrameLayout stateContainer;
    /*----------------------declare----------------------*/
    /**
     * viewmodel
     */
    public RewardViewModel viewModel;
    /**
     * 小孩详情
     */
    public ChildDetailBean childDetail;
    /**
     * 适配器
     */
    public SelectableShopAdapter adapter;

    @Override
    public int getLayoutId() {
        return R.layout.activity_add_exchange;
    }

    @Override
    public boolean shouldInitData() {
        // The child is read here, before the views exist. A missing extra makes this return false
        // and leaves childDetail null, which onDelayedInit also checks.
        childDetail = getIntent().getParcelableExtra("child");
        return childDetail != null;
    }

    @Override
    public void initViews() {
        recyclerView = findViewById(R.id.recycler_view);
        stateContainer = findViewById(R.id.state_container);
    }

    @Override
    public void initData() {
        // ViewModelProvider(this) scopes the view model to this activity, so it and its LiveData
        // outlive configuration changes.
        viewModel = new ViewModelProvider(this).get(RewardViewModel.class);
        int spanCount = 3;
        GridLayoutManager layoutManager = new GridLayoutManager(activity, spanCount);
        adapter = new SelectableShopAdapter();
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new GridSpacingDecoration(1, spanCount, DensityUtils.dpToPxInt(activity, 16), DensityUtils.dpToPxInt(activity, 200)));
        int offset = DensityUtils.dpToPxInt(activity, 12);
        GridOffsetDecoration gridOffsetDecoration = new GridOffsetDecoration(1, spanCount, offset);
        recyclerView.addItemDecoration(gridOffsetDecoration);
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        // The adapter is attached after the layout manager and decorations are set. Change
        // animations were switched off just above, so a selection toggle redraws the cell without
        // a cross-fade. That cast relies on the item animator being a SimpleItemAnimator, which
        // the default one is.
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onDelayedInit() {
        // The request starts and then the loading widget is shown. The result arrives through
        // shopList, and onExchangeResult hides the widget again.
        if (null != childDetail) {
            viewModel.loadRecommendedShops(childDetail.getChildId());
            showLoading();
        }
    }

    @Override
    public void initListeners() {
        // This needs adapter and viewModel from initData. The observers are bound to this
        // activity's lifecycle, so results are delivered only while it is started.
        adapter.setOnItemClickListener(recyclerView, this::onItemSelect);
        viewModel.getShopList().observe(this, this::onExchangeResult);
        viewModel.getExchangeResult().observe(this, this::onSaveResult);
    }

    /**
     * 空
     */
    public final void showEmptyView() {
        EmptyContentWidget emptyContentWidget = new EmptyContentWidget(activity);
        FrameLayout.LayoutParams params = EmptyContentLayouts.layoutEmptyContent(emptyContentWidget, "没内容哦", FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;
        stateContainer.removeAllViews();
        stateContainer.addView(emptyContentWidget, params);
        if (stateContainer.getVisibility() != View.VISIBLE) {
            stateContainer.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;
            // Only btn_ok submits; other ids fall through and are ignored.
            case R.id.btn_ok:
                saveExchanges();
                break;
        }
    }


    /**
     * 网络错误
     */
    public final void showNetworkError(View.OnClickListener listener) {
        NetworkDisableWidget networkDisableWidget = new NetworkDisableWidget(activity);
        FrameLayout.LayoutParams params = NetworkDisableLayouts.layoutNetworkDisable(
                networkDisableWidget,
                listener,
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT
        );
        params.gravity = Gravity.CENTER;
        stateContainer.removeAllViews();
        stateContainer.addView(networkDisableWidget, params);
        if (stateContainer.getVisibility() != View.VISIBLE) {
            stateContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 显示加载中
     */
    public final void showLoading() {
        LoadingWidget loadingWidget = new LoadingWidget(activity);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;
        stateContainer.removeAllViews();
        stateContainer.addView(loadingWidget, params);
        if (stateContainer.getVisibility() != View.VISIBLE) {
            stateContainer.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public String getPageTitle() {
        return "添加兑换项";
    }

    /**
     * 商品选择事件
     */
    private void onItemSelect(int index, View view, int position) {
        // toggleSelect flips the item's selected state. notifyItemChanged passes true as a
        // payload, so the adapter can rebind just that cell rather than the whole grid.
        adapter.toggleSelect(position, adapter.getItem(position));
        adapter.notifyItemChanged(position, true);
    }

    private void retryLoad(View view) {
        // Unlike onDelayedInit, a retry shows no loading widget. The network-error view stays
        // until the next result hides it.
        viewModel.loadRecommendedShops(childDetail.getChildId());
    }

    /**
     * 加载结果，1 为成功，2 为失败
     */
    private void onExchangeResult(ApiResult pair) {
        if (pair == null) {
            return;
        }
        // Any overlay is removed before the result is handled. A code other than 1 or 2 therefore
        // leaves the grid shown with no overlay.
        if (stateContainer.getVisibility() == View.VISIBLE) {
            stateContainer.setVisibility(View.GONE);
            stateContainer.removeAllViews();
        }
        if (pair.getCode() == 1) {
            adapter.clearItems();
            // getData is cast raw to a collection of the adapter's item type, and the list is
            // replaced, not appended.
            adapter.addAllItems((Collection) pair.getData());
            adapter.notifyDataSetChanged();
        } else if (pair.getCode() == 2) {
            // On failure the existing items stay. A value of 404 means no recommendations and
            // shows the empty view; any other value shows the network-error widget wired to
            // retryLoad.
            adapter.notifyDataSetChanged();
            if (pair.getValue() == 404) {
                showEmptyView();
            } else {
                showNetworkError(this::retryLoad);
            }
        }
    }

    private void onSaveResult(ApiResult pair) {
        if (pair == null) {
            return;
        }
        // On success the caller receives RESULT_OK. On any other code the screen stays open and
        // shows the message, so the user can try again.
        if (pair.getCode() == 1) {
            ToastUtil.show(activity, "保存成功");
            setResult(Activity.RESULT_OK);
            finish();
        } else {
            ToastUtil.show(activity, pair.getMessage());
        }
    }

    /**
     * 保存选择的商品
     */
    public final void saveExchanges() {
        // Sends whatever is selected, which may be nothing. The outcome comes back through
        // exchangeResult to onSaveResult.
        viewModel.submitExchange(adapter.getSelectedBeans(), childDetail);
    }
}
