/*
 * Pager adapter holding one CourseListFragment per course sort, in the order the sorts were added;
 * getItem, getCount and refreshFragment all read that same list by page index.
 */
package app.course.player;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.ixrorel.promise.beans.course.CourseSortBean;

import app.dimen.CollectionUtils;
import app.university.CourseListFragment;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

public class CourseSortPagerAdapter extends androidx.fragment.app.FragmentPagerAdapter {

    public List<CourseListFragment> fragments = new ArrayList<>();

    public CourseSortPagerAdapter(@NonNull FragmentManager fragmentManager) {
        // Behavior 0 is BEHAVIOR_SET_USER_VISIBLE_HINT, so visibility changes reach the fragments
        // through setUserVisibleHint.
        super(fragmentManager, 0);
    }

    /**
     * The list must be non-null. Fragments are appended and never replaced, so calling this twice
     * keeps both sets.
     */
    public void addSorts(List<CourseSortBean> list) {
        for (CourseSortBean sortBean : list) {
            fragments.add(CourseListFragment.newInstance(sortBean));
        }
    }

    public void refreshFragment(int position) {
        // refresh is called only when isValidIndex accepts the position.
        if (CollectionUtils.isValidIndex(position, fragments)) {
            fragments.get(position).refresh();
        }
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        // The position must be in range; an out-of-range value throws IndexOutOfBoundsException.
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }
}
