// Stand-in for the Qiniu RTC SDK (QNDroidRTC, vendor jar, not served): hands a track's frames to its view; the stand-in engine decodes no frames.
package com.qiniu.droid.rtc.renderer.video;

import com.qiniu.droid.rtc.QNSurfaceView;

import org.webrtc.VideoFrame;
import org.webrtc.VideoSink;

public class VideoRenderer implements VideoSink {
    public interface FrameCallback {
        void onFrameDecoded();
    }

    private QNSurfaceView surfaceView;
    private FrameCallback frameCallback;
    private boolean mirror;
    private boolean firstFrame = true;

    public void setSurfaceView(QNSurfaceView surfaceView) {
        this.surfaceView = surfaceView;
        if (surfaceView != null) {
            surfaceView.setMirror(mirror);
        }
    }

    public void setMirror(boolean mirror) {
        this.mirror = mirror;
        if (surfaceView != null) {
            surfaceView.setMirror(mirror);
        }
    }

    public void setFrameCallback(FrameCallback frameCallback) {
        this.frameCallback = frameCallback;
    }

    @Override
    public void onFrame(VideoFrame frame) {
        // Frames only trigger the first-frame callback and are never drawn to the view, unlike a
        // real renderer.
        if (firstFrame && frameCallback != null) {
            firstFrame = false;
            frameCallback.onFrameDecoded();
        }
    }

    public void release() {
        surfaceView = null;
        frameCallback = null;
        firstFrame = true;
    }
}
