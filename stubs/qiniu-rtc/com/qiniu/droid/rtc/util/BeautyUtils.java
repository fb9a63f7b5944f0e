// Stand-in for the Qiniu RTC SDK (QNDroidRTC, vendor jar, not served): whether the built-in beauty engine can run; its native library is not part of the stand-in.
package com.qiniu.droid.rtc.util;

public class BeautyUtils {
    public static boolean isBuiltInBeautyAvailable(boolean logResult) {
        return false;
    }
}
