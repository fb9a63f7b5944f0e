/*
 * Shows a child's exchange items on two tabbed pages, type 0 "兑换项" and type 1 "自定义", each an
 * ExchangeListFragment. A header shows the child's exchange rate and maximum. The child comes from
 * the "child" extra or, if that is missing, UserManager's current child. RewardViewModel links the
 * parts. Its rate LiveData fills the header. Its selectedShops LiveData is reset on each page
 * change; it decides whether the save button shows and is what btn_ok submits, along with the
 * current page index. Finishing always reports RESULT_OK.
 */
package com.ixrorel.promise.ui.editExchange;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.lifecycle.ViewModelProvider;
import androidx.viewpager.widget.ViewPager;

import androidx.annotation.NonNull;
import app.bean.ExchangeRateBean;
import app.exchange.ui.ExchangeListFragment;
import net.lucode.hackware.magicindicator.ViewPagerHelper;
import app.collect.ApiResult;
import family.FamilyTabAdapter;
import user.UserManager;

import com.ixrorel.promise.R;
import com.ixrorel.promise.library.BaseActivity;
import com.ixrorel.promise.library.bean.ChildDetailBean;
import com.ixrorel.promise.library.view.Button;
import com.ixrorel.promise.ui.reward.RewardViewModel;
import com.ixrorel.promise.view.ManageRewardHeadView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;

/**
 * 可编辑的兑换列表
 */
