package app.university;

import com.ixrorel.promise.beans.university.UniversitySortBean;

/**
 * The channel page made for a channel of type 1; it shows the channel as SortPageFragment does.
 */
public class SpecialSortPageFragment extends SortPageFragment {

    public static SpecialSortPageFragment create(UniversitySortBean sortBean) {
        return withSort(new SpecialSortPageFragment(), sortBean);
    }
}
