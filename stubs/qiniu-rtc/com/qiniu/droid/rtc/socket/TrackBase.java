// Stand-in for the Qiniu RTC SDK (QNDroidRTC, vendor jar, not served): a track of the room with its renderer and sinks.
package com.qiniu.droid.rtc.socket;

import com.qiniu.droid.rtc.QNRemoteAudioCallback;
import com.qiniu.droid.rtc.QNSurfaceView;
import com.qiniu.droid.rtc.QNTrackInfo;
import com.qiniu.droid.rtc.renderer.audio.RemoteAudioSink;
import com.qiniu.droid.rtc.renderer.video.VideoRenderer;

public class TrackBase extends QNTrackInfo {
    private final VideoRenderer videoSink = new VideoRenderer();
    private RemoteAudioSink audioSink;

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
