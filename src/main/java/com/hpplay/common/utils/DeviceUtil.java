/*
 * Collects device identifiers and network facts on Android: MAC addresses, IPv4 addresses,
 * telephony and settings IDs, the CPU serial, the core count, system properties and a root check.
 * MAC lookups go through layers in order: the static cachedMac, the PrefStore copy, the active
 * interface's address read from /sys/class/net, and finally NetworkInterface, which yields
 * UNKNOW_MAC when nothing usable is found. Every shell read (cat, getprop) follows one pattern:
 * exec, read lines, destroyProcess, then close each stream in finally, returning an empty string
 * on failure. The public static fields are plain shared state that every caller sees, and
 * setDeviceId and setCachedMac change what later lookups return.
 */
package com.hpplay.common.utils;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;

import codec.MessageCodec;
import app.logging.Logger;

public class DeviceUtil {
    public static final String TAG = "DeviceUtil";
    /**
     * Returned by getMacFromInterface when no usable address exists. getMacAddress and
     * getPermissionDid refuse to store it, and getFallbackMac replaces it with a value derived
     * from the IPv4 address.
     */
    public static final String UNKNOW_MAC = "02:00:00:00:00:00";
    /**
     * An address equal to this is treated as absent. readMacFromSys then falls back to
     * NetworkInterface, and getMacFromInterface skips such an interface.
     */
    public static final String INVALID_MAC = "00:00:00:00:00:00";

    /**
     * Selectors for getPermissionDid. AUTO and WIFI read wlan0, ETHERNET reads eth0, and MOBILE,
     * OTHER or any unknown value read nothing and yield an empty result.
     */
    public static final int TYPE_AUTO = 0;
    public static final int TYPE_WIFI = 1;
    public static final int TYPE_ETHERNET = 2;
    public static final int TYPE_MOBILE = 3;
    public static final int TYPE_OTHER = 4;

    /**
     * In-memory MAC cache that getOriginalMac checks first. It is filled from PrefStore, by
     * getMacAddress and getFallbackMac when they find a real address, or directly through
     * setCachedMac.
     */
    public static String cachedMac = "";
    /**
     * Override set through setDeviceId. When non-empty, getAndroidDeviceId and getImei return it
     * instead of asking TelephonyManager.
     */
    public static String deviceId = "";
    /**
     * Only read and written through setCachedIp and getCachedIp; nothing here computes it.
     */
    public static String cachedIp = "";
    /**
     * In-memory copy of the permission device id; getPermissionDid explains how it gets filled.
     */
    public static String permissionDid = "";

    /**
     * Clears both the memory copy and the stored preference, so the next getPermissionDid call
     * reads the interface again.
     */
    public static void clearPermissionDid(Context context) {
        Logger.info(TAG, "clearPermissionDidCach");
        permissionDid = "";
        PrefStore.getInstance(context).setPermissionDid(permissionDid);
    }

    /**
     * exitValue throws while the process is still running, so reaching the catch is the signal to
     * destroy it; a process that has already finished is left alone. Every Exception and Error is
     * swallowed, so this call never interrupts the caller's cleanup.
     */
    public static void destroyProcess(Process proc) {
        if (null != proc) {
            try {
                try {
                    proc.exitValue();
                } catch (Exception ex) {
                    // the process is still running
                    try {
                        proc.destroy();
                    } catch (Exception e) {
                    }
                }
            } catch (java.lang.Error e) {
            }
        }
    }

    /**
     * Chooses the interface from the active connection's type name. Ethernet or ETH reads eth0;
     * anything else, including no active connection, reads wlan0. Returns "" only when an
     * exception occurs before the read, for example when no ConnectivityManager is available.
     */
    public static String getActiveMac(Context context) {
        String strMac = "";
        try {
            ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetInfo = manager.getActiveNetworkInfo();
            boolean isEthernet = false;
            if (null != activeNetInfo && activeNetInfo.isConnected()) {
                String typeName = activeNetInfo.getTypeName();
                Logger.info(TAG, "getActiveMac " + typeName);
                if (typeName.equalsIgnoreCase("Ethernet") || typeName.equalsIgnoreCase("ETH")) {
                    isEthernet = true;
                } else if (typeName.equalsIgnoreCase("WIFI")) {
                    isEthernet = false;
                } else if (typeName.equalsIgnoreCase("MOBILE")) {
                    isEthernet = false;
                }
            }

            if (isEthernet) {
                strMac = readMacFromSys("eth0");
            } else {
                strMac = readMacFromSys("wlan0");
            }

        } catch (Exception e) {
            Logger.warn(TAG, "getActiveMac failure," + e);
        }
        return strMac;
    }

