// Stand-in for the Qiniu RTC SDK (QNDroidRTC, vendor jar, not served): where one track goes in a merged stream.
package com.qiniu.droid.rtc.model;

import org.json.JSONException;
import org.json.JSONObject;

public class QNMergeTrackOption {
    private String trackId;
    private int x;
    private int y;
    private int z;
    private int width;
    private int height;

    public String getTrackId() {
        return trackId;
    }

    public JSONObject toJsonObject() {
        JSONObject json = new JSONObject();
        try {
            json.put("trackid", trackId);
            json.put("x", x);
            json.put("y", y);
            json.put("z", z);
            json.put("w", width);
            json.put("h", height);
        } catch (JSONException ignored) {
        }
        return json;
    }
}
