/*
 * Static helpers that ask the PackageManager and ActivityManager about packages, this app's
 * version and running services. Each method takes a Context and works alone, with no shared state
 * and no required call order. Most lookups fall back to a default instead of throwing: null, 0,
 * "0.0" or false. Callers must treat those values as "unknown". getPackageNameFromArchive does not
 * catch exceptions.
 */
package com.hpplay.common.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.util.List;
import java.util.Objects;

import app.logging.Logger;

public class AppUtil {

    public static final String TAG = "AppUtil";

    /**
     * Reads the package name from an APK file at apkPath without installing it. Returns null when
     * getPackageArchiveInfo cannot parse the file.
     */
    public static String getPackageNameFromArchive(Context context, String apkPath) {
        String packageName = null;
        PackageInfo packageInfo = context.getPackageManager().getPackageArchiveInfo(apkPath, PackageManager.GET_ACTIVITIES);
        if (packageInfo != null) {
            packageName = packageInfo.packageName;
        }
        return packageName;
    }

    /**
     * Flag 0 asks for basic info only. If the query throws, the exception is logged and null is
     * returned instead of an empty list, so callers must null-check.
     */
    public static List<PackageInfo> getInstalledPackages(Context context) {
        List<PackageInfo> packageInfos = null;
        try {
            PackageManager pm = context.getPackageManager();
            packageInfos = pm.getInstalledPackages(0);
        } catch (Exception e) {
            Logger.warnThrowable(TAG, e);
        }
        return packageInfos;

    }

    /**
     * Reports the int version code of the calling app itself, not of another package. 0 means the
     * lookup threw and was logged.
     */
    public static int getVersionCode(Context context) {
        int versionCode = 0;
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo info = pm.getPackageInfo(context.getPackageName(), 0);
            versionCode = info.versionCode;
        } catch (Exception e) {
            Logger.warnThrowable(TAG, e);
        }
        return versionCode;
    }

    public static String getVersionName(Context context) {
        Objects.requireNonNull(context, "context must not null");
        String packageName = context.getPackageName();
        // This default survives only when the lookup throws. The stack trace is printed rather
        // than logged through Logger.
        String versionName = "0.0";
        try {
            versionName = context.getPackageManager()
                    .getPackageInfo(packageName, 0).versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return versionName;
    }

    /**
     * Returns false when there is no ActivityManager or no running services are reported.
     */
    public static boolean isServiceRunning(Context context, String className) {
        boolean isRunning = false;
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (activityManager == null) {
            Logger.warn(TAG, "isServiceRunning ActivityManager is null");
            return false;
        }
        List<ActivityManager.RunningServiceInfo> serviceList = activityManager
                .getRunningServices(200);
        if (serviceList == null || serviceList.isEmpty()) {
            Logger.warn(TAG, "isServiceRunning ActivityManager.RunningServiceInfo is empty");
            return false;
        }
        for (ActivityManager.RunningServiceInfo info : serviceList) {
            // The match is a substring test, so className "Player" also matches
            // "com.x.PlayerService". Only the first 200 entries returned by
            // getRunningServices(200) are checked.
            if (info.service.getClassName().contains(className)) {
                isRunning = true;
                break;
            }
        }
        return isRunning;
    }
}
