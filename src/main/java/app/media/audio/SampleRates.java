package app.media.audio;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface SampleRates {
    /**
     * Rates in Hz: at 16000 Hz, 20 ms holds 320 samples.
     */
    int sampleRate8000 = 8000;  // 8k 采样率
    int sampleRate16000 = 16000;// 16k 采样率
    int sampleRate44100 = 44100;// 44.1k 采样率
}
