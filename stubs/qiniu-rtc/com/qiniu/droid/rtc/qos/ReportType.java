// Stand-in for the Qiniu RTC SDK (QNDroidRTC, vendor jar, not served): kinds of QoS uploads.
package com.qiniu.droid.rtc.qos;

public enum ReportType {
    EVENT,
    TASK
}
