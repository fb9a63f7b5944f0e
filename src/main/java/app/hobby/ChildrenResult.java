package app.hobby;

import java.util.List;

import com.ixrorel.promise.beans.hobby.HobbyChildBean;

/**
 * The group's children as posted by HobbyViewModel, and whether the task list is to be loaded for
 * them (true from a fresh load; false when a page only changed the list).
 */
public class ChildrenResult {

    private final List<HobbyChildBean> children;
    private final boolean loadTask;

    public ChildrenResult(List<HobbyChildBean> children, boolean loadTask) {
        this.children = children;
        this.loadTask = loadTask;
    }

    public List<HobbyChildBean> getChildren() {
        return children;
    }

    public boolean isLoadTask() {
        return loadTask;
    }
}
