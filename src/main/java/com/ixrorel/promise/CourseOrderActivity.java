/*
 * Shows orders as three swipeable pages under a tab strip. initData builds one OrderListFragment
 * per tab with a matching title and feeds them to a ViewPager and a MagicIndicator. It then binds
 * the two so that scrolling the pager moves the tabs. initListeners makes a tab click select its
 * page.
 */
package com.ixrorel.promise;

import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import androidx.annotation.NonNull;

import com.ixrorel.promise.library.BaseActivity;

import family.FamilyTabAdapter;

import app.fragment.BaseFragment;

import app.fragments.OrderListFragment;

import net.lucode.hackware.magicindicator.ViewPagerHelper;

import java.util.ArrayList;
import java.util.List;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;

public class CourseOrderActivity extends BaseActivity {

    public MagicIndicator magicIndicator;
    public ViewPager viewPager;
    public String childId;
    public String groupId;

    public FamilyTabAdapter navigatorAdapter;
    public List<BaseFragment> fragments = new ArrayList<>();
    public ArrayList<String> titles = new ArrayList<>();

    @Override
    public void initViews() {
        magicIndicator = findViewById(R.id.magic_indicator);
        viewPager = findViewById(R.id.view_pager);
    }

    @Override
    public boolean shouldInitData() {
        // Either id is null when the intent lacks that extra.
        childId = getIntent().getStringExtra("childId");
        groupId = getIntent().getStringExtra("groupId");
        return true;
    }

    @Override
    public void initData() {
        // Fragment i and title i must line up: indices 0, 1 and 2 pair with the three titles added
        // below, and both the pager and the tab strip rely on that order.
        fragments.add(OrderListFragment.newInstance(0));
        fragments.add(OrderListFragment.newInstance(1));
        fragments.add(OrderListFragment.newInstance(2));
        titles.add("全部");
        titles.add("已支付");
        titles.add("退款/退课");

        navigatorAdapter = new FamilyTabAdapter();

        CommonNavigator commonNavigator = new CommonNavigator(activity);
        commonNavigator.setAdapter(navigatorAdapter);
        commonNavigator.setAdjustMode(true);

        magicIndicator.setNavigator(commonNavigator);

        // getItem returns the instances kept in fragments rather than creating new ones. Behavior
        // 0 is the set-user-visible-hint mode of FragmentPagerAdapter.
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager(), 0) {

            @Override
            public int getCount() {
                return fragments.size();
            }

            @NonNull
            @Override
            public Fragment getItem(int i) {
                return fragments.get(i);
            }
        });

        navigatorAdapter.addTitles(titles);
        navigatorAdapter.notifyDataSetChanged();

        ViewPagerHelper.bind(magicIndicator, viewPager);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_course_order;
    }

    @Override
    public void onDelayedInit() {

    }

    @Override
    public void initListeners() {
        // navigatorAdapter is created in initData, so this needs initData to have run first;
        // otherwise it throws NullPointerException.
        navigatorAdapter.setListener(this::selectPage);
    }

    private void selectPage(int position) {
        viewPager.setCurrentItem(position);
    }

    @Override
    public void onClick(View view) {
        // Any click routed to this handler closes the page.
        finish();
    }

    @Override
    public String getPageTitle() {
        return "订单";
    }
}
