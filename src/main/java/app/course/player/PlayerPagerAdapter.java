/*
 * Supplies course category pages to a pager, building a SpecialSortPageFragment for channel type 1
 * and a SortPageFragment otherwise. Each page is given the OnePlayer passed to addPages. The
 * players list runs in parallel to fragments, index for index. instantiateItem swaps in whichever
 * fragment the manager actually returns and hands it the player again, so playAt reaches the page
 * that is really shown.
 */
package app.course.player;

import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.ixrorel.promise.beans.university.UniversitySortBean;
import com.ixrorel.promise.library.media.OnePlayer;

import app.dimen.CollectionUtils;
import app.university.SortPageFragment;
import app.university.SpecialSortPageFragment;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

public class PlayerPagerAdapter extends FragmentPagerAdapter {

    public final List<SortPageFragment> fragments = new ArrayList<>();

    // Player given to each page, by position, so a page recreated by the fragment manager gets it too.
    private final List<OnePlayer> players = new ArrayList<>();

    public PlayerPagerAdapter(@NonNull FragmentManager fm) {
        // Behavior 0 is FragmentPagerAdapter's legacy setUserVisibleHint mode.
        super(fm, 0);
    }

    /**
     * Appends one page per bean in list order; every page added by one call shares that call's
     * player.
     */
    public void addPages(OnePlayer player, List<UniversitySortBean> beanList) {
        for (UniversitySortBean bean : beanList) {
            SortPageFragment fragment;
            // 类型为 1 时使用专用页面
            if (bean.getChannelType() == 1) {
                fragment = SpecialSortPageFragment.create(bean);
            } else {
                fragment = SortPageFragment.newInstance(bean);
            }
            fragment.setPlayer(player);
            fragments.add(fragment);
            players.add(player);
        }
    }

    public void playAt(int position) {
        // Positions outside the list are ignored rather than throwing.
        if (CollectionUtils.isValidIndex(position, fragments)) {
            fragments.get(position).play();
        }
    }

    @Override
    public int getCount() {
        return this.fragments.size();
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        // FragmentPagerAdapter asks for this only when no fragment with the page's tag exists yet;
        // otherwise instantiateItem below gets the existing one.
        return fragments.get(position);
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        Object item = super.instantiateItem(container, position);
        // After state restore, the manager can return a recreated fragment that differs from the
        // one built in addPages; that instance has no player until it is given one here.
        if (item instanceof SortPageFragment && item != fragments.get(position)) {
            SortPageFragment shown = (SortPageFragment) item;
            shown.setPlayer(players.get(position));
            fragments.set(position, shown);
        }
        return item;
    }
}
