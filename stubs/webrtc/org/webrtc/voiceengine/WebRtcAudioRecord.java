// Stand-in for WebRTC's org.webrtc.voiceengine.WebRtcAudioRecord (Qiniu build): no microphone; external frames are handed to nobody.
package org.webrtc.voiceengine;

import com.qiniu.droid.rtc.QNAudioSourceCallback;

public class WebRtcAudioRecord {
    private static volatile boolean externalAudioInputEnabled = false;
    private static volatile QNAudioSourceCallback audioSourceCallback;

    public static void setExternalAudioInputEnabled(boolean enabled) {
        externalAudioInputEnabled = enabled;
    }

    public static void setAudioSourceCallback(QNAudioSourceCallback callback) {
        audioSourceCallback = callback;
    }

    /** Takes one external PCM frame; with no encoder in the stand-in, accepted frames go nowhere. */
    public static boolean inputAudioFrame(byte[] bytes) {
        return externalAudioInputEnabled && bytes != null;
    }
}
