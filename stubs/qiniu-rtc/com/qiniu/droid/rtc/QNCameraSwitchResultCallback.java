// Stand-in for the Qiniu RTC SDK (QNDroidRTC, vendor jar, not served): result of a camera switch.
package com.qiniu.droid.rtc;

public interface QNCameraSwitchResultCallback {
    void onCameraSwitchDone(boolean isFrontCamera);

    void onCameraSwitchError(String errorMessage);
}
