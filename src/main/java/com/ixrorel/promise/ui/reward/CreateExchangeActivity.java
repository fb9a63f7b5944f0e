/*
 * Lets the user choose reward items for a child from a three-column grid, set an exchange rate in
 * the header, and submit both. The child and the step-mode flag come from the launching intent.
 * onDelayedInit puts a loading widget in stateContainer and asks RewardViewModel for the
 * recommended shops and the current rate. Observers registered in initListeners then either fill
 * the adapter or show an empty or network-error view, and pass the rate to the header. The next
 * button checks that something is selected, then sends the rate update and the exchange. On
 * success the activity either finishes or, in step mode, opens SignContractActivity and finishes
 * once that returns OK.
 */
package com.ixrorel.promise.ui.reward;

import android.app.Activity;
import android.content.Intent;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import app.adapter.SelectableShopAdapter;
import app.binding.EmptyContentLayouts;
import app.binding.NetworkDisableLayouts;
import app.bean.ExchangeRateBean;
import app.collect.ApiResult;
import app.dimen.DensityUtils;
import app.recycler.GridOffsetDecoration;
import app.recycler.GridSpacingDecoration;
import toast.ToastUtil;

import com.ixrorel.basic.recycler.GridLayoutManager;
import com.ixrorel.basic.refresh.RefreshLayout;
import com.ixrorel.promise.R;
import com.ixrorel.promise.library.BaseActivity;
import com.ixrorel.promise.library.bean.ChildDetailBean;
import com.ixrorel.promise.library.view.Button;
import com.ixrorel.promise.library.widgets.TopNavigationWidgets;
import com.ixrorel.promise.ui.sign.SignContractActivity;
import com.ixrorel.promise.view.CreateRewardHeadView;
import com.ixrorel.promise.widgets.EmptyContentWidget;
import com.ixrorel.promise.widgets.LoadingWidget;
import com.ixrorel.promise.widgets.NetworkDisableWidget;
import com.umeng.analytics.MobclickAgent;

import java.util.Collection;
import java.util.Objects;

