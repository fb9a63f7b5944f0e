// Stand-in for the Qiniu RTC SDK (QNDroidRTC, vendor jar, not served): a track of the room with its renderer and sinks.
package com.qiniu.droid.rtc.socket;

import com.qiniu.droid.rtc.QNAudioVolumeCallback;
import com.qiniu.droid.rtc.QNRemoteAudioCallback;
import com.qiniu.droid.rtc.QNSurfaceView;
import com.qiniu.droid.rtc.QNTextureView;
import com.qiniu.droid.rtc.QNTrackInfo;
import com.qiniu.droid.rtc.QNTrackKind;
import com.qiniu.droid.rtc.renderer.audio.RemoteAudioSink;
import com.qiniu.droid.rtc.renderer.video.VideoRenderer;

public class TrackBase extends QNTrackInfo {
    private final VideoRenderer videoSink = new VideoRenderer();
    private RemoteAudioSink audioSink;
    private QNAudioVolumeCallback volumeCallback;

    /** Fills in what the server or the track builder knows of this track. */
    public void setInfo(String userId, String trackId, QNTrackKind kind, String tag, boolean master, boolean muted) {
        mUserId = userId;
        mTrackId = trackId;
        if (kind != null) {
            setTrackKind(kind);
        }
        mTag = tag;
        mMaster = master;
        mMuted = muted;
    }

    public void setIds(String userId, String trackId) {
        mUserId = userId;
        mTrackId = trackId;
    }

    public VideoRenderer getVideoSink() {
        return videoSink;
    }

    public synchronized RemoteAudioSink getAudioSink() {
        if (audioSink == null) {
            audioSink = new RemoteAudioSink(mUserId, null);
        }
        return audioSink;
    }

    public void setRenderView(QNSurfaceView view) {
        videoSink.setSurfaceView(view);
    }

    /** A texture view gets no frames from the stand-in renderer; it is only kept. */
    public void setRenderView(QNTextureView view) {
        videoSink.setSurfaceView(null);
    }

    public void setVolumeCallback(QNAudioVolumeCallback callback) {
        volumeCallback = callback;
    }

    public void setRemoteAudioCallback(QNRemoteAudioCallback callback) {
        getAudioSink().setCallback(callback);
    }

    public void release() {
        videoSink.release();
        if (audioSink != null) {
            audioSink.setCallback(null);
        }
    }
}
