// Stand-in for the Qiniu RTC SDK (QNDroidRTC, vendor jar, not served): records SDK errors and first-frame times for QoS; the stand-in keeps them in the device log.
package com.qiniu.droid.rtc.qos;

import org.webrtc.Logging;

public class ErrorReporter {
    private static final String TAG = "ErrorReporter";
    private static final ErrorReporter INSTANCE = new ErrorReporter();

    public static ErrorReporter getInstance() {
        return INSTANCE;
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
