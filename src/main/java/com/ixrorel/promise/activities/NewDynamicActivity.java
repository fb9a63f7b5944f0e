/*
 * Hosts three tabbed pages for one child (growth records, moments and album) in a ViewPager whose
 * tabs come from a MagicIndicator. shouldInitData reads the child and the starting tab from the
 * intent. initData then puts the child into the activity-scoped DiaryChildViewModel and builds the
 * pager and tabs. Tab clicks move the pager through selectPage.
 */
package com.ixrorel.promise.activities;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.lifecycle.ViewModelProvider;
import androidx.viewpager.widget.ViewPager;

import com.ixrorel.promise.R;
import com.ixrorel.promise.fragments.index.center.DiaryChildViewModel;
import com.ixrorel.promise.library.BaseActivity;
import com.ixrorel.promise.library.bean.ChildDetailBean;

import java.util.ArrayList;
import java.util.List;

import app.fragment.BaseFragment;
import app.fragment.center.ChildAlbumFragment;
import app.fragment.center.DiaryListFragment;
import app.fragment.center.GroupNewsListFragment;
import net.lucode.hackware.magicindicator.ViewPagerHelper;

import family.FamilyTabAdapter;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;

public class NewDynamicActivity extends BaseActivity implements View.OnClickListener {

    public MagicIndicator magicIndicator;
    public ViewPager viewPager;

    public FamilyTabAdapter titleAdapter;
    /**
     * fragments and titles are filled in the same order in initData, so titles at index i labels
     * fragment i.
     */
    public List<BaseFragment> fragments = new ArrayList<>();
    public ArrayList<String> titles = new ArrayList<>();
    public DiaryChildViewModel viewModel;

    public int startPosition;
    public ChildDetailBean childBean;

    @Override
    public int getLayoutId() {
        return R.layout.activity_new_dynamic;
    }

    @Override
    public void initViews() {
        magicIndicator = findViewById(R.id.magic_indicator);
        viewPager = findViewById(R.id.view_pager);
    }

    @Override
    public boolean shouldInitData() {

        // Both extras are read here, before initData, so they are set when the ViewModel and pager
        // are built; position defaults to tab 0.
        childBean = getIntent().getParcelableExtra("childBean");
        startPosition = getIntent().getIntExtra("position", 0);

        return true;
    }

    @Override
    public void initData() {
        viewModel = new ViewModelProvider(this).get(DiaryChildViewModel.class);
        // Stores the child bean in this activity's ViewModel so it is available to anything that
        // shares that ViewModel.
        viewModel.getChildDetail().setValue(childBean);
        fragments.add(DiaryListFragment.newInstance());
        fragments.add(GroupNewsListFragment.newInstance());
        fragments.add(ChildAlbumFragment.newInstance());
        titles.add("成长记录");
        titles.add("动态");
        titles.add("相册");
        titleAdapter = new FamilyTabAdapter();
        CommonNavigator commonNavigator = new CommonNavigator(activity);
        commonNavigator.setAdapter(titleAdapter);
        magicIndicator.setNavigator(commonNavigator);

        // The adapter serves the prebuilt fragment instances by index rather than creating new
        // ones.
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

        titleAdapter.addTitles(titles);
        titleAdapter.notifyDataSetChanged();
        // Binding keeps the indicator in step with pager scrolls; the start tab is selected after
        // binding.
        ViewPagerHelper.bind(magicIndicator, viewPager);
        viewPager.setCurrentItem(startPosition);

    }

    @Override
    public void onDelayedInit() {

    }

    @Override
    public void initListeners() {
        titleAdapter.setListener(this::selectPage);
    }

    @Override
    public void onClick(View v) {
        finish();
    }

    private void selectPage(int position) {
        viewPager.setCurrentItem(position);
    }

}