    /**
     * Removes the colons, so "AA:BB:CC:DD:EE:FF" becomes "AABBCCDDEEFF".
     */
    public static String getActiveMacStripped(Context context) {
        String mac = getActiveMac(context);
        if (mac != null) {
            return mac.replace(":", "");
        }
        return "";
    }

    /**
     * The local deviceId shadows the static field, and a non-empty static override wins. On any
     * exception, such as a missing telephony service or a denied permission, the static value is
     * returned, which may be empty.
     */
    public static String getAndroidDeviceId(Context context) {
        String deviceId = "";
        try {
            String content = Context.TELEPHONY_SERVICE;
            TelephonyManager telephonyManager = (TelephonyManager) context.getApplicationContext().getSystemService(content);
            deviceId = (TextUtils.isEmpty(DeviceUtil.deviceId)) ? telephonyManager.getDeviceId() : DeviceUtil.deviceId;
        } catch (Exception e) {
            Logger.warn(TAG, "getAndroidDeviceID telephonyManager can not get androidID");
            deviceId = DeviceUtil.deviceId;
        }
        return deviceId;
    }

    /**
     * Falls back to Settings.System only if the Settings.Secure call throws. A null result from
     * Secure is returned unchanged.
     */
    public static String getAndroidId(Context context) {
        String strAndroidID = "";
        try {
            strAndroidID = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
            Logger.warn(TAG, "getAndroidID Settings.Secure can not get androidID");
            try {
                strAndroidID = Settings.System.getString(context.getContentResolver(), Settings.System.ANDROID_ID);
            } catch (Exception e2) {
                Logger.warn(TAG, "getAndroidID Settings.System can not get androidID");
            }
        }
        return strAndroidID;
    }

    /**
     * Build.SERIAL is read inside a try that also catches Error, so a failing field access yields
     * "" instead of propagating.
     */
    public static String getAndroidSerial() {
        String strSerial = "";
        try {
            strSerial = Build.SERIAL;
        } catch (Exception e) {
            Logger.warn(TAG, "getAndroidSerial Build can not get androidSerial");
        } catch (java.lang.Error e) {
            Logger.warn(TAG, "getAndroidSerial Build can not get androidSerial");
        }
        return strSerial;
    }

    /**
     * A null default adapter, as on a device without Bluetooth, throws on getName. The catch then
     * returns the manufacturer and model joined by a space.
     */
    public static String getBluetoothName() {
        String strBluetooth = "";
        try {
            BluetoothAdapter btAdapter = BluetoothAdapter.getDefaultAdapter();
            strBluetooth = btAdapter.getName();
        } catch (Exception ex) {
            strBluetooth = Build.MANUFACTURER + " " + Build.MODEL;
        }
        return strBluetooth;
    }

    /**
     * Scans at most 99 lines of /proc/cpuinfo for the first line containing Serial and returns the
     * trimmed text after its first colon; for example "Serial : 00ab" gives "00ab". Returns ""
     * when the output ends first, when no such line appears within the limit, or when the command
     * fails.
     */
    public static String getCpuSerial() {
        String serial = "";
        InputStream is = null;
        InputStreamReader ir = null;
        LineNumberReader reader = null;
        Process proc = null;
        try {
            proc = Runtime.getRuntime().exec("cat /proc/cpuinfo");
            is = proc.getInputStream();
            ir = new InputStreamReader(is);
            reader = new LineNumberReader(ir);
            for (int i = 1; i < 100; i++) {
                String str = reader.readLine();
                if (str != null) {
                    if (str.indexOf("Serial") > -1) {
                        // When the line has no colon, indexOf returns -1 and the whole trimmed
                        // line is taken.
                        serial = str.substring(str.indexOf(":") + 1, str.length()).trim();
                        break;
                    }
                } else {
                    serial = "";
                    break;
                }
            }

            destroyProcess(proc);
        } catch (Exception e) {
            Logger.warn(TAG, "getCPUSerial  ex " + e.getClass().getSimpleName());
        } finally {
            // Each stream is closed in its own try, so a failure closing one still lets the others
            // close.
            if (is != null) try {
                is.close();
            } catch (Exception e1) {
                Logger.warnThrowable(TAG, e1);
            }
            if (ir != null) try {
                ir.close();
            } catch (Exception e1) {
                Logger.warnThrowable(TAG, e1);
            }
            if (reader != null) try {
                reader.close();
            } catch (Exception e1) {
                Logger.warnThrowable(TAG, e1);
            }
        }
        return serial;
    }

