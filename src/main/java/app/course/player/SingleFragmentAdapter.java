/*
 * ViewPager2 adapter with exactly one page: a UniversitySortFragment created along with the
 * adapter and returned by createFragment each time. refresh and setVisible reach that same
 * instance directly, calling onPrepare and switchPlayback on it.
 */
package app.course.player;

import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import androidx.annotation.NonNull;

import app.university.UniversitySortFragment;

public class SingleFragmentAdapter extends FragmentStateAdapter {

    public final UniversitySortFragment[] fragments = new UniversitySortFragment[]{
            new UniversitySortFragment(),
    };

    public SingleFragmentAdapter(@NonNull Fragment fragment) {
        super(fragment);
    }

    @NonNull
    @Override
    public Fragment createFragment(int position) {
        // Only position 0 exists; any other index throws ArrayIndexOutOfBoundsException.
        return fragments[position];
    }

    @Override
    public int getItemCount() {
        return fragments.length;
    }

    public void refresh() {
        fragments[0].onPrepare();
    }

    public void setVisible(boolean visible) {
        fragments[0].switchPlayback(visible);
    }
}
