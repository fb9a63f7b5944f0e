/*
 * Base for video sources that owns a capturer and its VideoSource. Subclasses supply the capturer
 * through createCapturer. startCapture creates both lazily on the first call, applies any stored
 * output format and starts capture. stopCapture only pauses the capturer, so a later startCapture
 * restarts the same pair. dispose tears both down. createTrack works only once a source exists.
 * deliverFrame feeds the local preview renderer.
 */
package com.qiniu.droid.rtc.source;

import android.content.Context;

import com.qiniu.droid.rtc.QNSurfaceView;
import com.qiniu.droid.rtc.QNVideoFormat;
import com.qiniu.droid.rtc.renderer.video.VideoRenderer;
import com.qiniu.droid.rtc.util.AudioEnvironment;

import org.webrtc.EglBase;
import org.webrtc.Logging;
import org.webrtc.MediaStreamTrack;
import org.webrtc.PeerConnectionFactory;
import org.webrtc.VideoCapturer;
import org.webrtc.VideoFrame;
import org.webrtc.VideoSource;

public abstract class VideoTrackSource extends TrackSource {

    /**
     * Set only after capturer.startCapture returns, and cleared only when stopCapture completes
     * without throwing.
     */
    private boolean capturing = false;

    private EglBase.Context eglContext;

    private VideoSource videoSource; // video capture stream source.

    private VideoCapturer capturer; // capture for video stream.

    private VideoRenderer renderer; // for local preview

    /**
     * Read only when the source is created, so it must be set before the first startCapture.
     */
    private boolean textureMode; // whether the video source is created in texture mode.

    private QNVideoFormat outputFormat;

    public VideoTrackSource(String tag, Context context, PeerConnectionFactory factory,
                            EglBase.Context eglContext) {
        super(tag, context, factory);

        this.eglContext = eglContext;
        this.renderer = new VideoRenderer();
    }

    public void setRenderView(QNSurfaceView renderView) {
        renderer.setSurfaceView(renderView);
    }

    public void setTextureMode(boolean textureMode) {
        this.textureMode = textureMode;
    }

    /**
     * A no-op when capture was never started; an exception from the capturer is printed and leaves
     * capturing true.
     */
    public void stopCapture() {
        Logging.d(tag, "stopCapture()");

        if (!capturing) {
            Logging.d(tag, "video capturer hasn't started.");
            return;
        }

        if (capturer == null) {
            Logging.w(tag, "video capturer null.");
            return;
        }

        try {
            capturer.stopCapture();
            capturing = false;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setMirror(boolean on) {
        renderer.setMirror(on);
    }

    /**
     * The format is kept so a source created later picks it up. When a source already exists it is
     * adapted immediately, which requires a non-null format.
     */
    public void setOutputFormat(QNVideoFormat format) {
        this.outputFormat = format;

        if (videoSource != null) {
            videoSource.adaptOutputFormat(outputFormat.width, outputFormat.height, outputFormat.frameRate);
        }
    }

    /**
     * On later calls the existing capturer and source are reused and only capture is restarted.
     * videoFormat sets the capture size and rate, while the stored output format adapts what the
     * source emits.
     */
    public void startCapture(QNVideoFormat videoFormat) {
        Logging.d(tag, "startCapture()");

        if (capturing) {
            Logging.d(tag, "capturer has already started.");
            return;
        }

        if (capturer == null) {
            capturer = createCapturer();

            if (capturer != null) {
                if (videoSource != null) {
                    Logging.d(tag, "create video source again. it seems impossible, please check!!!!");
                }

                // In texture mode the source gets the shared EGL context from AudioEnvironment, so
                // captured frames can arrive as textures.
                if (textureMode) {
                    videoSource = factory.createVideoSource(capturer, AudioEnvironment.getInstance().getSharedContext());
                } else {
                    videoSource = factory.createVideoSource(capturer);
                }

                if (outputFormat != null) {
                    videoSource.adaptOutputFormat(outputFormat.width, outputFormat.height, outputFormat.frameRate);
                }
            }
        }

        // createCapturer may return null, and then capture stays stopped and no source exists.
        if (capturer == null) {
            Logging.e(tag, "Failed to create capture");
            return;
        }

        Logging.d(tag, "startCapture " + videoFormat.toString());
        capturer.startCapture(videoFormat.width, videoFormat.height, videoFormat.frameRate);
        capturing = true;
    }

    /**
     * Returns the capturer to use, or null on failure; called only when no capturer exists.
     */
    public abstract VideoCapturer createCapturer();

    /**
     * Returns null before the first successful startCapture or after dispose.
     */
    @Override
    public MediaStreamTrack createTrack(String trackId) {
        if (videoSource != null) {
            return factory.createVideoTrack(trackId, videoSource);
        }

        return null;
    }

    public QNVideoFormat getVideoFormat() {
        return outputFormat;
    }

    @Override
    public void dispose(SourceMode mode) {
        // Stops capture, frees the source and disposes the capturer, so the next startCapture builds
        // a fresh pair. The mode is ignored.
        stopCapture();

        if (videoSource != null) {
            videoSource.dispose();
            videoSource = null;
        }

        if (capturer != null) {
            capturer.dispose();
        }
        capturer = null;
    }

    /**
     * Forwards a frame to the local preview renderer attached through setRenderView.
     */
    void deliverFrame(VideoFrame videoFrame) {
        if (renderer != null) {
            renderer.onFrame(videoFrame);
        }
    }

}
