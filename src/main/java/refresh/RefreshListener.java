package refresh;

/**
 * A view that shows the pull-to-refresh state (e.g. the header's turning icon): told when a
 * refresh starts and when it ends.
 */
public interface RefreshListener {

    void onRefreshStart();

    void onRefreshEnd();
}
