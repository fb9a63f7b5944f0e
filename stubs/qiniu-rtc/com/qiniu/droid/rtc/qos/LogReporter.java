// Stand-in for the Qiniu RTC SDK (QNDroidRTC, vendor jar, not served): the SDK's remote log channel; the stand-in writes to the device log only.
package com.qiniu.droid.rtc.qos;

import android.content.Context;

import org.webrtc.Logging;

public class LogReporter {
    private static final String TAG = "LogReporter";
    private final String sdkId;
    private String sessionId;

    public LogReporter(Context context, String sdkId, String sessionId) {
        this.sdkId = sdkId;
        this.sessionId = sessionId;
    }

    public void send(String message) {
        Logging.d(TAG, "[" + sessionId + "] " + message);
    }

    public void recordEvent(String module, String event, String message) {
        Logging.d(TAG, "[" + sessionId + "] " + module + "/" + event + ": " + message);
    }

    public void reset() {
        sessionId = null;
    }
}
