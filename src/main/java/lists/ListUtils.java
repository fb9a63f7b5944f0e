package lists;

import java.util.List;

/**
 * Safe list reads.
 */
public final class ListUtils {

    /** The item at index, or null for a null list or an index out of range. */
    public static <T> T getItem(List<T> list, int index) {
        return list == null || index < 0 || index >= list.size() ? null : list.get(index);
    }
}
