/*
 * Collects QoS reports from an event recorder and a task recorder and batches them into session
 * JSON objects. It keeps them in a private file with one JSON object per line and uploads them
 * over HTTP on a background thread. init must succeed first, since every public entry point checks
 * isReady, and the recorders, context and cache list are only built there. recordEvent(ReportItem)
 * and recordTask feed the recorders and call checkFlush, which composes and rewrites the cache
 * once enough items pile up, then flushes once enough have been written. flush copies cachedItems
 * for uploadSession, which posts each report and rewrites the cache without the ones that went
 * through.
 */
package com.qiniu.droid.rtc.qos;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.qiniu.droid.rtc.util.HttpRequest;
import com.qiniu.droid.rtc.util.IdUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.Logging;

class QosReporter {
  /**
   * Static, so it applies to every instance; when false, isReady fails and all recording and
   * uploading is skipped.
   */
  private static boolean enabled = true;

  private final String tag;
  private final String eventUrl;
  private final String taskUrl;
  private final String sessionUrl;
  private final int cacheLimit;
  private final String cacheFileName;
  private final int flushThreshold;
  /**
   * Guards changes to cachedItems and the recorder hand-off in composeItems, apart from the
   * monitor the synchronized methods use.
   */
  private final Object lock = new Object();

  private Context context;
  private String sdkId;

  private EventRecorder eventRecorder;
  private TaskRecorder taskRecorder;
  private LogReporter logReporter;

  /**
   * Reports waiting to be uploaded, in the order they were composed; writeCache mirrors them into
   * the cache file.
   */
  private CopyOnWriteArrayList<JSONObject> cachedItems;
  /**
   * Running total of items in the reports each writeCache pass saw; checkFlush compares it with
   * flushThreshold and sets it back to zero after flushing.
   */
  private volatile int writtenCount;
  /**
   * Set while an upload thread runs, so flush does not start a second one.
   */
  private volatile boolean uploading = false;

  public QosReporter(String tag, String eventUrl, String taskUrl, String sessionUrl,
      String cacheFileName, int cacheLimit, int flushThreshold) {
    this.tag = tag;
    this.eventUrl = eventUrl;
    this.taskUrl = taskUrl;
    this.sessionUrl = sessionUrl;
    this.cacheFileName = cacheFileName;
    this.cacheLimit = cacheLimit;
    this.flushThreshold = flushThreshold;
  }

  public static String getTag(QosReporter qosReporter) {
    return qosReporter.tag;
  }

  private boolean isReady() {
    return enabled && (context != null);
  }

  /**
   * Replaces the list built in init with whatever the cache file holds from an earlier run.
   */
  private synchronized void reloadCache() {
    cachedItems = loadCacheFile();
  }

  private synchronized void deleteCacheFile() {
    if (cacheFileExists()) {
      File file = new File(context.getFilesDir().getPath() + "/" + cacheFileName);
      file.delete();
    }
  }

  /**
   * Parses each line as one JSON object; a read or parse error stops the loop but keeps the
   * objects read before it, and a missing file gives an empty list.
   */
  private synchronized CopyOnWriteArrayList<JSONObject> loadCacheFile() {
    CopyOnWriteArrayList<JSONObject> items = new CopyOnWriteArrayList<>();
    File file = new File(context.getFilesDir().getPath() + "/" + cacheFileName);
    if (file.exists()) {
      BufferedReader br = null;
      try {
        br = new BufferedReader(new FileReader(file));
        String line;
        while ((line = br.readLine()) != null) {
          items.add(new JSONObject(line));
        }
      } catch (IOException | JSONException e) {
        Logging.e(tag, "Error on reading json file");
      } finally {
        if (br != null) {
          try {
            br.close();
          } catch (IOException e) {
            Logging.e(tag, "Error on closing json file");
          }
        }
      }
    }
    Logging.d(tag, "recover data: " + items.size());
    return items;
  }

