package app.rx;

import user.UserManager;

public final class ItemCounter {

    /**
     * Number of children held by the UserManager singleton, read again on every call.
     */
    public static int count() {
        return UserManager.getInstance().getChildren().size();
    }
}
