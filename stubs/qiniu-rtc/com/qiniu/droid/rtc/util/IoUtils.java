// Stand-in for the Qiniu RTC SDK (QNDroidRTC, vendor jar, not served): closes streams without throwing.
package com.qiniu.droid.rtc.util;

import java.io.Closeable;
import java.io.IOException;

public class IoUtils {
    public static void closeQuietly(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException ignored) {
        }
    }
}
