/*
 * Wraps a context's default SharedPreferences in a lazily created shared instance. It stores a MAC
 * string Base64-encoded under one key, plus two plain string values. On construction it moves any
 * unencoded MAC kept under the deprecated key to the encoded key and then deletes the old key, so
 * getMac only has to read the encoded form.
 */
package com.hpplay.common.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Base64;

public class PrefStore {

    @Deprecated
    public static final String KEY_MAC = "key_mac";
    public static final String KEY_MAC_B = "key_mac_b";
    public static final String KEY_PERMISSION_DID = "key_permission_did";
    public static final String KEY_LASTEST_PKG_INFOS = "key_lastest_pkg_infos";
    public static PrefStore instance;
    public SharedPreferences prefs;

    public PrefStore(Context context) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        try {
            // Migrate the plain stored MAC to the Base64 key
            String mac = prefs.getString(KEY_MAC, null);
            if (!TextUtils.isEmpty(mac)) {
                setMac(mac);
            }
            // Removal happens whether or not a value was found, so later constructions find no
            // plain MAC to migrate.
            prefs.edit().remove(KEY_MAC).commit();
        } catch (Exception e) {
            LogUtil.warn("Preference", e);
        }
    }

    public static PrefStore getInstance(Context context) {
        // Not synchronized; once the instance exists, contexts passed by later callers are
        // ignored.
        if (instance == null) {
            instance = new PrefStore(context);
        }
        return instance;
    }

    public String getMac() {
        String mac = prefs.getString(KEY_MAC_B, null);
        try {
            if (!TextUtils.isEmpty(mac)) {
                // If decoding fails, the warning is logged and the still-encoded string is
                // returned unchanged.
                mac = new String(Base64.decode(mac.getBytes("UTF-8"), Base64.DEFAULT));
            }
        } catch (Exception e) {
            LogUtil.warn("Preference", e);
        }
        return mac;
    }

    public void setMac(String mac) {
        try {
            mac = Base64.encodeToString(mac.getBytes("UTF-8"), Base64.DEFAULT);
            prefs.edit().putString(KEY_MAC_B, mac).commit();
        } catch (Exception e) {
            LogUtil.warn("Preference", e);
        }
    }

    public String getLatestPkgInfos() {
        return prefs.getString(KEY_LASTEST_PKG_INFOS, null);
    }

    public String getPermissionDid() {
        return prefs.getString(KEY_PERMISSION_DID, null);
    }

    public void setLatestPkgInfos(String value) {
        prefs.edit().putString(KEY_LASTEST_PKG_INFOS, value).commit();
    }

    public void setPermissionDid(String value) {
        prefs.edit().putString(KEY_PERMISSION_DID, value).commit();
    }
}
