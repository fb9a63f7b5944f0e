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

    public EglBase.Context getSharedContext() {
        return sharedEgl.getEglBaseContext();
    }
}
