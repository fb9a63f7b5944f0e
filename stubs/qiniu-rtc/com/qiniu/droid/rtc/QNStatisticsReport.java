// Stand-in for the Qiniu RTC SDK (QNDroidRTC, vendor jar, not served): one statistics sample of a user's connection.
package com.qiniu.droid.rtc;

public class QNStatisticsReport {
    public String userId;
    public int width;
    public int height;
    public int frameRate;
    public int videoBitrate;
    public int videoPacketLostRate;
    public int audioBitrate;
    public int audioPacketLostRate;

    @Override
    public String toString() {
        return "QNStatisticsReport{userId=" + userId + ", " + width + "x" + height + "@" + frameRate
                + ", videoBitrate=" + videoBitrate + ", videoLost=" + videoPacketLostRate
                + ", audioBitrate=" + audioBitrate + ", audioLost=" + audioPacketLostRate + "}";
    }
}
