/*
 * Shows exchange orders in three swipeable tabs titled 全部, 待发货 and 已发货, and each tab is a list
 * fragment built with its own argument. shouldInitData builds the titles, and initData then hands
 * them to a FamilyTabAdapter that drives the MagicIndicator. initListeners uses that adapter, so
 * initData must already have run. Tapping a tab title moves the ViewPager through selectTab, while
 * ViewPagerHelper makes the indicator follow swipes. Any click routed to onClick closes the
 * screen.
 */
package com.ixrorel.promise.activities.protocol;

import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.ixrorel.promise.R;
import com.ixrorel.promise.library.BaseActivity;

import family.FamilyTabAdapter;

import app.fragments.ExchangeOrderListFragment;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

import net.lucode.hackware.magicindicator.ViewPagerHelper;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;

/**
 * 兑换订单
 */
public class ExchangeOrderActivity extends BaseActivity {
    public MagicIndicator indicator;
    public ViewPager viewPager;
    public ArrayList<String> titles;
    public FamilyTabAdapter adapter;

    @Override
    public boolean shouldInitData() {
        titles = new ArrayList<>();
        titles.add("全部");
        titles.add("待发货");
        titles.add("已发货");
        return true;
    }

    @Override
    public void initData() {
        adapter = new FamilyTabAdapter();
        adapter.addTitles(titles);
        adapter.notifyDataSetChanged();

        // The three fragments are built once, in the same order as the titles, so tab i pairs
        // title i with the fragment for argument 0, 2 or 10.
        final List<Fragment> fragments = new ArrayList<Fragment>();
        fragments.add(ExchangeOrderListFragment.newInstance(0));
        fragments.add(ExchangeOrderListFragment.newInstance(2));
        fragments.add(ExchangeOrderListFragment.newInstance(10));
        // Behavior 0 keeps FragmentPagerAdapter in its setUserVisibleHint mode rather than the
        // resume-only-current mode.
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
        CommonNavigator commonNavigator = new CommonNavigator(activity);
        commonNavigator.setAdapter(adapter);
        indicator.setNavigator(commonNavigator);
        // This binding lets page scrolls move the indicator, the opposite direction to selectTab,
        // which moves the pager from a tab tap.
        ViewPagerHelper.bind(indicator, viewPager);
    }

    public final void bindViews() {
        indicator = findViewById(R.id.exchange_order_type_indicator);
        viewPager = findViewById(R.id.view_pager);
    }

    private void selectTab(int position) {
        viewPager.setCurrentItem(position);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_exchange_order;
    }

    @Override
    public void initViews() {
        bindViews();
    }

    @Override
    public void onDelayedInit() {

    }

    @Override
    public void initListeners() {
        adapter.setListener(this::selectTab);
    }

    @Override
    public void onClick(View v) {
        finish();
    }
}
