// Stand-in for the Qiniu RTC SDK (QNDroidRTC, vendor jar, not served): records SDK errors and first-frame times for QoS; the stand-in keeps them in the device log.
package com.qiniu.droid.rtc.qos;

import android.content.Context;

import com.qiniu.droid.rtc.internal.RtcError;

import org.json.JSONArray;
import org.json.JSONObject;
import org.webrtc.Logging;

public class ErrorReporter {
    private static final String TAG = "ErrorReporter";
    private static final ErrorReporter INSTANCE = new ErrorReporter();

    public static ErrorReporter getInstance() {
        return INSTANCE;
    }

    private Context context;
    private JSONObject settings;
    private int statisticsIntervalMs;

    public synchronized void init(Context context) {
        this.context = context.getApplicationContext();
    }

    public synchronized void setSettings(JSONObject settings) {
        this.settings = settings;
        Logging.i(TAG, "settings: " + settings);
    }

    public synchronized void setStatisticsInterval(int intervalMs) {
        statisticsIntervalMs = intervalMs;
    }

    public synchronized void release() {
        context = null;
        settings = null;
    }

    public void reportRoomState(int state) {
        Logging.i(TAG, "room state " + state);
    }

    public void reportAudioRoute(boolean changed, int route) {
        Logging.i(TAG, "audio route " + route);
    }

    public void reportMergeTracks(String publishUrl, JSONArray added, JSONArray removed) {
        Logging.i(TAG, "merge tracks " + publishUrl + " add " + added + " remove " + removed);
    }

    public void reportStopMergeStream(String publishUrl) {
        Logging.i(TAG, "stop merge " + publishUrl);
    }

    public void reportCreateMergeJob(long startMs, long endMs, String jobId, RtcError error) {
        Logging.i(TAG, "create merge job " + jobId + " in " + (endMs - startMs) + " ms: " + error);
    }

    public void reportKickOut(String playerId, long startMs, RtcError error) {
        Logging.i(TAG, "kick out " + playerId + " after " + (System.currentTimeMillis() - startMs) + " ms: " + error);
    }

    public void reportError(String message) {
        Logging.e(TAG, message);
    }

    public void reportError(int code, String message) {
        Logging.e(TAG, code + ": " + message);
    }

    public void recordFirstFrameDecoded(String trackId) {
        Logging.i(TAG, "first frame decoded, track " + trackId);
    }
}
