package monitor;

import android.content.Context;

import app.log.LogManager;

/**
 * Watches the app going to the background: the log lines still buffered are written out then, as
 * the process may be ended at any time afterwards.
 */
public class AppMonitor {

    public static AppMonitor instance;
    public final Context context;

    public AppMonitor(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized AppMonitor getInstance(Context context) {
        if (instance == null) {
            instance = new AppMonitor(context);
        }
        return instance;
    }

    public void onBackground() {
        LogManager.getInstance(context).flush();
    }
}
