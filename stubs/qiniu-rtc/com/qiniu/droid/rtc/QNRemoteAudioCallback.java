// Stand-in for the Qiniu RTC SDK (QNDroidRTC, vendor jar, not served): gets a remote user's decoded audio.
package com.qiniu.droid.rtc;

import java.nio.ByteBuffer;

public interface QNRemoteAudioCallback {
    void onRemoteAudioAvailable(String userId, ByteBuffer audioData, int size, int bitsPerSample, int sampleRate, int numberOfChannels);
}
