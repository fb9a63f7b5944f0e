/*
 * Base for media track sources. It holds a log tag, the Android context and the
 * PeerConnectionFactory that subclasses use to build sources and tracks. It declares the source
 * type, track creation and disposal that each subclass supplies.
 */
package com.qiniu.droid.rtc.source;

import android.content.Context;

import com.qiniu.droid.rtc.QNSourceType;

import org.webrtc.MediaStreamTrack;
import org.webrtc.PeerConnectionFactory;

public abstract class TrackSource {

    public String tag;

    public Context context;

    public PeerConnectionFactory factory;

    public TrackSource(String tag, Context context, PeerConnectionFactory factory) {
        this.tag = tag;
        this.context = context;
        this.factory = factory;
    }

    /**
     * Passed to dispose; the audio and video sources shown ignore it.
     */
    public enum SourceMode {
        ENGINE,
        PRODUCER
    }

    public abstract QNSourceType getSourceType();

    public abstract MediaStreamTrack createTrack(String trackId);

    public abstract void dispose(SourceMode mode);

}
