package app.display;

/**
 * Display state that follows the server's app settings: AppConfigRequest calls {@link #refresh()}
 * each time new settings arrive, and pages that depend on them compare {@link #version}.
 */
public enum DisplayHelper {
    INSTANCE;

    public volatile int version;

    public void refresh() {
        version++;
    }
}
