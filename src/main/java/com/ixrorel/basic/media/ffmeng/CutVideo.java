/*
 * Runs a native trim of a media file between two times and turns per-channel progress values into
 * one overall percentage for a listener. start records the span, then blocks in the native cut.
 * onStart sizes the per-channel progress slots and onProgressChanged fills them, so updates that
 * arrive before onStart, or while the span is zero, are dropped. stop only raises a flag that
 * isStop reports.
 */
package com.ixrorel.basic.media.ffmeng;

import androidx.annotation.Keep;

import app.callback.PageChangeListener;

@Keep
public class CutVideo {

    static {
        System.loadLibrary("ixrorel-ffmepg");
    }

    @Keep
    private native int cut(String outputPath, String inputPath, double start, double end);

    private boolean isStop;

    @Keep
    public boolean isStop() {
        return isStop;
    }

    private PageChangeListener progressListener;

    public void setProgressListener(PageChangeListener progressListener) {
        this.progressListener = progressListener;
    }

    //  剪辑总时间
    private double total;

    //  剪辑进度
    private double[] progress;
    // 剪辑管道的轨道数
    private int channels;

    @Keep
    public void onProgressChanged(String progress, int channel) {
        if (this.total == 0 || this.progress == null || channel >= this.progress.length) {
            return;
        }
        try {
            this.progress[channel] = Double.valueOf(progress);
        } catch (Exception exception) {
            exception.printStackTrace();
            return;
        }

        // 只累加非负的轨道进度
        double p = 0;
        for (double value : this.progress)
            if (!(value < 0))
                p += value;

        // Divides the sum by total times the channel count: with total 10, two channels and slots
        // 5 and 3, p is 8 and the result is 40.
        int rawProgress = (int) ((p) / (this.total * channels) * 100.0);
        if (this.progressListener != null) {
            this.progressListener.onPageScrolled(rawProgress);
        }
    }

    @Keep
    public void onStart(int channels) {
        this.progress = new double[channels];
        this.channels = channels;
        if (this.progressListener != null) {
            this.progressListener.onPageSelected(100);
        }
    }

    public int start(String outputPath, String inputPath, double start, double end) {
        this.total = end - start;
        int result = this.cut(outputPath, inputPath, start, end);
        if (this.progressListener != null) {
            // Reported after the native call returns, whatever its result.
            this.progressListener.onPageScrolled(100);
        }
        return result;
    }

    public void stop() {
        this.isStop = true;
    }
}
