/*
 * Adapts a native encoder to the AudioSink interface. setOutputPath must come before start, which
 * opens the file with the sample rate, channel count and bit rate given at construction.
 * writeSamples then feeds raw sample bytes, and close finishes through the native stop.
 */
package com.ixrorel.basic.media.ffmeng.audio;

import androidx.annotation.Keep;

import app.audio.AudioSink;

import java.io.IOException;

public class M4aCodec implements AudioSink {

    static {
        System.loadLibrary("ixrorel-ffmepg");
    }

    @Keep
    private native int start(String filePath, int sampleRate, int channelCount, int bitRate);

    @Keep
    private native int offer(byte[] samples, int length);

    @Keep
    private native int stop();

    public String outputPath;

    public int sampleRate;
    public int channelCount;
    public int bitRate;

    public M4aCodec(int sampleRate, int channelCount, int bitRate) {
        this.sampleRate = sampleRate;
        this.channelCount = channelCount;
        this.bitRate = bitRate;
    }

    @Override
    public void setOutputPath(String path) {
        this.outputPath = path;
    }

    @Override
    public void writeSamples(byte[] samples, int size, float volume, long timestamp)throws  Exception {
       // Passes the first size bytes as they are; volume and timestamp have no effect here.
       this.offer(samples, size);
    }

    @Override
    public void start() throws IOException {
        int result = this.start(outputPath, sampleRate, channelCount, bitRate);
        // A negative native code means failure and surfaces as an IOException carrying that code.
        if (result < 0) {
            throw new IOException("Native encoder failed to start: " + result);
        }
    }

    @Override
    public void close() {
        this.stop();
    }
}
