/*
 * Configures a release build and runs process-aware startup hooks. onCreate records build facts in
 * BuildInfo and the application context in appContext, then hands over to the base class. The four
 * init hooks take a mainProcess flag and an appStart flag and use them to choose which services
 * run. Server info and activity logging run only in the main process, while device collection and
 * crash reporting run only when appStart is false. The class also listens for foreground and
 * background events, keeping AppState.status current and reporting each change.
 */
package com.ixrorel.promise;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Process;

import app.http3.ApiConstants;

import app.bootstrap.ActivityLogger;
import app.bootstrap.CrashReporter;

import app.core.BuildInfo;

import app.collect.StatusBean;

import com.ixrorel.basic.AppRestarter;
import com.ixrorel.basic.BasicApplication;
import com.ixrorel.basic.bean.DeviceBean;
import com.ixrorel.basic.bean.event.EventAppStatusBean;

import org.greenrobot.eventbus.Subscribe;

import app.imagepipeline.PipelineConfigFactory;

import init.ModuleInitializer;

import java.util.Locale;

import app.logging.EventRouter;
import app.logging.Logger;

import monitor.AppMonitor;

import org.greenrobot.eventbus.ThreadMode;

import app.params.DeviceInfoCollector;

import state.AppState;

import app.stats.StatsClient;

import app.store.AppStore;

import user.UserManager;

public class Application extends BasicApplication {

    public final static String TAG = "Application";
    
    @SuppressLint("StaticFieldLeak")
    public static Context appContext;

    @Override
    public void onCreate() {
        // 构建信息需在 super.onCreate 之前写入
        BuildInfo.isDebug = false;
        BuildInfo.buildType = "release";
        BuildInfo.versionCode = 38;
        BuildInfo.versionName = "2.1.8";
        BuildInfo.releaseVersion = "2.1.8";
        BuildInfo.buildTime = 1663645563060L;
        BuildInfo.appName = "Promise";
        // The init hooks pass appContext to ModuleInitializer and CrashReporter, so it is set
        // before super.onCreate.
        Application.appContext = getApplicationContext();
        super.onCreate();
    }

    @Override
    public void attachBaseContext(Context base) {
        super.attachBaseContext(base);
    }

    /**
     * @param mainProcess 是否为主进程
     * @param appStart    是否为新应用
     */
    @Override
    public void initProcessInvariants(boolean mainProcess, boolean appStart) {
        if (mainProcess) {
            StatsClient.initialized = false;
        }
        // This passes true here and in initMainProcessGlobals, but initFrequentSingletons passes
        // false.
        new ModuleInitializer().initialize(appContext, true);

        if (!appStart) new CrashReporter().initOnCreate(this, mainProcess);

        // Logs one line per call, for example "<process name> mainProcess:(true)
        // isNewApp:(false)". Locale.CHINA only fixes how the arguments are formatted.
        Logger.notice(TAG, String.format(Locale.CHINA, "%s mainProcess:(%b) isNewApp:(%b)", getProcessName(this, Process.myPid()), mainProcess, appStart));
    }

    /**
     * @param mainProcess 是否为主进程
     * @param appStart    是否为新应用
     */
    @Override
    public void initEventSingletons(boolean mainProcess, boolean appStart) {
        if (mainProcess) {
            // Only the main process reads the server address from AppStore; other processes leave
            // ApiConstants unchanged here.
            initServerInfo();
        }
        if (!appStart) {
            new DeviceInfoCollector().collect(this);
            new CrashReporter().initCoreServices(appContext, mainProcess);
        }

        if (mainProcess) {
            registerActivityLifecycleCallbacks(new ActivityLogger());
        }
        // This is set in every process and on every call, whatever the two flags are.
        PipelineConfigFactory.debugLogging = false;
    }

    /**
     * @param mainProcess 是否为主进程
     * @param appStart    是否为新应用
     */
    @Override
    public void initMainProcessGlobals(boolean mainProcess, boolean appStart) {
        if (mainProcess) {
            StatsClient.initialized = false;
        }
        new ModuleInitializer().initialize(appContext, true);

        if (!appStart) new CrashReporter().initAppInstance(this, mainProcess);

        Logger.notice(TAG, String.format(Locale.CHINA, "%s mainProcess:(%b) isNewApp:(%b)", getProcessName(this, Process.myPid()), mainProcess, appStart));
    }

    /**
     * @param mainProcess 是否为主进程
     * @param appStart    是否为新应用
     */
    @Override
    public void initFrequentSingletons(boolean mainProcess, boolean appStart) {
        // Runs first so the level stored in AppStore applies to the log line at the end of this
        // method.
        initLogLevel();
        if (mainProcess){
            StatsClient.initialized = false;
        }
        new ModuleInitializer().initialize(appContext, false);
        if (!appStart) new CrashReporter().initDelayedServices(this, mainProcess);

        Logger.notice(TAG, String.format(Locale.CHINA, "%s mainProcess:(%b) isNewApp:(%b)", getProcessName(this, Process.myPid()), mainProcess, appStart));
    }

    /**
     * 配置服务器节点信息
     */
    public final void initServerInfo() {
        ApiConstants.serverScheme = AppStore.getInstance().getString("app_info_server_scheme", "https://");
        ApiConstants.serverHost = AppStore.getInstance().getString("app_info_server_host", "api.backend.example");
        ApiConstants.packageName = getPackageName();
        ApiConstants.appVersion = "1.0.0";
        DeviceBean.getInstance().setAppKey(UserManager.getInstance().getAppKey());
        if (!"https://".equals(ApiConstants.serverScheme)) {
            AppRestarter.setMode(1);
        }
    }

    /**
     * 初始化 log 打印等级
     */
    public final void initLogLevel() {
        Logger.level = AppStore.getInstance().getInt("log_level", 3);
    }

    /**
     * app 前后台切换事件
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAppStatusChanged(EventAppStatusBean event) {
        // Each branch sets AppState.status and reports a StatusBean under the same event ids.
        // Background gives status 2 and bean 1 and also notifies AppMonitor; foreground gives
        // status 1 and bean 2; initialization gives status 1 and bean 0. Any other status changes
        // nothing.
        if (event.getStatus() == EventAppStatusBean.Status.BACKGROUND) {
            // app 进入后台时
            AppState.status = 2;
            EventRouter.report(10, 10000, "create", new StatusBean(1));
            AppMonitor.getInstance(getApplicationContext()).onBackground();
        } else if (event.getStatus() == EventAppStatusBean.Status.FOREGROUND) {
            // app 进入前台时
            AppState.status = 1;
            EventRouter.report(10, 10000, "create", new StatusBean(2));
        } else if (event.getStatus() == EventAppStatusBean.Status.INITIALIZATION) {
            AppState.status = 1;
            EventRouter.report(10, 10000, "create", new StatusBean(0));
        }
    }
}
