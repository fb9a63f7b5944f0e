/*
 * Supplies a ViewPager2 with hobby detail pages that are built once in the constructor and kept in
 * pages: index, comments, introduction and album, each given the hobby id and membership flag.
 * createFragment hands back the stored instance instead of creating a new one, and refreshPage
 * asks a stored page to reload.
 */
package app.hobby;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import java.util.ArrayList;
import java.util.List;

import app.album.UserAlbumFragment;
import app.detail.HobbyCommentFragment;
import app.detail.HobbyDetailIndexFragment;
import app.detail.HobbyDetailIntroductionFragment;
import app.detail.HobbyEssenceFragment;
import app.detail.IdentifiedFragment;

public class HobbyPagerAdapter extends FragmentStateAdapter {


    public final List<IdentifiedFragment> pages;
    public final String hobbyId;
    public final boolean editable;

    public HobbyPagerAdapter(@NonNull FragmentActivity fragmentActivity, String hobbyId, boolean isMember) {
        super(fragmentActivity);
        this.hobbyId = hobbyId;
        this.editable = isMember;
        pages = new ArrayList<>();
        pages.add(HobbyDetailIndexFragment.newInstance(hobbyId, isMember));
        pages.add(HobbyCommentFragment.newInstance(hobbyId, isMember));
        pages.add(HobbyDetailIntroductionFragment.newInstance(hobbyId, isMember));
        pages.add(UserAlbumFragment.newInstance(hobbyId, isMember));
    }

    public void addTaskPage() {
        // Inserts the essence page at index 1, moving comments and every later page one place
        // right; editable carries the membership flag here. No change notification is sent, and
        // each call adds another page.
        pages.add(1, HobbyEssenceFragment.newInstance(hobbyId, editable, true));
    }

    @NonNull
    @Override
    public Fragment createFragment(int position) {
        return pages.get(position);
    }

    /**
     * 刷新界面
     *
     * @param position 界面下标
     */
    public void refreshPage(int position) {
        pages.get(position).reload();
    }

    @Override
    public int getItemCount() {
        return pages.size();
    }
}
