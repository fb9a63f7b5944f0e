package zenleren;

/**
 * Answer of ZenlerenManager.init: whether casting may be used.
 */
public interface ZenlerenConnectListener {
    void onAuthResult(boolean authed);
}
