// Stand-in for the Qiniu RTC SDK (QNDroidRTC, vendor jar, not served): puts values in an org.json object without checked exceptions.
package com.qiniu.droid.rtc.util;

import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.Logging;

public class JsonUtils {
    public static void put(JSONObject json, String key, Object value) {
        try {
            json.put(key, value);
        } catch (JSONException e) {
            Logging.e("JsonUtils", "put " + key + " failed: " + e.getMessage());
        }
    }

    public static void putString(JSONObject json, String key, String value) {
        put(json, key, value);
    }
}
