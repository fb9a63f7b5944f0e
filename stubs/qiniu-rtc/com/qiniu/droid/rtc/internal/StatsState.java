// Stand-in for the Qiniu RTC SDK (QNDroidRTC, vendor jar, not served): the previous statistics sample of a connection, for rates.
package com.qiniu.droid.rtc.internal;

public class StatsState {
    public long lastTimeMs;
    public long lastVideoBytes;
    public long lastAudioBytes;
    public long lastVideoPackets;
    public long lastVideoPacketsLost;
    public long lastAudioPackets;
    public long lastAudioPacketsLost;
}
