package app.rx;

import user.UserManager;

public final class ItemCounter {

    /**
     * Size of the item list held by the UserManager singleton, read again on every call.
     */
    public static int count() {
        return UserManager.getInstance().getItems().size();
    }
}
