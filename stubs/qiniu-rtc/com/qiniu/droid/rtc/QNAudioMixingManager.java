// Stand-in for the Qiniu RTC SDK (QNDroidRTC, vendor jar, not served): mixing of a music file into the published audio.
package com.qiniu.droid.rtc;

public interface QNAudioMixingManager {
    void stopAudioMixing();
}
