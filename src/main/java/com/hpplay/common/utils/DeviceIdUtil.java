/*
 * Builds string device ids and numeric uids from whichever system or hardware identifier is
 * available. It also starts a service in another package, or broadcasts to that package when the
 * service is not running. Each string id is a one-character prefix naming the source, followed by
 * the upper-cased HashUtil.hashForId of that source. Each uid is HashUtil.hash of a source string,
 * converted with toInt or toLong. ensureServiceOrBroadcast calls ensureServiceRunning first and
 * sendIntentToPackage only afterwards.
 */
package com.hpplay.common.utils;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.text.TextUtils;

import app.logging.Logger;

public class DeviceIdUtil {
    public static final String DEVICE_TAG = "LeboUtil";
    /**
     * Going by the code rather than the names or trailing notes, "1" starts getUid's hashed input
     * and also marks a wifi-MAC id. "0" means no usable MAC, "2" an IMEI, "6" the cached IP, "7"
     * the Android ID, and "8" a MAC read by getWifiMacAddress.
     */
    public static final String PREFIX_PLAIN = "1";//普通字符串生成
    public static final String PREFIX_NO_MAC = "0";//no Mac
    public static final String PREFIX_ANDROID_ID = "2";//IMEI生成
    public static final String PREFIX_PHONE_ID = "6";

    public static final String PREFIX_SERIAL = "7";//AndroidId生成
    public static final String PREFIX_WIFI_MAC = "1";//wifi mac
    public static final String PREFIX_WIFI_MAC_OTHER = "8";//get the unique id by the wifi mac address with another method.

    /**
     * The MAC comes from sys wlan0 when isHisiDevice is true and from getMacStripped otherwise. An
     * empty value or twelve zeros gives "0" plus the hash of sixteen zeros; any other MAC gives
     * "1" plus the hash of the upper-cased MAC.
     */
    public static String getWifiMacId(Context context) {
        String macRaw;
        if (isHisiDevice()) {
            macRaw = DeviceUtil.readMacFromSys("wlan0");
        } else {
            macRaw = DeviceUtil.getMacStripped(context);
        }
        String macIdGeneratd;
        String macStripped;
        if (TextUtils.isEmpty(macRaw) || macRaw.equals("000000000000")) {
            macStripped = HashUtil.hashForId("0000000000000000");
            macIdGeneratd = PREFIX_NO_MAC + macStripped.toUpperCase();
        } else {
            macStripped = HashUtil.hashForId(macRaw.toUpperCase());
            macIdGeneratd = PREFIX_WIFI_MAC + macStripped.toUpperCase();
        }
        Logger.info(DEVICE_TAG, "" + macIdGeneratd);
        return macIdGeneratd;
    }

    /**
     * Returns -1 for a null context. Otherwise it hashes "1" + getDeviceId + package name,
     * upper-casing before and after hashing, so each app on the same device hashes a different
     * input.
     */
    public static int getUid(Context context) {
        if (context == null) {
            return -1;
        }
        String baseId = PREFIX_PLAIN + getDeviceId(context) + context.getPackageName();
        int userId = HashUtil.toInt(HashUtil.hash(baseId.toUpperCase()).toUpperCase());
        return userId;
    }

    /**
     * Same input as getUid but converted to a long; the context must be non-null, since there is
     * no early return here.
     */
    public static long getUidLong(Context context) {
        String baseId = PREFIX_PLAIN + getDeviceId(context) + context.getPackageName();
        long userId = HashUtil.toLong(HashUtil.hash(baseId.toUpperCase()).toUpperCase());
        return userId;
    }

