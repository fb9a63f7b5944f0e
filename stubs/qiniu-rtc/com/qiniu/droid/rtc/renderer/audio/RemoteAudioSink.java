// Stand-in for the Qiniu RTC SDK (QNDroidRTC, vendor jar, not served): hands a remote audio track's data to the app's callback.
package com.qiniu.droid.rtc.renderer.audio;

import com.qiniu.droid.rtc.QNRemoteAudioCallback;

import java.nio.ByteBuffer;

import org.webrtc.AudioTrackSink;

public class RemoteAudioSink implements AudioTrackSink {
    private final String userId;
    private volatile QNRemoteAudioCallback callback;

    public RemoteAudioSink(String userId, QNRemoteAudioCallback callback) {
        this.userId = userId;
        this.callback = callback;
    }

    public void setCallback(QNRemoteAudioCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onData(ByteBuffer audioData, int bitsPerSample, int sampleRate, int numberOfChannels, int numberOfFrames, long absoluteCaptureTimestampMs) {
        QNRemoteAudioCallback current = callback;
        if (current != null) {
            int size = numberOfFrames * numberOfChannels * bitsPerSample / 8;
            current.onRemoteAudioAvailable(userId, audioData, size, bitsPerSample, sampleRate, numberOfChannels);
        }
    }
}
