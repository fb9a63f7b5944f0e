package com.ixrorel.basic;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.os.Bundle;
import android.os.Process;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ixrorel.basic.bean.event.EventAppStatusBean;

import org.greenrobot.eventbus.EventBus;

import java.util.List;

import app.store.AppPrefKeys;

/**
 * Base of the app's Application: tells the main process from the others and whether the privacy
 * terms are still to be agreed (a new app), runs the four init hooks in order with both flags, and
 * posts {@link EventAppStatusBean} on the default EventBus: INITIALIZATION once the hooks ran,
 * FOREGROUND when the first page starts, BACKGROUND when the last started page stops.
 */
public abstract class BasicApplication extends android.app.Application
        implements android.app.Application.ActivityLifecycleCallbacks {

    public int startedActivities;

    @Override
    public void onCreate() {
        super.onCreate();
        String processName = getProcessName(this, Process.myPid());
        boolean mainProcess = TextUtils.isEmpty(processName) || getPackageName().equals(processName);
        // The store is opened by the first hook, so the flag is read as each hook runs.
        initProcessInvariants(mainProcess, isNewApp());
        initEventSingletons(mainProcess, isNewApp());
        initMainProcessGlobals(mainProcess, isNewApp());
        initFrequentSingletons(mainProcess, isNewApp());
        registerEventBus();
        registerActivityLifecycleCallbacks(this);
        EventBus.getDefault().post(new EventAppStatusBean(EventAppStatusBean.Status.INITIALIZATION));
    }

    /**
     * True until the user has agreed to the privacy terms on the splash page.
     */
    public boolean isNewApp() {
        return !AppPrefKeys.SystemInit.isInitialized();
    }

    /**
     * Subscribes the application to the default EventBus when it has @Subscribe methods.
     */
    public void registerEventBus() {
        try {
            EventBus.getDefault().register(this);
        } catch (RuntimeException noSubscriberMethods) {
            // an application without @Subscribe methods takes no events
        }
    }

    public abstract void initProcessInvariants(boolean mainProcess, boolean appStart);

    public abstract void initEventSingletons(boolean mainProcess, boolean appStart);

    public abstract void initMainProcessGlobals(boolean mainProcess, boolean appStart);

    public abstract void initFrequentSingletons(boolean mainProcess, boolean appStart);

    /**
     * The name of the process with the given pid; "" when the system does not list it.
     */
    public String getProcessName(Context context, int pid) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am == null) {
            return "";
        }
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        if (processes == null) {
            return "";
        }
        for (ActivityManager.RunningAppProcessInfo info : processes) {
            if (info.pid == pid) {
                return info.processName;
            }
        }
        return "";
    }

    @Override
    public void onActivityStarted(@NonNull Activity activity) {
        if (startedActivities++ == 0) {
            EventBus.getDefault().post(new EventAppStatusBean(EventAppStatusBean.Status.FOREGROUND));
        }
    }

    @Override
    public void onActivityStopped(@NonNull Activity activity) {
        if (startedActivities > 0 && --startedActivities == 0) {
            EventBus.getDefault().post(new EventAppStatusBean(EventAppStatusBean.Status.BACKGROUND));
        }
    }

    @Override
    public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(@NonNull Activity activity) {
    }

    @Override
    public void onActivityPaused(@NonNull Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(@NonNull Activity activity) {
    }
}
