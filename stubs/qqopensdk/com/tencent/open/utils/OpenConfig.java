// Stand-in for the QQ open SDK (not served by any registry): the server-sent SDK settings, of which there are none.
package com.tencent.open.utils;

import android.content.Context;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class OpenConfig {

    private static final Map<String, OpenConfig> sInstances = new HashMap<>();

    /** Settings as the QQ server would send them; no server is asked, so it stays empty. */
    private final JSONObject mConfig = new JSONObject();

    private OpenConfig() {
    }

    public static synchronized OpenConfig getInstance(Context context, String appId) {
        String key = appId == null ? "" : appId;
        OpenConfig config = sInstances.get(key);
        if (config == null) {
            config = new OpenConfig();
            sInstances.put(key, config);
        }
        return config;
    }

    /**
     * @return the setting, or 0 when it is not set
     */
    public int getInt(String key) {
        return mConfig.optInt(key);
    }
}
