package app.event2;

import java.util.List;

/**
 * A page of a cursor-paged list (chat history): the items, whether more exist, the cursor of the
 * oldest item (for the older page) and the one of the newest (for the newer page).
 */
public class CursorPageBean<T> {

    public List<T> list;
    public boolean hasMore;
    public long cursor;
    public long preCursor;

    public List<T> getList() {
        return list;
    }

    public boolean isHasMore() {
        return hasMore;
    }

    public long getCursor() {
        return cursor;
    }

    public long getPreCursor() {
        return preCursor;
    }
}