public class EditExchangeListActivity extends BaseActivity
        implements View.OnClickListener {

    /*-------------------- ui widget ----------------------*/
    /**
     * 头部
     */
    public ManageRewardHeadView headView;
    /**
     * 标签栏
     */
    public MagicIndicator indicator;
    /**
     * 页视
     */
    public ViewPager viewPager;
    /**
     * 保存按钮
     */
    public Button saveButton;
    /*-------------------- declare ------------------------*/
    /**
     * 子页集合
     */
    public List<ExchangeListFragment> fragments = new ArrayList<>();
    /**
     * 页签适配器
     */
    public FamilyTabAdapter tabAdapter;
    /**
     * 页码标题
     */
    public ArrayList<String> titles = new ArrayList<>();
    /**
     * 小孩
     */
    public ChildDetailBean child;
    /**
     * viewmodel
     */
    public RewardViewModel viewModel;

    @Override
    public int getLayoutId() {
        return R.layout.activity_manage_exchange;
    }

    @Override
    public boolean shouldInitData() {
        // The intent extra wins over the current child. If neither exists this returns false and
        // child stays null, which onDelayedInit also checks.
        if (getIntent() != null && getIntent().getParcelableExtra("child") != null) {
            child = getIntent().getParcelableExtra("child");
        } else {
            child = UserManager.getInstance().getCurrentChild();
        }
        return child != null;
    }

    @Override
    public void initViews() {
        headView = findViewById(R.id.m_reward_head);
        indicator = findViewById(R.id.magic_indicator);
        viewPager = findViewById(R.id.view_pager);
        saveButton = findViewById(R.id.btn_ok);
    }

    @Override
    public void initData() {
        viewModel = new ViewModelProvider(this).get(RewardViewModel.class);
        headView.setData(child);
        // Both pages use one fragment class and differ only in the "type" argument, 0 or 1. Both
        // get the same child.
        Fragment rewardFragment = new ExchangeListFragment();
        Bundle rewardArgs = new Bundle();
        rewardArgs.putInt("type", 0);
        rewardArgs.putParcelable("child", child);
        rewardFragment.setArguments(rewardArgs);

        Fragment punishFragment = new ExchangeListFragment();
        Bundle punishArgs = new Bundle();
        punishArgs.putInt("type", 1);
        punishArgs.putParcelable("child", child);
        punishFragment.setArguments(punishArgs);

        fragments.add((ExchangeListFragment) rewardFragment);
        fragments.add((ExchangeListFragment) punishFragment);
        titles.add("兑换项");
        titles.add("自定义");

        tabAdapter = new FamilyTabAdapter();
        CommonNavigator commonNavigator = new CommonNavigator(activity);
        commonNavigator.setAdapter(tabAdapter);
        indicator.setNavigator(commonNavigator);
        // Passing 0 selects FragmentPagerAdapter's set-user-visible-hint behaviour, where
        // fragments the pager keeps are resumed, not only the current one. Pages come from the
        // prebuilt list, so page order matches titles order.
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager(), 0) {
            @Override
            public int getCount() {
                return fragments.size();
            }

            @NonNull
            @Override
            public Fragment getItem(int position) {
                return fragments.get(position);
            }
        });
        // Titles are added after the navigator adapter is set, so notifyDataSetChanged is needed
        // for the tabs to appear. ViewPagerHelper then keeps the indicator in step with pager
        // scrolling.
        tabAdapter.addTitles(titles);
        tabAdapter.notifyDataSetChanged();
        ViewPagerHelper.bind(indicator, viewPager);
    }

    @Override
    public void onDelayedInit() {
        if (null == child) {
            return;
        }
        // Only the exchange rate is requested here; it arrives through getRate at onRateLoaded.
        viewModel.loadRate(child.getChildId());
    }

    @Override
    public void initListeners() {
        // Tab clicks move the pager, and pager moves update the indicator through the helper
        // binding, so the two stay in step both ways.
        tabAdapter.setListener(this::selectPage);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                // Setting null first makes observers see an empty selection, which hides the save
                // button, before the new page's own selection is set.
                viewModel.getSelectedShops().setValue(null);
                viewModel.getSelectedShops().setValue(fragments.get(i).getSelectedItems());
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
        viewModel.getRate().observe(this, this::onRateLoaded);
        viewModel.getSelectedShops().observe(this, this::updateSaveVisibility);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.btn_edit_rate:
                Intent intent = new Intent(activity, EditRateActivity.class);
                intent.putExtra("child", child);
                startActivity(intent);
                MobclickAgent.onEvent(activity, "setting-edit-rate");
                break;
            case R.id.btn_ok:
                // Submits only a non-empty selection, passing the child id and the current page
                // index, 0 or 1.
                if (viewModel.getSelectedShops().getValue() != null && viewModel.getSelectedShops().getValue().size() > 0) {
                    viewModel.submitSelectedShops(viewModel.getSelectedShops().getValue(), child.getChildId(), viewPager.getCurrentItem());
                }
                break;
        }
    }

    @Override
    public String getPageTitle() {
        return "编辑兑换类别";
    }

    /**
     * 页签点击事件
     */
    private void selectPage(int position) {
        viewPager.setCurrentItem(position);
    }

    @Override
    public void finish() {
        // Every exit, including back, sets RESULT_OK, so a caller started for result sees OK even
        // when nothing was saved.
        setResult(Activity.RESULT_OK);
        super.finish();
    }

    private void onRateLoaded(ApiResult result) {
        if (result == null) {
            return;
        }
        // The header changes only when the code is 1 and data is present. Rate and maximum are
        // boxed Doubles and are handed to the header as they are.
        if (result.getCode() == 1 && result.getData() != null) {
            Double exchangeRate = ((ExchangeRateBean) result.getData()).getExchangeRate();
            headView.setRate(exchangeRate);
            Double maxIntegral = ((ExchangeRateBean) result.getData()).getMaxIntegral();
            headView.setMax(maxIntegral);
        }
    }


    private void updateSaveVisibility(SparseArray selected) {
        // The save button is hidden for a null or empty selection and shown once at least one item
        // is selected.
        if (selected == null || selected.size() <= 0) {
            saveButton.setVisibility(View.GONE);
        } else {
            saveButton.setVisibility(View.VISIBLE);
        }
    }
}
