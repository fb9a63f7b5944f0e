package audio;

import android.annotation.SuppressLint;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import record.DataRecord;

/**
 * Records the microphone (44.1 kHz, stereo, 16-bit PCM, as the chat's m4a encoder takes it) into a
 * file of {@link DataRecord}s: each block with its time from the start (ms) and volume, then a
 * closing record of length 0 whose time is the recording's duration. The listener hears the start,
 * each block's time and volume (0-100) on the recording thread, and the stop.
 */
public class AudioRecorder {

    public static final int SAMPLE_RATE = 44100;

    public interface RecordListener {
        void onStart();

        void onVolume(long time, float volume);

        void onStop();
    }

    private String outputPath;
    private RecordListener listener;
    private volatile boolean recording;
    private Thread thread;

    public void setOutputPath(String outputPath) {
        this.outputPath = outputPath;
    }

    public void setListener(RecordListener listener) {
        this.listener = listener;
    }

    public boolean isRecording() {
        return recording;
    }

    @SuppressLint("MissingPermission")
    public void start() throws IOException {
        if (recording) {
            return;
        }
        int bufferSize = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_STEREO, AudioFormat.ENCODING_PCM_16BIT);
        if (bufferSize <= 0) {
            bufferSize = SAMPLE_RATE;
        }
        // whole stereo 16-bit frames
        bufferSize -= bufferSize % 4;
        AudioRecord record = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE,
                AudioFormat.CHANNEL_IN_STEREO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);
        if (record.getState() != AudioRecord.STATE_INITIALIZED) {
            record.release();
            throw new IOException("microphone not available");
        }
        DataOutputStream out;
        try {
            out = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(outputPath)));
        } catch (IOException e) {
            record.release();
            throw e;
        }
        record.startRecording();
        final int size = bufferSize;
        thread = new Thread(() -> run(record, out, size), "AudioRecorder");
        recording = true;
        thread.start();
    }

    private void run(AudioRecord record, DataOutputStream out, int bufferSize) {
        RecordListener l = listener;
        if (l != null) {
            l.onStart();
        }
        long startTime = System.currentTimeMillis();
        long time = 0;
        byte[] buffer = new byte[bufferSize];
        try {
            while (recording && thread == Thread.currentThread()) {
                int read = record.read(buffer, 0, buffer.length);
                if (read <= 0) {
                    continue;
                }
                time = System.currentTimeMillis() - startTime;
                float volume = volume(buffer, read);
                new DataRecord(time, volume / 100f, read, buffer).write(out);
                l = listener;
                if (l != null) {
                    l.onVolume(time, volume);
                }
            }
            new DataRecord(time, 0f, 0, null).write(out);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (thread == Thread.currentThread()) {
                recording = false;
            }
            try {
                record.stop();
            } catch (IllegalStateException ignored) {
            }
            record.release();
            try {
                out.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            l = listener;
            if (l != null) {
                l.onStop();
            }
        }
    }

    /** Loudness of a block of 16-bit little-endian samples, 0-100 (decibels of the mean square). */
    static float volume(byte[] pcm, int length) {
        long sum = 0;
        int samples = length / 2;
        for (int i = 0; i + 1 < length; i += 2) {
            int sample = (short) ((pcm[i] & 0xff) | (pcm[i + 1] << 8));
            sum += (long) sample * sample;
        }
        if (samples == 0 || sum == 0) {
            return 0f;
        }
        double db = 10 * Math.log10((double) sum / samples);
        return (float) Math.max(0, Math.min(100, db));
    }

    /** Stops recording; the file is finished and the listener told on the recording thread. */
    public void close() {
        recording = false;
    }
}
