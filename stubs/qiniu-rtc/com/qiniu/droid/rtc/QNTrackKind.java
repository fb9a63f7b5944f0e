// Stand-in for the Qiniu RTC SDK (QNDroidRTC, vendor jar, not served): kind of a track.
package com.qiniu.droid.rtc;

public enum QNTrackKind {
    AUDIO,
    VIDEO
}
