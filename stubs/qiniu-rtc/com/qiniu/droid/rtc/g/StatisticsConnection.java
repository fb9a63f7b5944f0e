// Stand-in for the Qiniu RTC SDK (QNDroidRTC, vendor jar, not served): a peer connection that samples its statistics on a schedule.
package com.qiniu.droid.rtc.g;

abstract class StatisticsConnection {
    abstract void runScheduledTask();
}
