// Stand-in for the Qiniu RTC SDK (QNDroidRTC, vendor jar, not served): pushed PCM audio, handed to the (stand-in) audio record.
package com.qiniu.droid.rtc.renderer.audio;

import com.qiniu.droid.rtc.QNAudioFormat;

import org.webrtc.voiceengine.WebRtcAudioRecord;

public class ExternalAudioSource {
    private volatile boolean released;
    private QNAudioFormat format;

    public void pushBuffer(byte[] buffer) {
        if (!released) {
            WebRtcAudioRecord.inputAudioFrame(buffer);
        }
    }

    public void pushBuffer(byte[] buffer, QNAudioFormat audioFormat) {
        format = audioFormat;
        pushBuffer(buffer);
    }

    public void release() {
        released = true;
    }
}
