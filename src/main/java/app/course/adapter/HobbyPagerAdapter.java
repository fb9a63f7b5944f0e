/*
 * Supplies the four pages of a hobby view pager, in the order task, detail, comment and
 * introduction, each built for the same hobby id. The pages array keeps the latest instance at
 * each index so callers can reach a page by position, for example to ask it to reload.
 */
package app.course.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import app.detail.HobbyCommentFragment;
import app.detail.IdentifiedFragment;

import androidx.annotation.NonNull;

import hobby.ui.HobbyDetailFragment;
import hobby.ui.HobbyTaskFragment;

public class HobbyPagerAdapter extends FragmentStateAdapter {

    /**
     * Pages are built in the constructor, and createFragment replaces each entry with the new instance it creates.
     * The order is task, detail, comment, introduction.
     */
    public IdentifiedFragment[] pages = new IdentifiedFragment[4];

    private final String hobbyId;

    public HobbyPagerAdapter(@NonNull FragmentActivity fragmentActivity, String hobbyId) {
        super(fragmentActivity);
        this.hobbyId = hobbyId;
        pages[0] = HobbyTaskFragment.newInstance(hobbyId, false);
        pages[1] = HobbyDetailFragment.newInstance(hobbyId, false);
        pages[2] = HobbyCommentFragment.newInstance(hobbyId, false);
        pages[3] = ClassIntroductionFragment.newInstance(hobbyId);
    }

    public void refreshPage(int index) {
        // The index must be 0 to 3 or the array access throws. Each page reloads in its own way,
        // and the introduction page at index 3 does nothing on reload.
        pages[index].reload();
    }

    @NonNull
    @Override
    public Fragment createFragment(int position) {
        IdentifiedFragment page;
        switch (position) {
            case 0:
                page = HobbyTaskFragment.newInstance(hobbyId, false);
                break;
            case 1:
                page = HobbyDetailFragment.newInstance(hobbyId, false);
                break;
            case 2:
                page = HobbyCommentFragment.newInstance(hobbyId, false);
                break;
            // getItemCount returns 4, so only positions 0 to 3 are requested and this default
            // branch serves position 3.
            default:
                page = ClassIntroductionFragment.newInstance(hobbyId);
                break;
        }
        pages[position] = page;
        return page;
    }

    @Override
    public int getItemCount() {
        return 4;
    }
}
