/*
 * Shows a child's homework as three swipeable pages whose tab strip and pager stay in step.
 * shouldInitData reads the child and group id from the launching intent. initData then builds one
 * list fragment per status, each with a matching title, and initListeners makes a tab tap move the
 * pager. fragments and tabTitles share index order, so positions 0, 1 and 2 mean the same page in
 * both.
 */
package com.ixrorel.promise.activities;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.fragment.BaseFragment;
import app.fragments.HomeworkListFragment;
import family.FamilyTabAdapter;

import com.ixrorel.promise.R;
import com.ixrorel.promise.library.BaseActivity;
import com.ixrorel.promise.library.bean.ChildBean;

import java.util.ArrayList;
import java.util.List;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;

import net.lucode.hackware.magicindicator.ViewPagerHelper;

public class AllHomeworkActivity extends BaseActivity {

    public MagicIndicator magicIndicator;
    public ViewPager viewPager;
    /**
     * The pager adapter reads this list on every getCount and getItem call, so its order fixes
     * which fragment each position shows.
     */
    public List<BaseFragment> fragments = new ArrayList<>();  // 存储作业页面的集合
    public ArrayList<String> tabTitles = new ArrayList<>(); // 存储作业页面的标题
    public ChildBean child; // 孩子实体类
    public FamilyTabAdapter tabAdapter; // 标题适配器
    public String groupId; // 组id



    @Override
    public void initViews() {
        magicIndicator = findViewById(R.id.magic_indicator);
        viewPager = findViewById(R.id.view_pager);
    }

    @Override
    public boolean shouldInitData() {
        // 获取孩子实体类
        child = getIntent().getParcelableExtra("child");
        groupId = getIntent().getStringExtra("groupId");
        return true;
    }







    @Override
    public int getLayoutId() {
        return R.layout.activity_all_homework;
    }

    @Override
    public void initData() {

        // 依次对应未完成、已提交、已完成三个标签页
        fragments.add(HomeworkListFragment.newInstance(0,child,groupId));
        fragments.add(HomeworkListFragment.newInstance(1,child,groupId));
        fragments.add(HomeworkListFragment.newInstance(2,child,groupId));

        tabTitles.add("未完成");
        tabTitles.add("已提交");
        tabTitles.add("已完成");

        tabAdapter = new FamilyTabAdapter();

        // 设置导航栏滑动方式
        CommonNavigator navigator = new CommonNavigator(activity);
        navigator.setAdapter(tabAdapter);
        navigator.setAdjustMode(true);
        magicIndicator.setNavigator(navigator);

        // 设置适配器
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
        // Titles are handed over only after the pager adapter is set, and notifyDataSetChanged
        // asks the navigator to draw the three tabs.
        tabAdapter.addTitles(tabTitles);
        tabAdapter.notifyDataSetChanged();
        // Binding comes last so that swipes and page changes move the indicator's highlighted tab.
        ViewPagerHelper.bind(magicIndicator, viewPager);

    }

    private void setCurrentPage(int position) {
        viewPager.setCurrentItem(position);
    }

    @Override
    public void onDelayedInit() {

    }

    @Override
    public void initListeners() {
        // tabAdapter is only created in initData, so this needs initData to have run first; the
        // tapped tab's position goes straight to the pager.
        tabAdapter.setListener(position -> {
            setCurrentPage(position);
        });
    }

    @Override
    public void onClick(View v) {
        // The clicked view's id is not checked, so any click routed here closes the screen.
        finish();
    }


}
