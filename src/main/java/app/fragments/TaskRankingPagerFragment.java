/*
 * Sets up a title indicator over a ViewPager and fills the pager with two TaskRankingFragment
 * pages. The beans read from this fragment's arguments are copied into each page's bundle. The
 * views found in prepareView are wired together in bindEvents, and bindData makes a title tap
 * switch pages. The fragments list is both what the adapter serves and what bindEvents fills, so
 * the page count follows that list.
 */
package app.fragments;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.adapter.IndicatorTitleAdapter;
import net.lucode.hackware.magicindicator.ViewPagerHelper;

import com.ixrorel.promise.R;
import com.ixrorel.promise.beans.task.TaskBean;
import com.ixrorel.promise.beans.task.TaskRankingChildBean;
import app.fragment.BaseFragment;
import com.ixrorel.promise.library.bean.ChildDetailBean;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;

/**
 * Hosts two ranking tabs, each a TaskRankingFragment sharing the same task, child and first-place
 * beans.
 */
public class TaskRankingPagerFragment extends BaseFragment {

    public MagicIndicator magicIndicator;
    public ViewPager viewPager;

    /**
     * These stay null when no arguments were given, and each page then receives null under the
     * same key.
     */
    public TaskBean taskBean;
    public ChildDetailBean childBean;
    public TaskRankingChildBean firstBean;

    public IndicatorTitleAdapter tabAdapter;

    public List<Fragment> fragments = new ArrayList<>();

    @Override
    public void loadData() {
        if (getArguments() != null) {
            // The three beans are read under the same keys they are later put under in each page's
            // bundle.
            childBean = getArguments().getParcelable("childBean");
            taskBean = getArguments().getParcelable("taskBean");
            firstBean = getArguments().getParcelable("firstBean");
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_task_ranking;
    }

    @Override
    public void prepareView(@NonNull View parentView) {
        // bindEvents uses both views without a null check, so it needs this method to have run
        // first.
        magicIndicator = parentView.findViewById(R.id.magic_indicator);
        viewPager = parentView.findViewById(R.id.view_pager);
    }

    @Override
    public void bindEvents(@NonNull View parentView) {
        tabAdapter = new IndicatorTitleAdapter();
        CommonNavigator navigator = new CommonNavigator(context);
        navigator.setAdapter(tabAdapter);
        // Adjust mode spreads the titles evenly over the indicator's width instead of letting them
        // scroll.
        navigator.setAdjustMode(true);
        magicIndicator.setNavigator(navigator);
        // Without an activity the indicator keeps no titles and the pager gets no adapter.
        if (getActivity() == null) {
            return;
        }

        // The adapter reads the fragments list live, so pages added later appear after
        // notifyDataSetChanged.
        viewPager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager(), FragmentPagerAdapter.BEHAVIOR_SET_USER_VISIBLE_HINT) {
            @Override
            public int getCount() {
                return fragments.size();
            }

            @NonNull
            @Override
            public Fragment getItem(int position) {
                // This returns the stored instance, so position 0 is always the type 1 page and
                // position 1 the type 2 page.
                return fragments.get(position);
            }
        });

        // There must be as many titles as pages, here two and two. Changing one count means
        // changing the other.
        tabAdapter.addTitles(Arrays.asList("签到榜", "出勤率"));
        tabAdapter.notifyDataSetChanged();

        // The binding keeps the selected title in step with pager swipes; taps going the other way
        // come from the listener set in bindData.
        ViewPagerHelper.bind(magicIndicator, viewPager);
        // The list is still empty here; the pages are added by the loop below.
        viewPager.setCurrentItem(0);

        // Pages get type 1 and 2, never 0, so tab position equals type minus 1.
        for (int i = 1; i < 3; i++) {
            Fragment fragment = new TaskRankingFragment();
            Bundle bundle = new Bundle();
            // Each page gets its own Bundle but the same bean references.
            bundle.putParcelable("taskBean", taskBean);
            bundle.putParcelable("childBean", childBean);
            bundle.putParcelable("firstBean", firstBean);
            bundle.putInt("type", i);
            fragment.setArguments(bundle);
            fragments.add(fragment);
        }
        viewPager.getAdapter().notifyDataSetChanged();
    }

    @Override
    public void onLoadResult(boolean isSuccess) {

    }

    @Override
    public void bindData(@NonNull View parentView) {
        // A title tap passes its tab index, which is also the page index because titles and pages
        // share one order.
        tabAdapter.setListener(this::selectTab);
    }

    private void selectTab(int position) {
        // Moving the pager also moves the indicator highlight, through the ViewPagerHelper
        // binding.
        viewPager.setCurrentItem(position);
    }
}
