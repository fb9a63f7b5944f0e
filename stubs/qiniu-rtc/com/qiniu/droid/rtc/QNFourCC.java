// Stand-in for the Qiniu RTC SDK (QNDroidRTC, vendor jar, not served): pixel format codes of capture callbacks.
package com.qiniu.droid.rtc;

public class QNFourCC {
    public static final int FOURCC_NV21 = 17;
}
