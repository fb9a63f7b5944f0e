// Stand-in for the Qiniu RTC SDK (QNDroidRTC, vendor jar, not served): the SDK's shared audio/EGL environment.
package com.qiniu.droid.rtc.util;

import android.content.Context;

import org.webrtc.EglBase;

public class AudioEnvironment {
    private static final AudioEnvironment INSTANCE = new AudioEnvironment();
    private final EglBase sharedEgl = EglBase.create();

    public static AudioEnvironment getInstance() {
        return INSTANCE;
    }

    private Context appContext;
    private boolean prepared;

    public synchronized void init(Context context) {
        appContext = context.getApplicationContext();
    }

    /** The software AEC3 is needed only where the device has no usable hardware echo canceller. */
    public boolean isAec3Required() {
        return !android.media.audiofx.AcousticEchoCanceler.isAvailable();
    }

    public synchronized void prepare() {
        prepared = appContext != null;
    }

    public EglBase.Context getSharedContext() {
        return sharedEgl.getEglBaseContext();
    }
}
