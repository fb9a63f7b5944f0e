/*
 * Sets up crash reporting, the event dispatcher, the stats client, the SDK and the log level at
 * startup. initCrashReport fills a CrashReport user strategy with version, package, channel and
 * device id before starting it. initOnCreate and initDelayedServices run the same steps: crash
 * reporting when their flag is true, SDK init with false, then log level 2. initAppInstance runs
 * SDK init with true only for an Application context.
 */
package app.bootstrap;

import android.content.Context;

import app.dimen.ChannelReader;
import app.dimen.DeviceUtils;
import app.event.DispatcherProvider;
import app.log.LogManager;
import app.logging.EventRouter;
import app.sdk.SdkInitializer;
import app.stats.StatsClient;

import com.ixrorel.promise.Application;
import com.tencent.bugly.crashreport.CrashReport;

/**
 * 崩溃上报及各组件的初始化。
 */
public class CrashReporter {

    /**
     * 应用版本名。
     */
    private static final String APP_VERSION = "2.1.8";

    public final void initCrashReport(Context context, String appId) {
        CrashReport.UserStrategy strategy = new CrashReport.UserStrategy(context);
        strategy.setAppVersion(APP_VERSION);
        strategy.setAppPackageName(context.getPackageName());
        // The strategy must be fully populated before CrashReport.initCrashReport, which receives
        // it as its last argument.
        strategy.setAppChannel(new ChannelReader().readChannel(context));
        strategy.setDeviceID(DeviceUtils.getFinalSystemId(context));
        CrashReport.initCrashReport(context, appId, false, strategy);
    }

    public void initCoreServices(Context context, boolean debug) {
        if (debug) {
            // In debug mode the dispatcher is first obtained for the context as given and the
            // stats client is marked connected; the assignment below runs in every mode and uses
            // the application context.
            DispatcherProvider.get(context);
            StatsClient.getInstance(context).setConnected(true);
        }
        EventRouter.dispatcher = DispatcherProvider.get(context.getApplicationContext());
    }

    public void initOnCreate(Context context, boolean debugMode) {
        if (debugMode) {
            initCrashReport(context, "YOUR_BUGLY_APP_ID");
        }

        new SdkInitializer().init(context, false);

        // 日志初始化
        LogManager.getInstance(context.getApplicationContext())
                .setLogLevel(2);
    }

    public void initAppInstance(Context context, boolean appProcess) {
        // Only a com.ixrorel.promise.Application context runs the SDK init; any other context only
        // sets the log level.
        if (context instanceof Application) {
            new SdkInitializer().init((android.app.Application) context, true);
        }
        // This runs for every context, including ones that skipped the SDK init.
        LogManager.getInstance(context.getApplicationContext())
                .setLogLevel(2);
    }

    public void initDelayedServices(Context context, boolean debug) {
        if (debug) {
            initCrashReport(context, "YOUR_BUGLY_APP_ID");
        }

        new SdkInitializer().init(context, false);

        // 日志初始化
        LogManager.getInstance(context.getApplicationContext())
                .setLogLevel(2);
    }
}
