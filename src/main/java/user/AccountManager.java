/*
 * Hands every account query and clear to the UserManager it wraps, holding no state of its own, so
 * it always reflects that manager's user and children.
 */
package user;

import com.ixrorel.promise.library.bean.ChildDetailBean;
import com.ixrorel.promise.library.bean.MemberBean;

/**
 * The logged-in account, as held by {@link UserManager}.
 */
public class AccountManager {
    public final UserManager userManager;

    public AccountManager(UserManager userManager) {
        this.userManager = userManager;
    }

    public static AccountManager getInstance() {
        return UserManager.getInstance().getAccountManager();
    }

    public MemberBean getUser() {
        return userManager.getUser();
    }

    /**
     * Same result as getUser: both read the wrapped manager's user.
     */
    public MemberBean getCurrentUser() {
        return userManager.getUser();
    }

    public ChildDetailBean getCurrentChild() {
        return userManager.getCurrentChild();
    }

    public void clear() {
        userManager.clear();
    }
}
