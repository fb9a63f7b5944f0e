package audio;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import java.io.EOFException;
import java.io.IOException;
import java.io.RandomAccessFile;

import record.DataRecord;

/**
 * Plays back a recording written by {@link AudioRecorder} (44.1 kHz stereo 16-bit PCM in
 * {@link DataRecord}s, closed by a length-0 record carrying the duration). The listener hears the
 * start with the clip's duration, each block's share of the clip and its time (ms), and the end,
 * on the playing thread. pause() stops where it is; play() goes on from there, or from the start
 * once the clip has played to its end.
 */
public class AudioPlayer {

    public interface PlayerListener {
        void onStart(long duration);

        void onProgress(float progress, long position);

        void onFinish();
    }

    private String path;
    private long duration;
    private long offset;
    private PlayerListener listener;
    private volatile boolean playing;
    private Thread thread;

    public void setListener(PlayerListener listener) {
        this.listener = listener;
    }

    /** Reads the clip's duration from the closing record; playback starts from the beginning. */
    public void setPath(String path) throws IOException {
        pause();
        this.path = path;
        this.offset = 0;
        this.duration = 0;
        try (RandomAccessFile file = new RandomAccessFile(path, "r")) {
            while (true) {
                DataRecord record = new DataRecord();
                record.read(file);
                if (record.length <= 0) {
                    duration = record.timestamp;
                    break;
                }
            }
        } catch (EOFException ignored) {
        }
    }

    public boolean isPlaying() {
        return playing;
    }

    public synchronized void play() {
        if (playing || path == null) {
            return;
        }
        playing = true;
        thread = new Thread(this::run, "AudioPlayer");
        thread.start();
    }

    public void pause() {
        playing = false;
        Thread t = thread;
        if (t != null && t != Thread.currentThread()) {
            try {
                t.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    private void run() {
        PlayerListener l = listener;
        if (l != null) {
            l.onStart(duration);
        }
        int bufferSize = Math.max(AudioTrack.getMinBufferSize(AudioRecorder.SAMPLE_RATE,
                AudioFormat.CHANNEL_OUT_STEREO, AudioFormat.ENCODING_PCM_16BIT), 4096);
        AudioTrack track = new AudioTrack(AudioManager.STREAM_MUSIC, AudioRecorder.SAMPLE_RATE,
                AudioFormat.CHANNEL_OUT_STEREO, AudioFormat.ENCODING_PCM_16BIT, bufferSize, AudioTrack.MODE_STREAM);
        boolean ended = false;
        try (RandomAccessFile file = new RandomAccessFile(path, "r")) {
            file.seek(offset);
            track.play();
            while (playing) {
                DataRecord record = new DataRecord();
                record.read(file);
                if (record.length <= 0) {
                    ended = true;
                    break;
                }
                track.write(record.payload, 0, record.length);
                offset = file.getFilePointer();
                l = listener;
                if (l != null) {
                    l.onProgress(duration > 0 ? (float) record.timestamp / duration : 0f, record.timestamp);
                }
            }
        } catch (IOException e) {
            ended = true;
            e.printStackTrace();
        } finally {
            try {
                track.stop();
            } catch (IllegalStateException ignored) {
            }
            track.release();
            if (ended) {
                offset = 0;
                l = listener;
                if (l != null) {
                    l.onProgress(1f, duration);
                }
            }
            playing = false;
            l = listener;
            if (l != null) {
                l.onFinish();
            }
        }
    }
}
