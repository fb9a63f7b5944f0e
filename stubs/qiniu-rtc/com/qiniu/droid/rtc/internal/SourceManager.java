// Stand-in for the Qiniu RTC SDK (QNDroidRTC, vendor jar, not served): makes and keeps the engine's media sources.
package com.qiniu.droid.rtc.internal;

import android.content.Context;

import com.qiniu.droid.rtc.QNRTCSetting;
import com.qiniu.droid.rtc.QNSourceType;
import com.qiniu.droid.rtc.source.AudioTrackSource;
import com.qiniu.droid.rtc.source.CameraCapturer;
import com.qiniu.droid.rtc.source.TrackSource;
import com.qiniu.droid.rtc.source.VideoSourceImpl;

import java.util.ArrayList;
import java.util.List;

import org.webrtc.EglBase;
import org.webrtc.PeerConnectionFactory;

public class SourceManager {
    private final Context context;
    private final EglBase.Context eglContext;
    private final PeerConnectionFactory factory;
    private final ErrorCallback errorCallback;
    private final List<TrackSource> sources = new ArrayList<>();
    private CameraCapturer cameraCapturer;

    public SourceManager(Context context, EglBase.Context eglContext, PeerConnectionFactory factory,
                         QNRTCSetting setting, ErrorCallback errorCallback) {
        this.context = context;
        this.eglContext = eglContext;
        this.factory = factory;
        this.errorCallback = errorCallback;
    }

    /** The camera is one source shared by every camera track; other types get a new source. */
    public synchronized TrackSource createSource(QNSourceType type) {
        TrackSource source;
        switch (type) {
            case AUDIO:
                source = new AudioTrackSource(context, factory);
                break;
            case VIDEO_CAMERA:
                if (cameraCapturer == null) {
                    cameraCapturer = new CameraCapturer(context, factory, eglContext);
                }
                return cameraCapturer;
            case VIDEO_EXTERNAL:
                source = new VideoSourceImpl(context, factory, eglContext);
                break;
            default:
                errorCallback.onError(new RtcError(20503, "unsupported source type " + type));
                return null;
        }
        sources.add(source);
        return source;
    }

    public synchronized void release() {
        for (TrackSource source : sources) {
            source.dispose(TrackSource.SourceMode.ENGINE);
        }
        sources.clear();
        if (cameraCapturer != null) {
            cameraCapturer.dispose(TrackSource.SourceMode.ENGINE);
            cameraCapturer = null;
        }
    }
}
