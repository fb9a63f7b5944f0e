// Stand-in for the Qiniu RTC SDK (QNDroidRTC, vendor jar, not served): a video size and frame rate.
package com.qiniu.droid.rtc;

public class QNVideoFormat {
    public final int width;
    public final int height;
    public final int frameRate;

    public QNVideoFormat(int width, int height, int frameRate) {
        this.width = width;
        this.height = height;
        this.frameRate = frameRate;
    }

    @Override
    public String toString() {
        return width + "x" + height + "@" + frameRate;
    }
}