public class CreateExchangeActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Read from the "child" extra. Every load and submit uses its id, so it must be set before
     * onDelayedInit runs.
     */
    public ChildDetailBean child;
    /**
     * Comes from the "isStep" extra. It picks the button label, hides the back arrow, blocks the
     * back key and chains a successful exchange into contract signing.
     */
    public boolean isStepMode;

    public RefreshLayout refreshLayout;
    public RecyclerView recyclerView;
    public FrameLayout stateContainer;
    public SelectableShopAdapter adapter;
    public Button nextButton;
    public CreateRewardHeadView headView;
    public TopNavigationWidgets titleBar;

    public RewardViewModel viewModel;

    /**
     * Matched in onActivityResult to recognise the return from SignContractActivity.
     */
    public static final int REQUEST_SIGN_CONTRACT = 100;

    @Override
    public int getLayoutId() {
        return R.layout.activity_create_reward;
    }

    @Override
    public void initViews() {
        refreshLayout = findViewById(R.id.refresh_layout);
        recyclerView = findViewById(R.id.recycler_view);
        stateContainer = findViewById(R.id.state_container);
        nextButton = findViewById(R.id.btn_next);
        headView = findViewById(R.id.c_reward_head);
        titleBar = findViewById(R.id.title);
    }

    @Override
    public boolean shouldInitData() {
        // This method returns true whatever the extras hold, so setup goes on even if "child" is
        // absent.
        child = getIntent().getParcelableExtra("child");
        isStepMode = getIntent().getBooleanExtra("isStep", false);
        return true;
    }

    @Override
    public void initData() {
        refreshLayout.setCanRefresh(false);
        // The provider is scoped to this activity, so the model and its LiveData outlive
        // configuration changes.
        viewModel = new ViewModelProvider(this).get(RewardViewModel.class);

        // The 12dp gap is converted to pixels once and given to the offset decoration.
        int hSpace = DensityUtils.dpToPxInt(activity, 12);
        GridOffsetDecoration gridOffsetDecoration = new GridOffsetDecoration(1, 3, hSpace);
        adapter = new SelectableShopAdapter();
        recyclerView.setLayoutManager(new GridLayoutManager(activity, 3));
        // The span count of 3 passed to the decoration matches the three columns of the layout
        // manager.
        recyclerView.addItemDecoration(
                new GridSpacingDecoration(1, 3, DensityUtils.dpToPxInt(activity, 310), DensityUtils.dpToPxInt(activity, 200))
        );
        refreshLayout.setRecyclerView(recyclerView);
        // The header is registered as a listener on the refresh layout's scroll helper.
        refreshLayout.getScrollHelper().addListener(headView);
        recyclerView.addItemDecoration(gridOffsetDecoration);
        recyclerView.setAdapter(adapter);
        ((SimpleItemAnimator) Objects.requireNonNull(recyclerView.getItemAnimator())).setSupportsChangeAnimations(false);

        headView.setChild(child);
        // The button label tells a step-mode user that another screen follows, and tells other
        // users that this screen completes the flow.
        if (isStepMode) {
            nextButton.setText("下一步");
        } else {
            nextButton.setText("完成");
        }
        // The back arrow is hidden in step mode, which matches onKeyDown swallowing the back key.
        titleBar.setBackHidden(isStepMode);

        MobclickAgent.onEvent(getApplicationContext(), "create-exchange");
    }

    @Override
    public void onDelayedInit() {
        // The loading widget stays until the first shop-list result. The rate result does not
        // clear it.
        showLoading();
        viewModel.loadRecommendedShops(child.getChildId());
        viewModel.loadRate(child.getChildId());
    }

    @Override
    public void initListeners() {
        // A tap toggles that cell's selection instead of navigating.
        adapter.setOnItemClickListener(recyclerView, (type, view, position) -> toggleItem(type, view, position));
        viewModel.getShopList().observe(this, this::onRewardListResult);
        viewModel.getExchangeResult().observe(this, this::onExchangeResult);
        viewModel.getRate().observe(this, this::onRateResult);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @androidx.annotation.Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK return from signing completes the flow, and this activity then reports OK to
        // its own caller. Any other result leaves the user on this page.
        if (requestCode == REQUEST_SIGN_CONTRACT && resultCode == Activity.RESULT_OK) {
            setResult(Activity.RESULT_OK);
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // In step mode super is skipped, so the activity stays open. The analytics event is logged
        // in both cases.
        if (!isStepMode) {
            super.onBackPressed();
        }
        MobclickAgent.onEvent(activity, "exit-exchange", "返回键");
    }

    private void toggleItem(int type, View view, int position) {
        // The adapter keeps the selection state. notifyItemChanged redraws only the toggled
        // position.
        adapter.toggleSelect(position, adapter.getItem(position));
        adapter.notifyItemChanged(position);
    }

    @Override
    public void onClick(View view) {
        // Any clicked view that is not btn_back is handled as the next button.
        if (view.getId() == R.id.btn_back) {
            finish();
            MobclickAgent.onEvent(activity, "exit-exchange", "头部返回按钮");
        } else {
            // With no selection, nothing is sent and a toast asks for at least one item.
            if (adapter.getSelectedBeans().size() == 0) {
                ToastUtil.show(activity, "请至少选择一个");
                return;
            }
            MobclickAgent.onEvent(activity, "create-exchange-rate", headView.getRate() + "");
            // The rate update and the exchange submit start together without waiting for each
            // other. Only exchangeResult is observed here, so the outcome of the rate update does
            // not affect navigation.
            viewModel.updateExchangeRate(child.getChildId(), headView.getRate(), headView.getType());
            viewModel.submitExchange(adapter.getSelectedBeans(), child);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // In step mode the back key is swallowed
        if (isStepMode) {
            // Returns true only for the back key, which consumes it. Other keys in step mode
            // return false without reaching super.
            return keyCode == KeyEvent.KEYCODE_BACK;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Shows a loading widget centred horizontally, 30dp from the top of the state container.
     */
    public final void showLoading() {
        LoadingWidget widget = new LoadingWidget(activity);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
        layoutParams.topMargin = DensityUtils.dpToPxInt(activity, 30);
        // Clearing first keeps the container to one state widget at a time. The same step is used
        // in showNetworkError and showEmptyView.
        stateContainer.removeAllViews();
        stateContainer.addView(widget, layoutParams);
        if (stateContainer.getVisibility() != View.VISIBLE) {
            stateContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The listener is attached to the widget as its retry action. Here that is reloadData.
     */
    public final void showNetworkError(View.OnClickListener listener) {
        NetworkDisableWidget widget = new NetworkDisableWidget(activity);
        FrameLayout.LayoutParams layoutParams = NetworkDisableLayouts.layoutNetworkDisable(
                widget,
                listener,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
        stateContainer.removeAllViews();
        stateContainer.addView(widget, layoutParams);
        if (stateContainer.getVisibility() != View.VISIBLE) {
            stateContainer.setVisibility(View.VISIBLE);
        }
    }

    public final void showEmptyView() {
        EmptyContentWidget widget = new EmptyContentWidget(activity);
        FrameLayout.LayoutParams layoutParams = EmptyContentLayouts.layoutEmptyContent(
                widget,
                "没内容哦",
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
        stateContainer.removeAllViews();
        stateContainer.addView(widget, layoutParams);
        if (stateContainer.getVisibility() != View.VISIBLE) {
            stateContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Takes a View so it can be passed as the click listener of the network-error widget. It
     * repeats both loads from onDelayedInit but does not show loading again.
     */
    private void reloadData(View view) {
        viewModel.loadRecommendedShops(child.getChildId());
        viewModel.loadRate(child.getChildId());
    }

    /**************结果处理区域****************/

    private void onRewardListResult(ApiResult result) {
        // Each list result first removes the loading widget or the previous state view.
        if (stateContainer.getVisibility() == View.VISIBLE) {
            stateContainer.setVisibility(View.GONE);
            stateContainer.removeAllViews();
        }
        if (null == result) {
            return;
        }
        // Code 1 is the ViewModel's success wrapper. The items are replaced, not appended, so a
        // retry does not duplicate the list.
        if (result.getCode() == 1) {
            adapter.clearItems();
            adapter.addAllItems((Collection) result.getData());
            adapter.notifyDataSetChanged();
        } else {
            // A failure whose value is 404 shows the empty view. Any other failure shows the
            // network-error view with retry. Both cases also toast the message.
            if (result.getValue() == 404) {
                showEmptyView();
            } else {
                showNetworkError(this::reloadData);
            }
            ToastUtil.show(activity, result.getMessage());
        }
    }

    private void onExchangeResult(ApiResult result) {
        if (null == result) {
            return;
        }
        if (result.getCode() == 1) {
            // RESULT_OK is set before the branch, so the caller sees OK whether this activity
            // finishes now or after signing.
            setResult(Activity.RESULT_OK);
            if (isStepMode) {
                Intent intent = new Intent(activity, SignContractActivity.class);
                intent.putExtra("child", child);
                intent.putExtra("isStep", isStepMode);
                // The child and the step flag are passed on. The reply comes back through
                // onActivityResult with REQUEST_SIGN_CONTRACT.
                startActivityForResult(intent, REQUEST_SIGN_CONTRACT);
            } else {
                finish();
            }
        } else {
            // On failure the page stays open with the selection kept, so the user can press the
            // button again.
            ToastUtil.show(activity, result.getMessage());
        }

    }

    private void onRateResult(ApiResult result) {
        if (null == result) {
            return;
        }
        // The header is updated only on success with non-null data. A failed rate load leaves the
        // header as it was.
        if (result.getCode() == 1 && null != result.getData()) {
            double rate = ((ExchangeRateBean) result.getData()).getExchangeRate();
            headView.setRate(rate, 1);
        }
    }

    @Override
    public String getPageName() {
        return "制定奖励标准";
    }
}
