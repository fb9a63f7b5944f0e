// Stand-in for the Qiniu RTC SDK (QNDroidRTC, vendor jar, not served): one QoS item: a time and its parameters.
package com.qiniu.droid.rtc.qos;

import java.util.HashMap;
import java.util.Map;

public class ReportItem {
    public final long timestamp;
    public final Map<String, Object> params;

    public ReportItem(long timestamp, Map<String, Object> params) {
        this.timestamp = timestamp;
        this.params = params == null ? new HashMap<String, Object>() : params;
    }
}
