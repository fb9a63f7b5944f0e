// Stand-in for the Qiniu RTC SDK (QNDroidRTC, vendor jar, not served): log levels.
package com.qiniu.droid.rtc;

public enum QNLogLevel {
    VERBOSE,
    INFO,
    WARNING,
    ERROR,
    NONE
}
