/*
 * Appends text to a caller-owned StringBuilder, then logs its whole accumulated content, so
 * repeated calls log growing text.
 */
package com.qiniu.droid.rtc.socket;

import org.webrtc.Logging;

public final class LogUtil {
    public LogUtil() {
    }

    public static void appendAndLog(StringBuilder stringBuilder, String text,
                                    String tag) {
        stringBuilder.append(text);
        Logging.d(tag, stringBuilder.toString());
    }
}
