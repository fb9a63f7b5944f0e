// Stand-in for the Qiniu RTC SDK (QNDroidRTC, vendor jar, not served): a video source fed with pushed NV21 frames; frames go to the local preview only.
package com.qiniu.droid.rtc.source;

import android.content.Context;

import com.qiniu.droid.rtc.QNSourceType;

import org.webrtc.EglBase;
import org.webrtc.NV21Buffer;
import org.webrtc.PeerConnectionFactory;
import org.webrtc.VideoCapturer;
import org.webrtc.VideoFrame;

public class VideoSourceImpl extends VideoTrackSource {
    public VideoSourceImpl(Context context, PeerConnectionFactory factory, EglBase.Context eglContext) {
        super("RTCVideoSourceImpl", context, factory, eglContext);
    }

    @Override
    public QNSourceType getSourceType() {
        return QNSourceType.VIDEO_EXTERNAL;
    }

    @Override
    public VideoCapturer createCapturer() {
        return new VideoCapturer() {
            @Override
            public void startCapture(int width, int height, int framerate) {
            }

            @Override
            public void stopCapture() {
            }

            @Override
            public void dispose() {
            }
        };
    }

    public void pushFrame(byte[] nv21, int width, int height, int rotation, long timestampNs) {
        deliverFrame(new VideoFrame(new NV21Buffer(nv21, width, height), rotation, timestampNs));
    }
}
