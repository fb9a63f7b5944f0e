/*
 * Holds one TaskMarketFragment per category for a ViewPager, and every fragment shares the same
 * tasks list. addFragments appends one fragment per category, and refreshAll asks each fragment to
 * reload its tasks. getItem returns the stored instances rather than creating new ones.
 */
package app.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.ixrorel.promise.beans.task.DefaultTaskBean;

import java.util.ArrayList;
import java.util.List;

import app.bean.task.DefaultCategoryBean;
import androidx.annotation.NonNull;
import app.task.market.TaskMarketFragment;

public class TaskPagerAdapter extends FragmentPagerAdapter {

    public List<TaskMarketFragment> fragments = new ArrayList<>();

    public ArrayList<DefaultTaskBean> tasks;

    public TaskPagerAdapter(FragmentManager fm, ArrayList<DefaultTaskBean> tasks) {
        // Behaviour flag 0 is the legacy BEHAVIOR_SET_USER_VISIBLE_HINT, so offscreen fragments
        // are resumed as well.
        super(fm, 0);
        this.tasks = tasks;
    }

    public void addFragments(List<DefaultCategoryBean> data) {
        for (int i = 0; i < data.size(); i++) {
            // The index passed is the loop index, so a second call starts the appended fragments
            // at 0 again.
            fragments.add(TaskMarketFragment.newInstance(i, data.get(i).getCategoryId(), tasks));
        }
    }

    public void refreshAll() {
        for (int i = 0; i < fragments.size(); i++) {
            fragments.get(i).loadTasks();
        }
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }
}
