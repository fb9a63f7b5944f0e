// Stand-in for the Qiniu RTC SDK (QNDroidRTC, vendor jar, not served): hash combining helper.
package com.qiniu.droid.rtc.util;

public class HashUtils {
    public static int hash(int seed, Object value) {
        return seed * 31 + (value == null ? 0 : value.hashCode());
    }
}
