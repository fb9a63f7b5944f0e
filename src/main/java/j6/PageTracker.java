package j6;

import java.util.ArrayList;
import java.util.List;

/**
 * The pages open now, oldest first; the request signer sends the newest two.
 */
public class PageTracker {
    public static final PageTracker instance = new PageTracker();

    public final List<Page> pages = new ArrayList<>();

    public static PageTracker getInstance() {
        return instance;
    }

    /**
     * A copy, so callers may read it while pages open and close.
     */
    public synchronized List<Page> getPages() {
        return new ArrayList<>(pages);
    }

    public synchronized void push(Page page) {
        pages.add(page);
    }

    public synchronized void remove(Page page) {
        pages.remove(page);
    }

    public static class Page {
        public final String path;

        public Page(String path) {
            this.path = path;
        }

        public String getPath() {
            return path;
        }
    }
}
