// Stand-in for the Qiniu RTC SDK (QNDroidRTC, vendor jar, not served): process-wide setup of the SDK.
package com.qiniu.droid.rtc;

import android.content.Context;

public class QNRTCEnv {
    private static volatile Context appContext;
    private static volatile QNLogLevel logLevel = QNLogLevel.INFO;

    public static void init(Context context) {
        appContext = context.getApplicationContext();
    }

    public static void setLogLevel(QNLogLevel level) {
        logLevel = level;
    }
}
