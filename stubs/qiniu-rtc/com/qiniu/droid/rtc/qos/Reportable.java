// Stand-in for the Qiniu RTC SDK (QNDroidRTC, vendor jar, not served): an object that describes itself for QoS reports.
package com.qiniu.droid.rtc.qos;

import org.json.JSONObject;

public interface Reportable {
    JSONObject toReportJson();
}
