/*
 * Hosts two pages of CollectionHistoryFragment for one child behind a tab indicator; each page
 * gets the childBean and a type of 0 or 1 in its arguments. initData wires the tab adapter, the
 * indicator and a pager adapter that reads the fragments list. requestTabs then posts populateTabs
 * to the main thread, which adds the titles and fragments and notifies the pager. selectedTab
 * follows the selected page for getPageTitle. The create button opens HobbyCreateActivity for a
 * result, and any other click closes the screen.
 */
package com.ixrorel.promise.activities.hobby;

import android.app.ActivityOptions;
import android.content.Intent;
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

public class HobbyGroupListJoinActivity extends BaseActivity implements View.OnClickListener {

    public MagicIndicator indicator;
    public ViewPager viewPager;
    public FamilyTabAdapter tabAdapter;

    /**
     * Backs the pager adapter. It starts empty and populateTabs fills it once, with fragment i
     * matching title i.
     */
    public List<BaseFragment> fragments = new ArrayList<>();

    public ChildBean childBean;


    /**
     * Request code for the create screen started from onClick.
     */
    public static final int REQUEST_CREATE = 1000;


    @Override
    public int getLayoutId() {
        return R.layout.activity_hobby_join;
    }

    @Override
    public void initViews() {
        indicator = findViewById(R.id.magic_indicator);
        viewPager = findViewById(R.id.view_pager);
    }

    @Override
    public boolean shouldInitData() {
        childBean = getIntent().getParcelableExtra("childBean");
        // Reports whether the intent carried childBean, which every fragment's arguments include.
        return childBean != null;
    }

    @Override
    public void initData() {
        tabAdapter = new FamilyTabAdapter();
        CommonNavigator navigator = new CommonNavigator(activity);
        navigator.setAdapter(tabAdapter);
        navigator.setAdjustMode(true);
        indicator.setNavigator(navigator);
        // Count and items come from the live fragments list, which stays empty until populateTabs
        // adds to it and calls notifyDataSetChanged.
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
        // Keeps the indicator's selection in step with pager scrolling and page changes.
        ViewPagerHelper.bind(indicator, viewPager);

        requestTabs();

    }

    @Override
    public void onDelayedInit() {

    }

    @Override
    public void initListeners() {
        // Tapping a title in the indicator moves the pager to that index.
        tabAdapter.setListener(this::selectPage);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            // 记录当前标签，用于页面标题
            @Override
            public void onPageSelected(int position) {
                // Positions other than 0 and 1 leave selectedTab unchanged.
                switch (position) {
                    case 0:
                        selectedTab = "加入的";
                        break;
                    case 1:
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
        // observeOn delivers the emission on the main thread later, so populateTabs runs after
        // initData returns rather than inside it.
        disposables.add(Observable.just(0).observeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(integer -> populateTabs(integer)));
    }

    /**
     * Declared to throw Throwable to fit RxJava 3's Consumer, and the emitted integer is not used.
     * Titles and fragments are added in the same order, so tab 0 has type 0 and tab 1 has type 1.
     */
    private void populateTabs(Integer integer) throws Throwable {
        tabAdapter.addTitles(Arrays.asList("加入的", "全部"));
        tabAdapter.notifyDataSetChanged();

        for (int i = 0; i < 2; i++) {
            CollectionHistoryFragment fragment = new CollectionHistoryFragment();

            Bundle bundle = new Bundle();
            bundle.putParcelable("childBean", childBean);
            bundle.putInt("type", i);
            fragment.setArguments(bundle);

            fragments.add(fragment);
        }

        // Tells the pager the fragments list grew; requireNonNull fails at once if no adapter was
        // set.
        Objects.requireNonNull(viewPager.getAdapter()).notifyDataSetChanged();
    }

    @Override
    public String getPageTitle() {
        return "兴趣组列表-" + selectedTab;
    }

    /**
     * Starts at the first tab's title so getPageTitle is complete before any page change.
     */
    public String selectedTab = "加入的";

    private void selectPage(int index) {
        viewPager.setCurrentItem(index);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_create_hobby) {
            Intent intent = new Intent(activity, HobbyCreateActivity.class);
            // Started for result under REQUEST_CREATE, with custom enter and exit animations
            // passed as activity options.
            startActivityForResult(intent, REQUEST_CREATE, ActivityOptions.makeCustomAnimation(activity, R.anim.anim_alpha_in, R.anim.anim_alpha_out).toBundle());
        } else {
            finish();
        }
    }
}