    /**
     * Returns the raw, unhashed source: the cached IP, else the IMEI, else the Android ID. An
     * exception from these lookups is logged and treated as no value, and only then is the MAC
     * used.
     */
    public static String getDeviceId(Context context) {
        StringBuilder macPlus = new StringBuilder();
        macPlus.delete(0, macPlus.length());
        try {
            if (!TextUtils.isEmpty(DeviceUtil.getCachedIp(context))) {
                macPlus.append(DeviceUtil.cachedIp);
            } else if (!TextUtils.isEmpty(DeviceUtil.getImei(context))) {
                macPlus.append(DeviceUtil.getImei(context));
            } else if (!TextUtils.isEmpty(DeviceUtil.getAndroidId(context))) {
                macPlus.append(DeviceUtil.getAndroidId(context));
            }
        } catch (Exception e) {
            Logger.warnThrowable(DEVICE_TAG, e);
        }
        if (TextUtils.isEmpty(macPlus.toString())) {
            macPlus.append(DeviceUtil.getMacStripped(context));
            if (TextUtils.isEmpty(macPlus.toString())) {
                macPlus.append("0000000000000000");
            } else {
                // A short MAC is right-padded with '0' to 16 characters, e.g. "A1B2C3D4E5F6" has
                // lengthDiff 4 and becomes "A1B2C3D4E5F60000".
                int lengthDiff = 16 - macPlus.length();
                if (lengthDiff > 0) {
                    for (int i = 0; i < lengthDiff; i++) {
                        macPlus.append("0");
                    }
                } else {
                    macPlus.substring(0, 16);
                }
            }
        }
        return macPlus.toString();
    }

    /**
     * An empty action only logs and sends nothing; otherwise the intent is limited to pkg and
     * handed to ComponentTrigger.
     */
    public static void sendIntentToPackage(Context context, String pkg, String action) {
        if (TextUtils.isEmpty(action)) {
            Logger.info(DEVICE_TAG, "wkb ignore");
            return;
        }
        Intent intent = new Intent(action);
        intent.setPackage(pkg);
        ComponentTrigger.sendBroadcastOrFallback(context, intent);
    }

    /**
     * Reports whether the service was already running, not whether the start worked. A failed
     * start is logged and swallowed, and if the running check throws, the result stays false.
     */
    public static boolean ensureServiceRunning(Context context, String pkg, String action, String serviceFullName) {
        boolean alive = false;
        try {
            alive = AppUtil.isServiceRunning(context, serviceFullName);
            if (!alive) {
                if (TextUtils.isEmpty(action)) {
                    Logger.info(DEVICE_TAG, "wks ignore");
                    return alive;
                }
                Intent intent = new Intent(action);
                intent.setPackage(pkg);
                try {
                    context.startService(intent);
                } catch (Exception e1) {
                    Logger.warn(DEVICE_TAG, "");
                }
            }
        } catch (Exception e) {
            Logger.warnThrowable(DEVICE_TAG, e);
        }
        return alive;
    }

    /**
     * The broadcast goes out whenever the service was not running before, even if the start call
     * did not throw.
     */
    public static void ensureServiceOrBroadcast(Context context, String pkg, String serviceFullName, String serviceAction, String broadcastAction) {
        boolean alive = ensureServiceRunning(context, pkg, serviceAction, serviceFullName);
        Logger.info(DEVICE_TAG, "" + alive);
        if (!alive) {
            sendIntentToPackage(context, pkg, broadcastAction);
        }
    }

