// Stand-in for the Qiniu RTC SDK (QNDroidRTC, vendor jar, not served): which side closed the room (the local user or the server).
package com.qiniu.droid.rtc.internal;

public enum StatisticsListener {
    LOCAL,
    REMOTE
}
