// Stand-in for the Qiniu RTC SDK (QNDroidRTC, vendor jar, not served): gets each captured audio buffer before it is sent.
package com.qiniu.droid.rtc;

import java.nio.ByteBuffer;

public interface QNAudioSourceCallback {
    void onAudioSourceAvailable(ByteBuffer audioData, int size, int bitsPerSample, int sampleRate, int numberOfChannels);
}
