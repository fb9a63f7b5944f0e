// Stand-in for the Qiniu RTC SDK (QNDroidRTC, vendor jar, not served): collects the session's QoS events for upload.
package com.qiniu.droid.rtc.qos;

import android.content.Context;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.Logging;

public class EventRecorder {
    private final Context context;
    private final String sdkId;
    private String sessionId;
    private JSONArray items;

    public EventRecorder(Context context, String sdkId, String sessionId) {
        this.context = context;
        this.sdkId = sdkId;
        this.sessionId = sessionId;
    }

    public synchronized void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public synchronized void recordEvent(String module, String event, String message) {
        JSONObject json = new JSONObject();
        put(json, "timestamp", System.currentTimeMillis());
        put(json, "module", module);
        put(json, "event", event);
        put(json, "message", message);
        append(json);
    }

    public synchronized void addItem(ReportItem item) {
        if (item == null) {
            return;
        }
        JSONObject json = new JSONObject();
        put(json, "timestamp", item.timestamp);
        for (Map.Entry<String, Object> entry : item.params.entrySet()) {
            put(json, entry.getKey(), entry.getValue());
        }
        append(json);
    }

    private void append(JSONObject json) {
        if (items == null) {
            items = new JSONArray();
        }
        items.put(json);
    }

    public synchronized JSONObject buildSessionJson() {
        if (items == null || items.length() == 0) {
            return null;
        }
        JSONObject session = new JSONObject();
        put(session, "sdk_id", sdkId);
        put(session, "session_id", sessionId);
        put(session, "items", items);
        return session;
    }

    public synchronized void resetData() {
        items = null;
    }

    public synchronized int itemCount() {
        return items == null ? 0 : items.length();
    }

    private static void put(JSONObject json, String key, Object value) {
        try {
            json.put(key, value);
        } catch (JSONException e) {
            Logging.e("EventRecorder", "jsonPut error: " + e.getMessage());
        }
    }
}
