// Stand-in for the Qiniu RTC SDK (QNDroidRTC, vendor jar, not served): gets camera capture events and frames.
package com.qiniu.droid.rtc;

import org.webrtc.VideoFrame;

public interface QNCaptureVideoCallback {
    void onCaptureStarted();

    int onRenderingFrame(VideoFrame.TextureBuffer textureBuffer, long timestampNs);

    void onPreviewFrame(byte[] data, int width, int height, int rotation, int fmt, long timestampNs);

    void onCaptureStopped();
}
