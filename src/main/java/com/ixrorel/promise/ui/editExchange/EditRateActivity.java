/*
 * Shows and edits the exchange rate of one child. The child comes from the "child" extra, or from
 * the user manager's current child when that extra is absent. The reward view model fetches the
 * rate, and its live data fills the head view. Any click other than back sends the head view's
 * rate and type through the same view model. A successful save copies the rate into the cached
 * child, posts bus events and closes the screen.
 */
package com.ixrorel.promise.ui.editExchange;

import android.view.View;

import androidx.lifecycle.ViewModelProvider;

import app.bean.ExchangeRateBean;
import app.collect.ApiResult;
import app.event.ChildHolder;
import app.event.ModeHolder;

import com.ixrorel.promise.R;
import com.ixrorel.promise.library.BaseActivity;
import com.ixrorel.promise.library.bean.ChildDetailBean;
import com.ixrorel.promise.ui.reward.RewardViewModel;
import com.ixrorel.promise.view.CreateRewardHeadView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import toast.ToastUtil;

import org.greenrobot.eventbus.ThreadMode;

import user.UserManager;

public class EditRateActivity extends BaseActivity implements View.OnClickListener {

    public RewardViewModel viewModel;
    public ChildDetailBean child;

    public CreateRewardHeadView headView;

    @Override
    public boolean shouldInitData() {
        if (getIntent() != null && getIntent().getParcelableExtra("child") != null) {
            child = getIntent().getParcelableExtra("child");
        } else {
            child = UserManager.getInstance().getCurrentChild();
        }
        return child != null;
    }

    @Override
    public void initData() {
        viewModel = new ViewModelProvider(this).get(RewardViewModel.class);

        // headView is assigned in initViews, so that method must have run before this one.
        headView.setChild(child);
        headView.hideDescBottom(true);
    }

    @Override
    public void initListeners() {
        // Both observers are bound to this activity's lifecycle, so results are not delivered once
        // it is destroyed.
        viewModel.getRate().observe(this, this::showRewardHead);
        viewModel.getUpdateResult().observe(this, this::handleSaveResult);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_back) {
            finish();
        } else {
            // Any view other than the back button that routes its clicks here saves the rate and
            // type currently shown in the head view.
            viewModel.updateExchangeRate(child.getChildId(), headView.getRate(), headView.getType());
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSwitchChild(ChildHolder holder) {
        // Only type 0 is handled, so the type 1 event this screen posts after saving does not make
        // it reload itself.
        if (holder.getType() == 0) {
            child = holder.getChild();
            headView.setChild(child);
            viewModel.loadRate(child.getChildId());
        }
    }

    /**
     * 显示积分汇率
     */
    private void showRewardHead(ApiResult<ExchangeRateBean> result) {
        if (result == null) {
            return;
        }
        // Only code 1 with data fills the head view; any other result leaves the shown rate as it
        // was, without a message.
        if (result.getCode() == 1 && result.getData() != null) {
            headView.setRate(result.getData().getExchangeRate(), result.getData().getRateType());
        }
    }

    /**
     * 处理更新结果
     */
    private void handleSaveResult(ApiResult<Boolean> result) {
        if (result == null) {
            return;
        }
        if (result.getCode() == 1) {
            EventBus.getDefault().post(new ModeHolder(1));
            // Only the rate is copied into the cached child; the rate type goes to the server but
            // is not stored here.
            child.setExchangeRate(headView.getRate());
            UserManager.getInstance().updateChild(child);
            EventBus.getDefault().post(new ChildHolder(1, child));
            ToastUtil.show(activity, "修改成功");
            finish();
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_edit_rate;
    }

    @Override
    public String getPageName() {
        return "设定积分价值";
    }

    @Override
    public void initViews() {
        headView = findViewById(R.id.layout_head);
    }

    @Override
    public void onDelayedInit() {
        viewModel.loadRate(child.getChildId());
    }
}
