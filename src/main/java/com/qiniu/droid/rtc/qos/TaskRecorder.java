/*
 * Batches per-stream task statistics into one session JSON object, dropping items for a stream
 * that arrive sooner than intervalMs after its last accepted one. addItem appends accepted items
 * and records the stream's timestamp. buildSessionJson adds session_id and the items array to the
 * current session object, and resetData starts a fresh one once the caller has taken it.
 */
package com.qiniu.droid.rtc.qos;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.Logging;

public class TaskRecorder {
  private JSONObject sessionJson;
  private JSONArray items;
  private String sessionId;

  private int intervalMs = 10 * 1000;
  /**
   * Last accepted timestamp per stream_id; resetData does not clear it, so throttling carries over
   * between batches.
   */
  private Map<String, Long> lastTimestamps = new HashMap<>();

  public TaskRecorder() {
    resetData();
  }

  /**
   * Returns the live sessionJson, not a copy; resetData replaces the field rather than clearing
   * it, so an object already handed out keeps its contents.
   */
  public synchronized JSONObject buildSessionJson() {
    if ((items == null) || (items.length() == 0)) {
      return null;
    }

    putJson(sessionJson, "session_id", sessionId);
    putJson(sessionJson, "items", items);

    return sessionJson;
  }

  public synchronized void resetData() {
    Logging.v("TaskRecorder", "reset data");
    sessionJson = new JSONObject();
    items = null;
  }

  private boolean isRecordable(ReportItem reportItem) {
    if (reportItem == null) {
      Logging.e("TaskRecorder", "task item is null!");
      return false;
    }

    // Items without a stream_id are never recorded.
    String id = (String) reportItem.params.get("stream_id");
    if (TextUtils.isEmpty(id)) {
      return false;
    }

    if (!lastTimestamps.containsKey(id)) {
      return true;
    }

    // A stream's first item is always accepted; later ones need a gap of at least intervalMs. With
    // 10000 ms and a last item at 1000, an item at 9000 is dropped and one at 11000 is kept.
    return (reportItem.timestamp - lastTimestamps.get(id)) >= intervalMs;
  }

  public synchronized boolean addItem(ReportItem reportItem) {
    if (!isRecordable(reportItem)) {
      return false;
    }

    JSONObject jsonObject = new JSONObject();
    putJson(jsonObject, "timestamp", reportItem.timestamp);
    if (!((reportItem.params == null) || reportItem.params.isEmpty())) {
      for (Map.Entry<String, Object> entry : reportItem.params.entrySet()) {
        putJson(jsonObject, entry.getKey(), entry.getValue());
      }
    }

    if (items == null) {
      items = new JSONArray();
    }
    items.put(jsonObject);

    lastTimestamps.put((String) reportItem.params.get("stream_id"), reportItem.timestamp);

    Logging.v("TaskRecorder", "new item: " + jsonObject.toString());
    return true;
  }

  public synchronized void setSessionId(String id) {
    this.sessionId = id;
    Logging.i("TaskRecorder", "setSessionId: " + sessionId);
  }

  public void setIntervalMs(int intervalMs) {
    // Accepts 10000 to 120000 ms inclusive; 5000, for example, is refused and the previous
    // interval stays in force.
    if (intervalMs > (120 * 1000) || intervalMs < (10 * 1000)) {
      Logging.e("TaskRecorder", "The recording interval must be more than 10 seconds"
          + " and less than 120 seconds.");
      return;
    }

    this.intervalMs = intervalMs;
  }

  private void putJson(JSONObject jsonObject, String key, Object value) {
    try {
      jsonObject.put(key, value);
    } catch (JSONException e) {
      Logging.e("TaskRecorder", "jsonPut error: " + e.getMessage());
    }
  }

  public int itemCount() {
    if (items == null) {
      return 0;
    }

    return items.length();
  }
}
