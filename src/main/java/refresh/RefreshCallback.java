package refresh;

/**
 * Asked to load the data again when the user pulls to refresh.
 */
public interface RefreshCallback {

    void onRefresh();
}
