/*
 * Audio form of TrackSource. It lazily builds one AudioSource with empty constraints and reuses it
 * for every track it creates. dispose frees that source whatever the mode, so the next createTrack
 * builds a fresh one.
 */
package com.qiniu.droid.rtc.source;

import android.content.Context;

import com.qiniu.droid.rtc.QNSourceType;

import org.webrtc.AudioSource;
import org.webrtc.Logging;
import org.webrtc.MediaConstraints;
import org.webrtc.MediaStreamTrack;
import org.webrtc.PeerConnectionFactory;

public class AudioTrackSource extends TrackSource {

    private AudioSource audioSource;

    public AudioTrackSource(Context context, PeerConnectionFactory factory) {
        super("RTCAudioTrackSource", context, factory);
    }

    @Override
    public QNSourceType getSourceType() {
        return QNSourceType.AUDIO;
    }

    @Override
    public MediaStreamTrack createTrack(String trackId) {
        Logging.d(tag, "createMediaStreamTrack()");

        // Audio
        if (audioSource == null) {
            MediaConstraints audioConstraints = new MediaConstraints();
            audioSource = factory.createAudioSource(audioConstraints);
        }

        // The factory may fail to produce a source; the caller then gets a null track instead of
        // an exception.
        if (audioSource == null) {
            Logging.w(tag, "fail to create audio track. audio source null!!");
            return null;
        }
        // Each call makes a new track with the given id, but every track shares the single cached
        // source.
        return factory.createAudioTrack(trackId, audioSource);
    }

    @Override
    public void dispose(SourceMode mode) {
        if (audioSource != null) {
            audioSource.dispose();
            audioSource = null;
        }
    }

}
