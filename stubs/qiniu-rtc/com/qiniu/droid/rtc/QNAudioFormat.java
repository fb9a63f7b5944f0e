// Stand-in for the Qiniu RTC SDK (QNDroidRTC, vendor jar, not served): format of pushed PCM audio.
package com.qiniu.droid.rtc;

public class QNAudioFormat {
    private final int sampleRate;
    private final int channels;
    private final int bitsPerSample;

    public QNAudioFormat(int sampleRate, int channels, int bitsPerSample) {
        this.sampleRate = sampleRate;
        this.channels = channels;
        this.bitsPerSample = bitsPerSample;
    }
}
