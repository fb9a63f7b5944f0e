/*
 * Hands child queries and updates to the UserManager it wraps, holding no state itself;
 * getInstance returns the one that manager created, so all callers share its list and current
 * child.
 */
package user;

import com.ixrorel.promise.library.bean.ChildDetailBean;

import java.util.List;

/**
 * The children of the account, as held by {@link UserManager}.
 */
public class ChildManager {
    public final UserManager userManager;

    public ChildManager(UserManager userManager) {
        this.userManager = userManager;
    }

    public static ChildManager getInstance() {
        return UserManager.getInstance().getChildManager();
    }

    public ChildDetailBean getCurrentChild() {
        return userManager.getCurrentChild();
    }

    public void setCurrentChild(ChildDetailBean child) {
        userManager.setCurrentChild(child);
    }

    public ChildDetailBean getChild(String childId) {
        return userManager.getChild(childId);
    }

    public List<ChildDetailBean> getChildren() {
        return userManager.getChildren();
    }

    /**
     * Counts through getChildren, which gives an empty list rather than null when nothing is
     * stored, so this is then 0.
     */
    public int getCount() {
        return userManager.getChildren().size();
    }

    public void update(ChildDetailBean child) {
        userManager.updateChild(child);
    }
}