    /**
     * Strips colons like getActiveMacStripped, but over getMacAddress, so it uses the cache chain
     * and gives "020000000000" when only UNKNOW_MAC was found.
     */
    public static String getMacStripped(Context context) {

        String mac = getMacAddress(context);
        if (mac != null) {
            return mac.replace(":", "");
        }

        return "";
    }

    /**
     * Caches the address in memory and in PrefStore only when it is real. "" and UNKNOW_MAC are
     * returned without caching, so a later call tries the live reads again.
     */
    public static String getMacAddress(Context context) {
        String macSerial = DeviceUtil.getOriginalMac(context);
        if (!TextUtils.isEmpty(macSerial) && !UNKNOW_MAC.equals(macSerial)) {
            cachedMac = macSerial;
            PrefStore.getInstance(context).setMac(cachedMac);
        }
        return macSerial;
    }

    /**
     * Reads the first line of /sys/class/net/<type>/address. An empty or all-zero result falls
     * back to getMacFromInterface, so the method returns either an address or UNKNOW_MAC and never
     * "".
     */
    public static String readMacFromSys(String type) {
        String macSerial = "";
        Logger.info(TAG, "getMac type: " + type);
        InputStream is = null;
        InputStreamReader ir = null;
        LineNumberReader reader = null;
        Process proc = null;
        try {
            proc = Runtime.getRuntime().exec("cat /sys/class/net/" + type + "/address");
            is = proc.getInputStream();
            ir = new InputStreamReader(is);
            reader = new LineNumberReader(ir);
            String line = "";
            // Stops at the first non-null line. A null first read ends the loop and leaves
            // macSerial as "", which triggers the fallback below.
            while (line != null) {
                line = reader.readLine();
                if (line != null) {
                    macSerial = line.trim();
                    break;
                }
            }

            destroyProcess(proc);
        } catch (Exception e) {
            Logger.warn(TAG, "getMac  ex " + e.getClass().getSimpleName());
        } finally {
            if (is != null) try {
                is.close();
            } catch (Exception e1) {
                Logger.warnThrowable(TAG, e1);
            }
            if (ir != null) try {
                ir.close();
            } catch (Exception e1) {
                Logger.warnThrowable(TAG, e1);
            }
            if (reader != null) try {
                reader.close();
            } catch (Exception e1) {
                Logger.warnThrowable(TAG, e1);
            }
        }

        Logger.info(TAG, "getMac macSerial:" + macSerial);
        if (TextUtils.isEmpty(macSerial) || INVALID_MAC.equals(macSerial)) {
            macSerial = getMacFromInterface(type);
        }
        Logger.warn(TAG, "getMac return macSerial:" + macSerial);
        return macSerial;
    }

