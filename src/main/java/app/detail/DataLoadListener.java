/*
 * Host callback that HobbyCommentFragment invokes whenever a comment request starts.
 */
package app.detail;

/**
 * 数据加载监听
 */
public interface DataLoadListener {

    void onDataLoaded();
}
