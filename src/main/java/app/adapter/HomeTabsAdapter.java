/*
 * Supplies the six search result tabs of a ViewPager2 in a fixed order and keeps a reference to
 * the current fragment at each position. A search keyword is pushed to every kept fragment by
 * dispatchKeyword. When the pager asks for a page, a new instance replaces the stored one and
 * takes over its keyword, so later lookups through getTab and later keyword dispatches reach the
 * fragment actually created.
 */
package app.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import app.lists.ArticleListFragment;
import app.lists.BaseSearchResultFragment;
import app.lists.ChildDynamicListFragment;
import app.lists.ComplexSearchFragment;
import app.lists.HobbyListFragment;
import app.lists.ReportListFragment;
import app.lists.TaskListFragment;

import app.fragment.BaseFragment;

import androidx.annotation.NonNull;

import app.dimen.CollectionUtils;

/**
 * 选项卡翻页适配器
 */
public class HomeTabsAdapter extends FragmentStateAdapter {

    /**
     * Set through setVisible and read by no code in this class.
     */
    public boolean visible;

    public BaseSearchResultFragment[] fragments;

    public HomeTabsAdapter(@NonNull FragmentActivity fragmentActivity) {
        super(fragmentActivity);
        // All six tabs are built eagerly, and createFragment stores each new instance here. Positions
        // 0 to 5 map to this fixed order.
        this.fragments = new BaseSearchResultFragment[6];
        fragments[0] = new ComplexSearchFragment();
        fragments[1] = new HobbyListFragment();
        fragments[2] = new ReportListFragment();
        fragments[3] = new TaskListFragment();
        fragments[4] = new ChildDynamicListFragment();
        fragments[5] = new ArticleListFragment();
    }

    /**
     * Must follow the same order as the constructor, since createFragment swaps the instance at a
     * position with the one built here.
     */
    private static BaseSearchResultFragment newFragment(int position) {
        switch (position) {
            case 0: return new ComplexSearchFragment();
            case 1: return new HobbyListFragment();
            case 2: return new ReportListFragment();
            case 3: return new TaskListFragment();
            case 4: return new ChildDynamicListFragment();
            case 5: return new ArticleListFragment();
            default: throw new IllegalArgumentException("position " + position);
        }
    }

    /**
     * Returns null for any position outside the array instead of throwing.
     */
    public BaseFragment getTab(int position) {
        if (CollectionUtils.isValidIndex(position, fragments)) {
            return fragments[position];
        }
        return null;
    }

    public void dispatchKeyword(String keyword) {
        // Every stored fragment gets the keyword, including tabs the pager has not yet created.
        for (BaseSearchResultFragment fragment : fragments) {
            fragment.setKeyword(keyword);
        }
    }

    @NonNull
    @Override
    public Fragment createFragment(int position) {
        // A new fragment is built each time, given the keyword dispatched so far, and kept in the
        // array for later lookups.
        String keyword = fragments[position].keyword;
        fragments[position] = newFragment(position);
        if (keyword != null) {
            fragments[position].setKeyword(keyword);
        }
        return fragments[position];
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    /**
     * The array length fixes the tab count at six.
     */
    @Override
    public int getItemCount() {
        return fragments.length;
    }
}
