package activity;

/**
 * What a page tells the request layer about itself.
 */
public class ActivityStack {

    /**
     * Implemented by pages (activities); requests made for a page run in the foreground only while
     * it is visible.
     */
    public interface PageInfo {
        boolean isVisible();

        String getPageName();
    }
}