  /**
   * Moves each recorder's batch into cachedItems as one session object. Each recorder is reset
   * only when it produced a non-empty object, so a recorder with no items is left alone.
   */
  private void composeItems() {
    synchronized (lock) {
      JSONObject eventJson = eventRecorder.buildSessionJson();
      if ((eventJson != null) && (eventJson.length() > 0)) {
        cachedItems.add(eventJson);
        eventRecorder.resetData();
      }

      JSONObject taskJson = taskRecorder.buildSessionJson();
      if ((taskJson != null) && (taskJson.length() > 0)) {
        cachedItems.add(taskJson);
        taskRecorder.resetData();
      }
    }
    Logging.v(tag, "composeItemData: " + cachedItems);
  }

  private void checkFlush() {
    // Counts items still held in the recorders; with cacheLimit 20, for example, 12 event items
    // plus 8 task items trigger a compose and a file rewrite.
    int total = eventRecorder.itemCount() + taskRecorder.itemCount();
    if (total >= cacheLimit) {
      composeItems();
      // null means nothing was uploaded, so no report is removed before rewriting.
      writeCache(null);
    }

    if (writtenCount >= flushThreshold) {
      flush();
      writtenCount = 0;
    }
  }

  private boolean cacheFileExists() {
    File file = new File(context.getFilesDir().getPath() + "/" + cacheFileName);
    return file.exists();
  }

  /**
   * Reads a device id from the rtc_qos preferences, creating and storing one the first time, so
   * the same id is reused across runs.
   */
  private void initSdkId() {
    if (TextUtils.isEmpty(sdkId)) {
      SharedPreferences sharedPreferences = context.getSharedPreferences("rtc_qos", Context.MODE_PRIVATE);
      SharedPreferences.Editor editor = sharedPreferences.edit();
      String id = sharedPreferences.getString("SDK_ID", null);
      if (id == null) {
        id = IdUtils.generateId();
        editor.putString("SDK_ID", id);
        editor.apply();
      }
      sdkId = id;
    }
  }

  public synchronized void sendRaw(String message) {
    if (isReady()) {
      logReporter.send(message);
    }
  }

  private void applySampleInterval(String response) {
    if (TextUtils.isEmpty(response) || !response.contains("sampleInterval")) {
      return;
    }
    try {
      JSONObject jsonObject = new JSONObject(response);
      // The value is in seconds and defaults to 10, so 10 becomes 10000 ms; TaskRecorder refuses
      // anything outside 10 to 120 seconds.
      int interval = jsonObject.optInt("sampleInterval", 10);
      taskRecorder.setIntervalMs(interval * 1000);
    } catch (JSONException e) {
      Logging.e(tag, e.getMessage());
    }
  }

  /**
   * openFileOutput in MODE_PRIVATE replaces the file, so data must hold the whole cache, not just
   * new lines.
   */
  private synchronized void saveCacheFile(String data) {
    try {
      OutputStreamWriter outputStreamWriter =
          new OutputStreamWriter(context.openFileOutput(cacheFileName, Context.MODE_PRIVATE));
      outputStreamWriter.write(data);
      outputStreamWriter.close();
    } catch (IOException e) {
      Logging.e(tag, "Error on saving json data");
    }
  }

  public boolean init(Context context, String sessionId) {
    if (context == null) {
      Logging.e(tag, "Error: context is null!");
      return false;
    }

    // Keeps the application context rather than the one passed in, so a short-lived context is not
    // held.
    this.context = context.getApplicationContext();
    if (isReady()) {
      initSdkId();
      eventRecorder = new EventRecorder(this.context, sdkId, sessionId);
      taskRecorder = new TaskRecorder();
      logReporter = new LogReporter(this.context, sdkId, sessionId);

      cachedItems = new CopyOnWriteArrayList<>();
      reloadCache();
      return true;
    }
    return false;
  }

  public synchronized void flush() {
    if (!isReady() || uploading) {
      return;
    }
    // Pulls pending recorder data into cachedItems first, so it goes out in this upload.
    composeItems();
    final List<JSONObject> snapshot;
    synchronized (lock) {
      // The copy gives the upload thread a fixed list while new reports keep being added to
      // cachedItems.
      snapshot = new ArrayList<>(cachedItems);
      if (snapshot.size() > 0) {
        // Set before the thread starts, so a flush arriving in between already sees an upload
        // running.
        uploading = true;
        Thread newThread = new Thread(new Runnable() {
          @Override
          public void run() {
            try {
              uploadSession(snapshot);
            } catch (Exception e) {
              Logging.e(getTag(QosReporter.this), e.getMessage());
            }
          }
        });
        newThread.start();
      }
    }
  }

