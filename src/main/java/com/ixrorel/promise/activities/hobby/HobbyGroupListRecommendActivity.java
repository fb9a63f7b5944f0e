/*
 * Uses the same tab-and-pager setup as the join screen but with a single page: one
 * CollectionHistoryFragment that receives the childBean and type 1. initData installs the
 * indicator and a pager adapter over the fragments list. requestTabs posts populateTabs to the
 * main thread to fill that list, and selectedTab feeds getPageTitle. Any click sets RESULT_OK
 * before finishing.
 */
package com.ixrorel.promise.activities.hobby;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.fragments.CollectionHistoryFragment;
import net.lucode.hackware.magicindicator.ViewPagerHelper;

import com.ixrorel.promise.R;
import com.ixrorel.promise.library.BaseActivity;
import app.fragment.BaseFragment;
import com.ixrorel.promise.library.bean.ChildBean;

import family.FamilyTabAdapter;

import androidx.annotation.NonNull;

import io.reactivex.rxjava3.core.Observable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;

public class HobbyGroupListRecommendActivity extends BaseActivity implements View.OnClickListener {
    public MagicIndicator indicator;
    public ViewPager viewPager;
    public FamilyTabAdapter tabAdapter;

    /**
     * Holds the single page once populateTabs runs; the pager adapter reads this list directly.
     */
    public List<BaseFragment> fragments = new ArrayList<>();

    public ChildBean childBean;


    @Override
    public int getLayoutId() {
        return R.layout.activity_hobby_recommend;
    }

    @Override
    public void initViews() {
        indicator = findViewById(R.id.magic_indicator);
        viewPager = findViewById(R.id.view_pager);
    }

    @Override
    public boolean shouldInitData() {
        childBean = getIntent().getParcelableExtra("childBean");
        // Reports whether childBean arrived; the fragment's arguments carry it.
        return childBean != null;
    }

    @Override
    public void initData() {
        tabAdapter = new FamilyTabAdapter();
        CommonNavigator navigator = new CommonNavigator(activity);
        navigator.setAdapter(tabAdapter);
        navigator.setAdjustMode(true);
        indicator.setNavigator(navigator);
        // The count comes from the fragments list and stays 0 until populateTabs adds its page and
        // notifies.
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
        ViewPagerHelper.bind(indicator, viewPager);

        requestTabs();

    }

    @Override
    public void onDelayedInit() {

    }

    @Override
    public void initListeners() {
        // Title taps move the pager; with one page, index 0 is the only target.
        tabAdapter.setListener(this::selectPage);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            // 记录当前标签，用于页面标题
            @Override
            public void onPageSelected(int position) {
                // Only position 0 exists, so selectedTab keeps its initial value.
                switch (position) {
                    case 0:
                        selectedTab = "全部";
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    public final void requestTabs() {
        // observeOn posts the emission to the main thread, so the tab is added after initData
        // returns.
        disposables.add(Observable.just(0).observeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(integer -> populateTabs(integer)));
    }

    /**
     * Throws Throwable to fit RxJava 3's Consumer; the integer is not used.
     */
    private void populateTabs(Integer integer) throws Throwable {
        tabAdapter.addTitles(Arrays.asList("全部"));
        tabAdapter.notifyDataSetChanged();

        for (int i = 0; i < 1; i++) {
            CollectionHistoryFragment fragment = new CollectionHistoryFragment();
            Bundle bundle = new Bundle();
            bundle.putParcelable("childBean", childBean);
            // The loop runs once with i = 0, so i+1 makes the only page type 1, where the join
            // screen's first page has type 0.
            bundle.putInt("type", i+1);
            fragment.setArguments(bundle);

            fragments.add(fragment);
        }

        // Tells the pager that its one fragment was added.
        Objects.requireNonNull(viewPager.getAdapter()).notifyDataSetChanged();
    }

    @Override
    public String getPageTitle() {
        return "兴趣组列表-" + selectedTab;
    }

    /**
     * Matches the only tab title, so getPageTitle is complete from the start.
     */
    public String selectedTab = "全部";

    private void selectPage(int index) {
        viewPager.setCurrentItem(index);
    }

    @Override
    public void onClick(View v) {
        // RESULT_OK is set on every click, so a caller that started this screen for a result gets
        // RESULT_OK whenever it closes through onClick.
        setResult(RESULT_OK);
        finish();
    }
}
