// Stand-in for the Qiniu RTC SDK (QNDroidRTC, vendor jar, not served): the GL beauty engine; a native renderer, so the stand-in leaves the texture as it is.
package com.qiniu.droid.beauty;

import android.content.Context;

public class BeautyEngine {
    private int width;
    private int height;

    public void reset() {
        width = 0;
        height = 0;
    }

    public void setup(Context context, String configPath, int flags) {
    }

    public void onSizeChanged(Context context, int width, int height) {
        this.width = width;
        this.height = height;
    }

    public void process(int textureId, int width, int height, int frameBuffer) {
    }
}
