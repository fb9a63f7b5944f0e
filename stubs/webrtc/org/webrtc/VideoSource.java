// Stand-in for WebRTC's org.webrtc.VideoSource: takes frames from a capturer and drops them.
package org.webrtc;

public class VideoSource extends MediaSource {
    private final boolean isScreencast;
    private int outputWidth;
    private int outputHeight;
    private int outputFps;

    public VideoSource(boolean isScreencast) {
        this.isScreencast = isScreencast;
    }

    /** The capturer's frames would be scaled to this format; the stand-in keeps it only. */
    public void adaptOutputFormat(int width, int height, int fps) {
        this.outputWidth = width;
        this.outputHeight = height;
        this.outputFps = fps;
    }
}
