// Stand-in for the Qiniu RTC SDK (QNDroidRTC, vendor jar, not served): one pushed NV21 video frame.
package com.qiniu.droid.rtc;

public class QNVideoFrame {
    public byte[] buffer;
    public int width;
    public int height;
    public int rotation;
    public long timestampNs;
}