    /**
     * 优先使用wifi mac生成，wifi mac不可用时在Android 9及以下尝试IMEI
     */
    public static String getDeviceUniqueId(Context context) {
        String macRaw = getWifiMacAddress(context);
        String macIdGeneratd;
        // getWifiMacAddress returns sixteen zeros when Wi-Fi is off or the read fails; a stripped
        // MAC such as "A1B2C3D4E5F6" has 12 characters, so it differs from that marker and takes
        // prefix "8".
        if (!macRaw.equals("0000000000000000")) {
            String macStripped = HashUtil.hashForId(macRaw.toUpperCase());
            macIdGeneratd = PREFIX_WIFI_MAC_OTHER + macStripped.toUpperCase();
        } else {
            // The IMEI is tried only up to API 28; a non-empty one returns "2" plus its hash.
            // Otherwise, or after a logged exception, the id is "0" plus the hash of the current
            // macRaw.
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
                try {
                    macRaw = DeviceUtil.getImei(context);
                    if (!TextUtils.isEmpty(macRaw)) {
                        macRaw = HashUtil.hashForId(macRaw.toUpperCase());
                        macIdGeneratd = PREFIX_ANDROID_ID + macRaw.toUpperCase();
                        return macIdGeneratd;
                    }
                } catch (Exception e) {
                    Logger.warnThrowable(DEVICE_TAG, e);
                }
            }
            String macStripped = HashUtil.hashForId(macRaw.toUpperCase());
            macIdGeneratd = PREFIX_NO_MAC + macStripped.toUpperCase();
        }
        return macIdGeneratd;
    }

    /**
     * 依次使用缓存IP、IMEI、AndroidId生成设备ID，都不可用时使用mac生成
     */
    public static String getDeviceIdAny(Context context) {
        // The first non-empty source wins: cached IP ("6"), IMEI ("2", with a thrown lookup
        // counting as empty), Android ID ("7"), then getWifiMacId. Unlike getDeviceId, this method
        // hashes the chosen source.
        if (!TextUtils.isEmpty(DeviceUtil.getCachedIp(context))) {
            return PREFIX_PHONE_ID + HashUtil.hashForId(DeviceUtil.cachedIp.toUpperCase());
        }
        String imei = null;
        try {
            imei = DeviceUtil.getImei(context);
        } catch (Exception e) {
            Logger.warnThrowable(DEVICE_TAG, e);
        }
        if (!TextUtils.isEmpty(imei)) {
            String stripped = HashUtil.hashForId(imei.toUpperCase());
            return PREFIX_ANDROID_ID + stripped.toUpperCase();
        }
        if (!TextUtils.isEmpty(DeviceUtil.getAndroidId(context))) {
            return PREFIX_SERIAL + HashUtil.hashForId(DeviceUtil.getAndroidId(context).toUpperCase());
        }
        return getWifiMacId(context);
    }

    /**
     * The sixteen-zero marker is replaced only while Wi-Fi is enabled, e.g. "a1:b2:c3:d4:e5:f6"
     * becomes "A1B2C3D4E5F6". Any exception, including a null WifiManager, is logged and leaves
     * the marker.
     */
    public static String getWifiMacAddress(Context context) {
        String macRaw = "0000000000000000";
        try {
            WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            boolean isWifiEnabled = wifiManager.isWifiEnabled();
            if (isWifiEnabled) {
                macRaw = DeviceUtil.getMacFromInterface("wlan0");
                macRaw = macRaw.replace(":", "").toUpperCase();
            }
        } catch (Exception e) {
            Logger.warnThrowable(DEVICE_TAG, e);
        }
        return macRaw;
    }

    /**
     * Selects the MAC reader used by getWifiMacId and getUid64 by comparing Build.MODEL, ignoring
     * case, against a fixed literal.
     */
    public static boolean isHisiDevice() {
        if ("".equalsIgnoreCase(Build.MODEL)) {
            return true;
        }
        return false;
    }

    public static int getUidByDevice(Context context) {
        if (context == null) {
            return -1;
        }
        String baseId = DeviceUtil.getMacStripped(context) + context.getPackageName();
        int userId = HashUtil.toInt(HashUtil.hash(baseId.toUpperCase()).toUpperCase());
        Logger.info(DEVICE_TAG, "getUid  uid:" + userId);
        return userId;
    }

    /**
     * Returns -1 for a null context, or when isHisiDevice is true and the sys wlan0 read is empty.
     * Otherwise it hashes MAC + package name + CPU serial into a long.
     */
    public static long getUid64(Context context) {
        long userId = -1l;
        if (context == null) {
            return userId;
        }
        String baseId = "";
        if (isHisiDevice()) {
            String macRaw = DeviceUtil.readMacFromSys("wlan0");
            if (TextUtils.isEmpty(macRaw)) {
                Logger.error(DEVICE_TAG, "no crash,getUid64 get wlan0 failed on hisi");
                return userId;
            }
            macRaw = macRaw.replace(":", "");
            baseId = macRaw + context.getPackageName() + DeviceUtil.getCpuSerial();
            userId = HashUtil.toLong(HashUtil.hash(baseId.toUpperCase()).toUpperCase());
        } else {
            baseId = DeviceUtil.getMacStripped(context) + context.getPackageName() + DeviceUtil.getCpuSerial();
            userId = HashUtil.toLong(HashUtil.hash(baseId.toUpperCase()).toUpperCase());
        }
        Logger.info(DEVICE_TAG, "getUid64  uid:" + userId);
        return userId;
    }
}
