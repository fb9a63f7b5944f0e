/*
 * Scales the loudness of 16-bit little-endian PCM buffers in Java. It also exposes a native
 * decibel measurement from the ixrorel-ffmepg library, which is loaded when the class is first
 * used.
 */
package com.ixrorel.basic.media.audio;

import androidx.annotation.Keep;

import androidx.annotation.FloatRange;

/**
 * PCM 音频数据工具
 */
@Keep
public class PCMUtil {

    static {
        System.loadLibrary("ixrorel-ffmepg");
    }

    /**
     * 从pcmdata获取分贝
     *
     * @return 分贝
     */
    @Keep
    public static native float getPcmDB(byte[] data, int size);

    /**
     * The low byte is masked to 0..255, but the high byte keeps its sign, so low 0x10 and high
     * 0xF0 give -4080.
     */
    private short getShort(byte low, byte high) {
        return (short) ((low & 0xff) | (high << 8));
    }

    public PCMUtil() {
    }

    public byte[] changeVolume(byte[] audioData, int bufferReadResult, @FloatRange(from = 0, to = 100) float volumeScale) {
        byte[] newBuffer = new byte[bufferReadResult];

        int shortVal = 0;
        //扩大音量
        for (int i = 0; i < bufferReadResult; i += 2) {
            shortVal = getShort(audioData[i], audioData[i + 1]);
            shortVal = (int) (shortVal * volumeScale);
            // Clamps overflow: a sample of 20000 scaled by 2 gives 40000, which is stored as
            // 32767.
            shortVal = Math.max(Short.MIN_VALUE, Math.min(Short.MAX_VALUE, shortVal));
            newBuffer[i] = (byte) (shortVal & 0x00ff);
            newBuffer[i + 1] = (byte) ((shortVal >> 8) & 0x00ff);
        }

        return newBuffer;
    }
}
