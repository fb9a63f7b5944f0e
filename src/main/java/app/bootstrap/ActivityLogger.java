/*
 * Logs activity lifecycle events under the "ActivityStatus" tag once registered as
 * Application.ActivityLifecycleCallbacks. Six of the seven callbacks write one notice line naming
 * the activity's class and the event; saving instance state is not logged.
 */
package app.bootstrap;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import androidx.annotation.NonNull;

import java.util.Locale;

import app.logging.Logger;

public class ActivityLogger implements Application.ActivityLifecycleCallbacks {
    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {
        // The message is the fully qualified class name plus the event, e.g.
        // "app.ui.MainActivity:onActivityCreated"; the only specifier is %s, so the locale does
        // not change the text.
        Logger.notice("ActivityStatus", String.format(Locale.CHINA, "%s:onActivityCreated", activity.getClass().getName()));
    }

    @Override
    public void onActivityStarted(Activity activity) {
        Logger.notice("ActivityStatus", String.format(Locale.CHINA, "%s:onActivityStarted", activity.getClass().getName()));
    }

    @Override
    public void onActivityResumed(Activity activity) {
        Logger.notice("ActivityStatus", String.format(Locale.CHINA, "%s:onActivityResumed", activity.getClass().getName()));
    }

    @Override
    public void onActivityPaused(Activity activity) {
        Logger.notice("ActivityStatus", String.format(Locale.CHINA, "%s:onActivityPaused", activity.getClass().getName()));
    }

    @Override
    public void onActivityStopped(Activity activity) {
        Logger.notice("ActivityStatus", String.format(Locale.CHINA, "%s:onActivityStopped", activity.getClass().getName()));
    }

    /**
     * This callback writes no log line, so the log shows only create, start, resume, pause, stop
     * and destroy.
     */
    @Override
    public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle bundle) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        Logger.notice("ActivityStatus", String.format(Locale.CHINA, "%s:onActivityDestroyed", activity.getClass().getName()));
    }
}
