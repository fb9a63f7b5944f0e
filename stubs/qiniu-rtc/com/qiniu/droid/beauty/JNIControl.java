// Stand-in for the Qiniu RTC SDK (QNDroidRTC, vendor jar, not served): settings of the native beauty filter (no native library here; values are kept only).
package com.qiniu.droid.beauty;

public class JNIControl {
    private static volatile boolean portraitDisplay = true;
    private static volatile float whiten;
    private static volatile float redden;
    private static volatile float beautify;

    public static void setIsPortraitDisplay(boolean portrait) {
        portraitDisplay = portrait;
    }

    public static void setWhiten(float value) {
        whiten = value;
    }

    public static void setRedden(float value) {
        redden = value;
    }

    public static void setBeautify(float value) {
        beautify = value;
    }
}
