/*
 * A tab fragment with one pager page, DiscoverFragment, under a single-title MagicIndicator, plus
 * a search button that opens FindSearchActivity with a shared-element transition. bindEvents uses
 * the views found in prepareView, and bindData uses the tabAdapter that bindEvents creates, so the
 * three must run in that order.
 */
package ui.hobby;

import android.content.Intent;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.ixrorel.promise.R;
import app.fragment.BaseFragment;
import com.ixrorel.promise.ui.hobby.search.FindSearchActivity;

import androidx.annotation.NonNull;

import index.IndexTabFragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import family.FamilyTabAdapter;

import app.discover.DiscoverFragment;

import androidx.core.app.ActivityOptionsCompat;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;

import net.lucode.hackware.magicindicator.ViewPagerHelper;

public class HobbySearchFragment extends IndexTabFragment {

    public List<BaseFragment> fragments = new ArrayList<>();

    public MagicIndicator magicIndicator;
    public ViewPager viewPager;
    public FamilyTabAdapter tabAdapter;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_head;
    }

    @Override
    public void prepareView(@NonNull View view) {
        magicIndicator = view.findViewById(R.id.magic_indicator);
        viewPager = view.findViewById(R.id.view_pager);
    }

    @Override
    public void bindEvents(@NonNull View view) {
        // Clearing first keeps a single page if bindEvents runs again on this instance, instead of
        // adding a second DiscoverFragment.
        fragments.clear();
        fragments.add(new DiscoverFragment());

        tabAdapter = new FamilyTabAdapter();
        CommonNavigator commonNavigator = new CommonNavigator(context);
        commonNavigator.setAdapter(tabAdapter);
        commonNavigator.setAdjustMode(true);
        magicIndicator.setNavigator(commonNavigator);

        // The 0 is FragmentPagerAdapter's BEHAVIOR_SET_USER_VISIBLE_HINT mode. The count and pages
        // are read from the fragments list on each call.
        viewPager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager(), 0) {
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
        ViewPagerHelper.bind(magicIndicator, viewPager);
        // Titles pair with fragments by position, so adding a page also needs a title here.
        tabAdapter.addTitles(Arrays.asList( "发现"));
        tabAdapter.notifyDataSetChanged();
    }

    @Override
    public void bindData(@NonNull View view) {
        tabAdapter.setListener(position -> viewPager.setCurrentItem(position));

        // 搜索
        view.findViewById(R.id.btn_search).setOnClickListener(v -> openSearch(v));
    }

    @Override
    public void loadData() {

    }

    @Override
    public void onLoadResult(boolean success) {

    }

    public static HobbySearchFragment newInstance() {

        return new HobbySearchFragment();
    }

    /**
     * 打开搜索页面
     *
     * @param view 共享元素
     */
    private void openSearch(View view) {
        // The transition needs an Activity. While the fragment is detached, the tap is ignored.
        if (getActivity() == null) {
            return;
        }
        // The tapped view is the shared element named shareElement. FindSearchActivity's matching
        // view needs that transition name for the animation to link them.
        startActivity(new Intent(context, FindSearchActivity.class),
                ActivityOptionsCompat.makeSceneTransitionAnimation(getActivity(), view, "shareElement").toBundle());
    }
}
