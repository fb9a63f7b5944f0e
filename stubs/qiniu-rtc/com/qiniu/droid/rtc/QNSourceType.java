// Stand-in for the Qiniu RTC SDK (QNDroidRTC, vendor jar, not served): where a local track's media comes from.
package com.qiniu.droid.rtc;

public enum QNSourceType {
    AUDIO,
    VIDEO_CAMERA,
    VIDEO_SCREEN,
    VIDEO_EXTERNAL
}