    /**
     * Finds the interface whose name matches type, ignoring case, and formats its hardware address
     * as colon-separated uppercase hex pairs. A null hardware address returns UNKNOW_MAC at once,
     * while an all-zero address moves on to later interfaces. No match or an exception also gives
     * UNKNOW_MAC.
     */
    public static String getMacFromInterface(String type) {
        try {
            List<NetworkInterface> allNetInterfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface netInterface : allNetInterfaces) {
                if (!type.equalsIgnoreCase(netInterface.getName())) {
                    continue;
                }
                byte[] macBytes = netInterface.getHardwareAddress();
                if (macBytes == null) {
                    return UNKNOW_MAC;
                }
                StringBuilder macBuilder = new StringBuilder();
                for (byte b : macBytes) {
                    // For a byte argument, %02X prints its unsigned value as two hex digits, so
                    // the byte -1 gives "FF"; bytes 0x0A, 0x1B, ... build "0A:1B:..." plus one
                    // trailing colon.
                    macBuilder.append(String.format("%02X:", b));
                }
                if (macBuilder.length() > 0) {
                    // Drops the trailing colon added after the last byte.
                    macBuilder.deleteCharAt(macBuilder.length() - 1);
                }
                String mac = macBuilder.toString();
                if (!INVALID_MAC.equalsIgnoreCase(mac)) {
                    return mac;
                }
            }
        } catch (Exception e) {
            Logger.warn(TAG, "getMacAddr failure");
        }
        return UNKNOW_MAC;
    }

    /**
     * Counts the entries in /sys/devices/system/cpu that CpuFileFilter accepts. A null listing,
     * such as for an unreadable directory, or any exception gives 1.
     */
    public static int getNumCores() {
        Logger.info(TAG, "getNumCores");
        try {
            File dir = new File("/sys/devices/system/cpu/");
            File[] files = dir.listFiles(new CpuFileFilter());
            return files == null ? 1 : files.length;
        } catch (Exception e) {
            Logger.warnThrowable(TAG, e);
            return 1;
        }
    }

    /**
     * Lookup order: memory cache, then the PrefStore copy, then the active interface, then wlan0
     * and eth0 read directly. Values found by live reads are returned here without being cached;
     * getMacAddress and getFallbackMac do the caching.
     */
    public static String getOriginalMac(Context context) {
        if (!TextUtils.isEmpty(cachedMac)) {
            return cachedMac;
        }

        // Assigns whatever PrefStore returns, so cachedMac takes that value even when it is empty.
        cachedMac = PrefStore.getInstance(context).getMac();
        if (!TextUtils.isEmpty(cachedMac)) {
            return cachedMac;
        }

        String targetMac = getActiveMac(context);
        if (!TextUtils.isEmpty(targetMac)) {
            return targetMac;
        }
        targetMac = readMacFromSys("wlan0");
        if (!TextUtils.isEmpty(targetMac)) {
            return targetMac;
        }
        targetMac = readMacFromSys("eth0");
        if (!TextUtils.isEmpty(targetMac)) {
            return targetMac;
        }
        Logger.error(TAG, "getOriginalMac failed");
        return "";
    }

    /**
     * type matters only on a cache miss, because the memory copy and then PrefStore are checked
     * first. A fresh read is stored in PrefStore only when it is neither empty nor one of the two
     * placeholder MACs. The memory field is not set here, so the next call picks the value up from
     * PrefStore.
     */
    public static String getPermissionDid(Context context, int type) {
        Logger.info(TAG, "getPermissionDid: " + type);
        if (!TextUtils.isEmpty(permissionDid)) {
            return permissionDid;
        }

        permissionDid = PrefStore.getInstance(context).getPermissionDid();
        if (!TextUtils.isEmpty(permissionDid)) {
            return permissionDid;
        }
        String macSerial = "";
        switch (type) {
            case TYPE_AUTO:
            case TYPE_WIFI:
                macSerial = readMacFromSys("wlan0");
                break;
            case TYPE_ETHERNET:
                macSerial = readMacFromSys("eth0");
                break;
            case TYPE_MOBILE:
                // MOBILE leaves the string empty. TYPE_OTHER and unknown values match no case and
                // behave the same way.
                break;
        }
        if (!TextUtils.isEmpty(macSerial) &&
                !macSerial.equalsIgnoreCase(INVALID_MAC) &&
                !macSerial.equalsIgnoreCase(UNKNOW_MAC)) {
            PrefStore.getInstance(context).setPermissionDid(macSerial);
        }
        return macSerial;
    }

    /**
     * Returns the first line getprop prints for the name, trimmed. Returns "" when nothing is
     * printed or the command fails.
     */
    public static String getSystemProperty(String propName) {
        String line = "";
        String commend = "getprop " + propName;
        InputStream is = null;
        InputStreamReader ir = null;
        LineNumberReader reader = null;
        Process proc = null;
        try {
            proc = Runtime.getRuntime().exec(commend);
            is = proc.getInputStream();
            ir = new InputStreamReader(is);
            reader = new LineNumberReader(ir);
            String str = reader.readLine();
            if (str != null) {
                line = str.trim();
            }

            destroyProcess(proc);
        } catch (Exception e) {
            Logger.warn(TAG, "getProperty ex " + e.getClass().getSimpleName());
        } finally {
            if (is != null) try {
                is.close();
            } catch (Exception e1) {
                Logger.warnThrowable(TAG, e1);
            }
            if (ir != null) try {
                ir.close();
            } catch (Exception e1) {
                Logger.warnThrowable(TAG, e1);
            }
            if (reader != null) try {
                reader.close();
            } catch (Exception e1) {
                Logger.warnThrowable(TAG, e1);
            }
        }
        return line;
    }

    /**
     * When no real MAC is available, builds a pseudo MAC from the last octet of the IPv4 address.
     */
    public static String getFallbackMac(Context context) {
        // Three outcomes: "" passes through unchanged, UNKNOW_MAC is replaced by a pseudo address
        // built from the IPv4 address, and any other value is cached in memory and PrefStore
        // before it is returned.
        String macSerial = DeviceUtil.getOriginalMac(context);
        if (TextUtils.isEmpty(macSerial)) {
            return macSerial;
        }
        if (UNKNOW_MAC.equals(macSerial)) {
            String ipAddress = DeviceUtil.getIpv4Address(context);
            if (TextUtils.isEmpty(ipAddress)) {
                return macSerial;
            }
            // split takes a regular expression, so the dot must be escaped to split on literal
            // dots.
            String[] ipSplits = ipAddress.split("\\.");
            if (ipSplits.length <= 0) {
                return macSerial;
            }
            // The first three characters of the result fill the last two groups. For example "105"
            // gives 02:00:00:00:01:05, and "007" gives 02:00:00:00:00:07.
            String mac = NumberFormatUtil.addPreZero("000", ipSplits[ipSplits.length - 1]);
            if (!TextUtils.isEmpty(mac)) {
                char[] macChars = mac.toCharArray();
                macSerial = String.format(Locale.getDefault(), "02:00:00:00:0%s:%s%s", macChars[0], macChars[1], macChars[2]);
            }
        } else {
            cachedMac = macSerial;
            PrefStore.getInstance(context).setMac(cachedMac);
        }
        return macSerial;
    }

    public static String getFallbackMacStripped(Context context) {
        String mac = getFallbackMac(context);
        if (mac != null) {
            return mac.replace(":", "");
        }
        return "";
    }

    /**
     * Only the first non-loopback IPv4 address of each interface is considered, because of the
     * inner break. It is returned only when the interface's display name is wlan0; otherwise the
     * search moves to the next interface. Returns "" when nothing matches or an error occurs.
     */
    public static String getWlanIpAddress(Context context) {
        try {
            Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces();
            if (en == null) {
                return "";
            }
            while (en.hasMoreElements()) {
                NetworkInterface intf = en.nextElement();
                Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses();
                while (enumIpAddr.hasMoreElements()) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress()) {
                        if (inetAddress instanceof Inet4Address) {
                            if (intf.getDisplayName().equals("wlan0")) {
                                return inetAddress.getHostAddress();
                            }
                            break;
                        }
                    }
                }
            }
        } catch (Exception ex) {
            Logger.warnThrowable(TAG, ex);
        }
        return "";
    }

    /**
     * Classifies the active connection, then walks the interfaces and takes each one's first
     * non-loopback IPv4 address. For Ethernet it returns only an eth0 address, for Wi-Fi only a
     * wlan0 address, and for mobile the first address found. With no match or no recognised
     * connection, it returns the last IPv4 address seen on any interface, or "" if there was none.
     */
    public static String getIpv4Address(Context context) {
        String HostIp = "";
        boolean isEth = false;
        boolean isWlan = false;
        boolean isMobile = false;
        try {
            ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetInfo = manager.getActiveNetworkInfo();
            if (null != activeNetInfo && activeNetInfo.isConnected()) {
                String typeName = activeNetInfo.getTypeName();
                if (typeName.equalsIgnoreCase("Ethernet") || typeName.equalsIgnoreCase("ETH")) {
                    isEth = true;
                } else if (typeName.equalsIgnoreCase("WIFI")) {
                    isWlan = true;
                } else if (typeName.equalsIgnoreCase("MOBILE")) {
                    isMobile = true;
                }
            }

            Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces();
            if (en == null) {
                return "";
            }
            while (en.hasMoreElements()) {
                NetworkInterface intf = en.nextElement();
                Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses();
                while (enumIpAddr.hasMoreElements()) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress()) {
                        if (inetAddress instanceof Inet4Address) {
                            HostIp = inetAddress.getHostAddress();
                            if (isEth) {
                                if (intf.getDisplayName().equals("eth0")) {
                                    return HostIp;
                                }
                            } else if (isWlan) {
                                if (intf.getDisplayName().equals("wlan0")) {
                                    return HostIp;
                                }
                            } else if (isMobile) {
                                return HostIp;
                            }
                            // Ends the scan of this interface after its first IPv4 address; the
                            // outer loop continues with the next interface.
                            break;
                        }
                    }
                }
            }
        } catch (Exception ex) {
            Logger.warnThrowable(TAG, ex);
        }
        return HostIp;
    }

    /**
     * The int from WifiManager holds the first octet in its lowest byte. For example 0x6401A8C0
     * splits into bytes C0, A8, 01, 64, which is 192.168.1.100. Returns null on any error.
     */
    public static InetAddress getDeviceIpAddress(Context context) {
        // Any context that is not an Application is swapped for the application context, so the
        // Wi-Fi service lookup does not hold on to the caller's context.
        if (!(context instanceof Application)) {
            context = context.getApplicationContext();
        }
        InetAddress inetAddress = null;
        try {
            WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            int ipAddress = wifiInfo.getIpAddress();
            byte[] ip = new byte[]{(byte) (ipAddress & 0xff), (byte) ((ipAddress >> 8) & 0xff), (byte) ((ipAddress >> 16) & 0xff), (byte) (ipAddress >> 24 & 0xff)};
            inetAddress = InetAddress.getByAddress(ip);
        } catch (Exception ex) {
            Logger.warn(TAG, String.format("getDeviceIpAddress Error: %s", ex.getMessage()));
        }
        return inetAddress;
    }

    /**
     * Returns null, not "", when there is neither a telephony manager nor a deviceId override, and
     * also when getDeviceId throws. A non-empty override is returned even without a telephony
     * manager.
     */
    public static String getImei(Context context) {
        String imei = null;
        try {
            String content = Context.TELEPHONY_SERVICE;
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(content);
            if (null == telephonyManager && TextUtils.isEmpty(deviceId)) {
                return imei;
            }
            imei = (TextUtils.isEmpty(deviceId)) ? telephonyManager.getDeviceId() : deviceId;
        } catch (Exception ex) {
            Logger.warn(TAG, "get imei failed");
        }
        return imei;
    }

    /**
     * Looks for an su binary in the usual locations.
     */
    public static boolean isRooted() {
        // Returns true as soon as the file that MessageCodec.concat builds from a listed directory
        // and "su" exists. Existence alone counts; permissions are not checked.
        String paths[] = {"/system/bin/", "/system/xbin/",
                "/sbin/", "/system/sd/xbin/", "/system/bin/failsafe/", "/data/local/xbin/",
                "/data/local/bin/", "/data/local/"};
        for (String path : paths) {
            if (new File(MessageCodec.concat(path, "su")).exists()) {
                return true;
            }
        }
        return false;
    }

    public static void setCachedMac(String mac) {
        cachedMac = mac;
    }

    public static void setCachedIp(String cachedIp) {
        DeviceUtil.cachedIp = cachedIp;
    }

    /**
     * The context is not used; the result is only what setCachedIp last stored.
     */
    public static String getCachedIp(Context context) {
        return cachedIp;
    }

    /**
     * Affects only getAndroidDeviceId and getImei; the MAC and permission lookups ignore it.
     */
    public static void setDeviceId(String deviceId) {
        DeviceUtil.deviceId = deviceId;
    }

}
