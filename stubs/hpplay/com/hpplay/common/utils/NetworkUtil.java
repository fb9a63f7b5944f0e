// Stand-in for the casting SDK's network helper (com.hpplay.common.utils.NetworkUtil): the active network's kind and Wi-Fi names.
package com.hpplay.common.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

public class NetworkUtil {

    public enum NetworkType {
        NETWORK_WIFI, NETWORK_4G, NETWORK_3G, NETWORK_2G, NETWORK_UNKNOWN, NETWORK_NO
    }

    private static NetworkInfo activeInfo(Context context) {
        try {
            ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
            return info != null && info.isConnected() ? info : null;
        } catch (Exception e) {
            return null;
        }
    }

    /** Kind of the active network; Wi-Fi and Ethernet both give NETWORK_WIFI (getWifiSubType tells them apart). */
    public static NetworkType getNetworkType(Context context) {
        NetworkInfo info = activeInfo(context);
        if (info == null) {
            return NetworkType.NETWORK_NO;
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI || info.getType() == ConnectivityManager.TYPE_ETHERNET) {
            return NetworkType.NETWORK_WIFI;
        }
        if (info.getType() != ConnectivityManager.TYPE_MOBILE) {
            return NetworkType.NETWORK_UNKNOWN;
        }
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return NetworkType.NETWORK_2G;
            case TelephonyManager.NETWORK_TYPE_LTE:
            case TelephonyManager.NETWORK_TYPE_NR:
                return NetworkType.NETWORK_4G;
            default:
                return NetworkType.NETWORK_3G;
        }
    }

    /** 0 when the active network is Wi-Fi, 1 when it is Ethernet, -1 otherwise. */
    public static int getWifiSubType(Context context) {
        NetworkInfo info = activeInfo(context);
        if (info == null) {
            return -1;
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return 0;
        }
        return info.getType() == ConnectivityManager.TYPE_ETHERNET ? 1 : -1;
    }

    /** The active network as DeviceUtil.TYPE_WIFI, TYPE_ETHERNET, TYPE_MOBILE or TYPE_OTHER (also when none). */
    public static int getNetType(Context context) {
        NetworkInfo info = activeInfo(context);
        if (info == null) {
            return DeviceUtil.TYPE_OTHER;
        }
        switch (info.getType()) {
            case ConnectivityManager.TYPE_WIFI:
                return DeviceUtil.TYPE_WIFI;
            case ConnectivityManager.TYPE_ETHERNET:
                return DeviceUtil.TYPE_ETHERNET;
            case ConnectivityManager.TYPE_MOBILE:
                return DeviceUtil.TYPE_MOBILE;
            default:
                return DeviceUtil.TYPE_OTHER;
        }
    }

    public static boolean isWifiConnected(Context context) {
        NetworkInfo info = activeInfo(context);
        return info != null && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    private static WifiInfo wifiInfo(Context context) {
        try {
            WifiManager manager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            return manager == null ? null : manager.getConnectionInfo();
        } catch (Exception e) {
            return null;
        }
    }

    /** Name of the joined Wi-Fi without quotes, "" when unknown. */
    public static String getSsid(Context context) {
        WifiInfo info = wifiInfo(context);
        String ssid = info == null ? null : info.getSSID();
        if (ssid == null || WifiManager.UNKNOWN_SSID.equals(ssid)) {
            return "";
        }
        return ssid.replace("\"", "");
    }

    /** Address of the joined Wi-Fi access point, "" when unknown. */
    public static String getBssid(Context context) {
        WifiInfo info = wifiInfo(context);
        String bssid = info == null ? null : info.getBSSID();
        return bssid == null ? "" : bssid;
    }
}
