// Stand-in for the Qiniu RTC SDK (QNDroidRTC, vendor jar, not served): the camera source; the camera is a device, so the stand-in opens none and captures no frames.
package com.qiniu.droid.rtc.source;

import android.content.Context;

import com.qiniu.droid.rtc.QNCameraSwitchResultCallback;
import com.qiniu.droid.rtc.QNSurfaceView;
import com.qiniu.droid.rtc.internal.VideoProcessor;

import java.util.ArrayList;
import java.util.List;

import org.webrtc.EglBase;
import org.webrtc.PeerConnectionFactory;
import org.webrtc.VideoCapturer;

public class CameraCapturer extends VideoTrackSource {
    private VideoProcessor videoProcessor;
    private boolean previewEnabled = true;
    private int exposureCompensation;
    private float zoom = 1.0f;

    public CameraCapturer(Context context, PeerConnectionFactory factory, EglBase.Context eglContext) {
        super("RTCCameraCapturer", context, factory, eglContext);
    }

    @Override
    public com.qiniu.droid.rtc.QNSourceType getSourceType() {
        return com.qiniu.droid.rtc.QNSourceType.VIDEO_CAMERA;
    }

    @Override
    public VideoCapturer createCapturer() {
        // Start, stop and dispose do nothing in this stub, so no frames reach the source, whereas
        // the SDK's camera source captures from the device camera.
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

    public void setVideoProcessor(VideoProcessor videoProcessor) {
        this.videoProcessor = videoProcessor;
    }

    public void setPreviewWindow(QNSurfaceView view) {
        setRenderView(view);
    }

    public void setPreviewEnabled(boolean enabled) {
        previewEnabled = enabled;
    }

    /**
     * Fixed at 0 in this stub; the SDK reports the open camera's range.
     */
    public int getMaxExposureCompensation() {
        return 0;
    }

    public int getMinExposureCompensation() {
        return 0;
    }

    public void setExposureCompensation(int value) {
        exposureCompensation = value;
    }

    /** No camera is open, so no zoom ratios are known. */
    public List<Float> getZooms() {
        return new ArrayList<>();
    }

    public void setZoom(float zoom) {
        this.zoom = zoom;
    }

    public void manualFocus(float x, float y, int viewWidth, int viewHeight) {
    }

    public void switchCamera(QNCameraSwitchResultCallback callback) {
        if (callback != null) {
            callback.onCameraSwitchError("No camera available");
        }
    }

    public boolean turnLightOn() {
        return false;
    }

    public boolean turnLightOff() {
        return false;
    }
}