  public void recordEvent(String module, String event, String message) {
    if (isReady()) {
      // Feeds both the event recorder and the log reporter; unlike recordEvent(ReportItem), this
      // does not call checkFlush.
      eventRecorder.recordEvent(module, event, message);
      logReporter.recordEvent(module, event, message);
    }
  }

  public void setSessionId(String sessionId) {
    if (isReady()) {
      eventRecorder.setSessionId(sessionId);
      taskRecorder.setSessionId(sessionId);
    }
  }

  public synchronized void recordTask(ReportItem reportItem) {
    if (isReady()) {
      taskRecorder.addItem(reportItem);
      checkFlush();
    }
  }

  public synchronized void reset() {
    if (isReady()) {
      logReporter.reset();
    }
  }

  /**
   * Removes the uploaded reports, then writes every remaining one on its own line and rewrites the
   * file, or deletes the file when none remain; the text is built under lock and written after the
   * lock is released.
   */
  private void writeCache(List<JSONObject> written) {
    StringBuilder builder = new StringBuilder();

    synchronized (lock) {
      if (written != null) {
        // The list holds the same object references as the upload snapshot, so exactly those
        // reports are dropped.
        cachedItems.removeAll(written);
      }

      for (int i = 0; i < cachedItems.size(); i++) {
        builder.append(cachedItems.get(i).toString()).append("\n");
        try {
          // Adds the length of each report's items array; a report without one adds nothing.
          writtenCount += cachedItems.get(i).getJSONArray("items").length();
        } catch (JSONException e) {
          e.printStackTrace();
        }
      }
    }
    if (builder.length() > 0) {
      Logging.v(tag, "write: " + builder.toString());
      saveCacheFile(builder.toString());
    } else {
      deleteCacheFile();
    }
  }

  public synchronized void recordEvent(ReportItem reportItem) {
    if (isReady()) {
      eventRecorder.addItem(reportItem);
      checkFlush();
    }
  }

  /**
   * Uploads the reports in order until one fails, then removes the uploaded ones from the cache.
   */
  private void uploadSession(List<JSONObject> list) {
    uploading = true;
    Logging.v(tag, "qos session size = " + list.size());

    List<JSONObject> written = new ArrayList<>();
    for (JSONObject jsonObject : list) {
      // Null or empty reports are not added to written, so they stay in the cache.
      if (jsonObject == null || jsonObject.length() == 0) {
        continue;
      }
      ReportType reportType = reportType(jsonObject);
      // Reports whose base carries qos_version get eventUrl plus taskUrl; all others get eventUrl
      // plus sessionUrl.
      String url = eventUrl + (reportType == ReportType.EVENT ? taskUrl : sessionUrl);
      String data = jsonObject.toString();
      boolean isOk = postReport(url, data);
      Logging.v(tag, "uploadReport isOk = " + isOk + " post: " + data);
      if (!isOk) {
        // Stops at the first failure, so that report and all later ones stay cached in order for a
        // later flush.
        break;
      }

      written.add(jsonObject);
    }

    writeCache(written);
    uploading = false;
  }

  private boolean postReport(String url, String data) {
    boolean result = false;
    if (TextUtils.isEmpty(url) || TextUtils.isEmpty(data)) {
      Logging.e(tag, "something is null!");
      return false;
    }

    HttpRequest request = new HttpRequest("POST", url, data);
    request.setContentType("application/x-gzip");
    String response = request.execute(true);
    applySampleInterval(response);
    // Any non-null response counts as success; the body is first scanned for a new sample
    // interval.
    if (response != null) {
      result = true;
    }
    return result;
  }

  /**
   * A report with no base object, or whose base lacks qos_version, is treated as TASK.
   */
  private ReportType reportType(JSONObject jsonObject) {
    JSONObject base = jsonObject.optJSONObject("base");
    if (base == null) {
      return ReportType.TASK;
    }

    if (base.has("qos_version")) {
      return ReportType.EVENT;
    } else {
      return ReportType.TASK;
    }
  }
}
