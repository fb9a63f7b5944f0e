package app.recycler;

/**
 * Called by LoadMoreAdapter when its loading row is bound: the list asks for its next page.
 */
public interface LoadMoreListener {

    void onLoadMore();
}
