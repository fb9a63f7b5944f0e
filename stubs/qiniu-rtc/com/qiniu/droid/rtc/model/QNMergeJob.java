// Stand-in for the Qiniu RTC SDK (QNDroidRTC, vendor jar, not served): a server-side merge (mixing) job.
package com.qiniu.droid.rtc.model;

import org.json.JSONException;
import org.json.JSONObject;

public class QNMergeJob {
    private String mergeJobId;
    private String publishUrl;
    private int width;
    private int height;
    private int fps;
    private int bitrate;

    public JSONObject toJsonObject() {
        JSONObject json = new JSONObject();
        try {
            json.put("id", mergeJobId);
            json.put("publishUrl", publishUrl);
            json.put("width", width);
            json.put("height", height);
            json.put("fps", fps);
            json.put("kbps", bitrate / 1000);
        } catch (JSONException ignored) {
        }
        return json;
    }
}
