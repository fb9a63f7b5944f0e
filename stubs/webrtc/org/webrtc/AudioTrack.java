// Stand-in for WebRTC's org.webrtc.AudioTrack: an audio track that plays nothing.
package org.webrtc;

import java.util.ArrayList;
import java.util.List;

public class AudioTrack extends MediaStreamTrack {
    private double volume = 1.0;
    private final List<AudioTrackSink> sinks = new ArrayList<>();

    public AudioTrack(String id) {
        super(id, AUDIO_TRACK_KIND);
    }

    public void setVolume(double volume) {
        this.volume = volume;
    }

    /**
     * Sinks are only listed and never get audio, unlike WebRTC.
     */
    public void addSink(AudioTrackSink sink) {
        if (sink != null && !sinks.contains(sink)) {
            sinks.add(sink);
        }
    }

    public void removeSink(AudioTrackSink sink) {
        sinks.remove(sink);
    }
}
