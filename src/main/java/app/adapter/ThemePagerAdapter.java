/*
 * Serves a pager from a list of fragments held by reference, so count and items follow that list;
 * refreshFragment asks the fragment at an index to reload.
 */
package app.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import java.util.List;

import app.detail.IdentifiedFragment;

public class ThemePagerAdapter extends androidx.fragment.app.FragmentStatePagerAdapter {

    private final List<IdentifiedFragment> fragments;


    public ThemePagerAdapter(@androidx.annotation.NonNull FragmentManager fm, int behavior, List<IdentifiedFragment> fragments) {
        super(fm, behavior);
        this.fragments = fragments;
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @androidx.annotation.NonNull
    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    /**
     * The index must lie within the list, or get throws IndexOutOfBoundsException.
     */
    public void refreshFragment(int index) {
        fragments.get(index).reload();
    }
}
