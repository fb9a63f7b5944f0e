// Stand-in for the Qiniu RTC SDK (QNDroidRTC, vendor jar, not served): gets a track's audio level.
package com.qiniu.droid.rtc;

public interface QNAudioVolumeCallback {
    void onVolumeChanged(double volume);
}
