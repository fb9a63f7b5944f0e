// Stand-in for the Qiniu RTC SDK (QNDroidRTC, vendor jar, not served): builds a local track: its source, its media track and its producer.
package com.qiniu.droid.rtc.socket;

import com.qiniu.droid.rtc.QNRTCEngine;
import com.qiniu.droid.rtc.QNRTCSetting;
import com.qiniu.droid.rtc.QNTrackInfo;
import com.qiniu.droid.rtc.QNTrackInfoBuilder;
import com.qiniu.droid.rtc.internal.SourceManager;
import com.qiniu.droid.rtc.source.TrackSource;
import com.qiniu.droid.rtc.source.VideoTrackSource;
import com.qiniu.droid.rtc.util.IdUtils;

import org.webrtc.MediaStreamTrack;

public class TrackInfoBuilderImpl extends QNTrackInfoBuilder {
    private final SourceManager sourceManager;
    private final TrackManager trackManager;

    public TrackInfoBuilderImpl(QNRTCEngine engine, QNRTCSetting setting, SourceManager sourceManager, TrackManager trackManager) {
        this.sourceManager = sourceManager;
        this.trackManager = trackManager;
    }

    /** Returns null when no source or track can be made for the source type. */
    @Override
    public QNTrackInfo create() {
        TrackSource source = sourceManager.createSource(sourceType);
        if (source == null) {
            return null;
        }
        if (source instanceof VideoTrackSource && videoFormat != null) {
            ((VideoTrackSource) source).setOutputFormat(videoFormat);
        }
        String localId = IdUtils.generateId();
        MediaStreamTrack mediaTrack = source.createTrack(localId);
        if (mediaTrack == null) {
            return null;
        }
        TrackProducer producer = new TrackProducer(localId, mediaTrack, source);
        producer.setBitrate(bitrate);
        producer.setInfo(null, null, null, tag, master, producer.isPaused());
        trackManager.addLocalTrack(producer);
        return producer;
    }
}
