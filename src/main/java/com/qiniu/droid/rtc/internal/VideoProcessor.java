/*
 * Video sink in the capture path with two jobs. Frames marked for callback carry NV21 data and go
 * straight to the app's capture callback. Texture frames may go through the built-in beauty
 * engine, which renders into an offscreen RGBA framebuffer. That framebuffer's texture then
 * replaces the frame's texture in place before the callback's onRenderingFrame sees it. init sets
 * up the engine and reports capture start, release resets the engine and GL buffer and reports
 * stop, and dispose clears the callback and stops all further frame handling. The callback is
 * guarded by a lock. Beauty settings are handed over through a volatile flag and applied on the
 * frame thread.
 */
package com.qiniu.droid.rtc.internal;

import android.content.Context;
import android.opengl.GLES20;

import com.qiniu.droid.beauty.BeautyEngine;

import com.qiniu.droid.beauty.JNIControl;
import com.qiniu.droid.rtc.QNBeautySetting;
import com.qiniu.droid.rtc.QNCaptureVideoCallback;
import com.qiniu.droid.rtc.QNFourCC;
import com.qiniu.droid.rtc.util.BeautyUtils;
import com.qiniu.droid.rtc.util.IdUtils;

import androidx.annotation.WorkerThread;

import org.webrtc.GlTextureFrameBuffer;
import org.webrtc.Logging;
import org.webrtc.NV21Buffer;
import org.webrtc.VideoFrame;
import org.webrtc.VideoSink;

public class VideoProcessor implements VideoSink {

    private final Context context;

    private BeautyEngine beautyEngine;

    private QNBeautySetting beautySetting;

    private QNCaptureVideoCallback callback;

    private boolean disposed = false;

    /**
     * Guards only the callback field, which is set, cleared and invoked from different threads.
     */
    private final Object lock = new Object();

    /**
     * Offscreen target the beauty engine renders into; it has no storage until the first texture
     * frame sets its size.
     */
    private GlTextureFrameBuffer frameBuffer = new GlTextureFrameBuffer(GLES20.GL_RGBA);

    private int frameWidth, frameHeight; // size of the last processed frame

    /**
     * Set by setBeautySetting and cleared by processFrame, which then pushes the stored setting to
     * the engine on the frame thread.
     */
    private volatile boolean beautySettingChanged = false;

    public VideoProcessor(Context context) {
        this.context = context;
    }

    /**
     * The setting is not applied here; it takes effect on the next texture frame, and only if a
     * beauty engine exists.
     */
    public void setBeautySetting(QNBeautySetting setting) {
        Logging.d("RTCVideoProcessor", "setBeautySetting()");

        this.beautySetting = setting;
        beautySettingChanged = true;
    }

    /**
     * Reports capture stop, resets engine state and frees the framebuffer, in that order.
     */
    public void release() {
        synchronized (lock) {
            if (callback != null) {
                callback.onCaptureStopped();
            }
        }
        if (beautyEngine != null) {
            beautyEngine.reset();
            // clear any GL error left by the beauty engine
            GLES20.glGetError();
        }

        frameBuffer.release();
        // Zeroing the stored size makes the next texture frame differ from it, so processFrame
        // resizes the buffer and notifies the engine again.
        frameWidth = frameHeight = 0;
    }

    /**
     * Idempotent through the disposed flag; afterwards onFrame returns at once, but GL resources
     * are only freed by release.
     */
    public void dispose() {
        Logging.d("RTCVideoProcessor", "dispose()");

        if (disposed) {
            return;
        }
        disposed = true;

        synchronized (lock) {
            callback = null;
        }
    }

    public void init() {
        // init beauty engine
        if (BeautyUtils.isBuiltInBeautyAvailable(true)) {
            Logging.i("RTCVideoProcessor", "using the built-in fb");
            beautyEngine = new BeautyEngine();
        }

        if (beautyEngine != null) {
            beautyEngine.reset();
            beautyEngine.setup(context.getApplicationContext(), IdUtils.getBeautyConfig(context), 0);

            // Set portrait
            JNIControl.setIsPortraitDisplay(!IdUtils.isLandscape(context));

            // clear any GL error left by the beauty engine
            GLES20.glGetError();
        }

        synchronized (lock) {
            if (callback != null) {
                callback.onCaptureStarted();
            }
        }
    }

    /**
     * Disabled or null settings send zero for all three parameters, which turns the effects off.
     * Whiten is capped at 1 and then halved: 1.6 becomes 1.0 and then 0.5, and 0.6 becomes 0.3.
     * Redden and beauty level pass through unchanged.
     */
    @WorkerThread
    private void applyBeauty(QNBeautySetting setting) {
        float whiten = 0.0f;
        float redden = 0.0f;
        float beautify = 0.0f;

        if (setting != null && setting.isEnabled()) {
            float build_whiten = setting.getWhiten();
            whiten = (build_whiten > 1.0f ? 1.0f : build_whiten) / 2.0f;
            redden = setting.getRedden();
            beautify = setting.getBeautyLevel();
        }
        JNIControl.setWhiten(whiten);
        JNIControl.setRedden(redden);
        JNIControl.setBeautify(beautify);
    }

    public void setCameraVideoCallback(QNCaptureVideoCallback callback) {
        Logging.d("RTCVideoProcessor", "setCameraVideoCallback()");
        synchronized (lock) {
            this.callback = callback;
        }
    }

    /**
     * Callback frames are assumed to hold an NV21Buffer and return after delivery, so they are
     * never beautified. Non-texture frames are ignored. When there is neither an engine nor a
     * callback, no work is done.
     */
    @Override
    public void onFrame(VideoFrame videoFrame) {
        if (disposed) {
            return;
        }

        if (videoFrame.isForCallback()) {
            synchronized (lock) {
                if (callback != null) {
                    NV21Buffer buffer = (NV21Buffer) videoFrame.getBuffer();
                    callback.onPreviewFrame(buffer.getData(), buffer.getWidth(), buffer.getHeight(),
                            videoFrame.getRotation(), QNFourCC.FOURCC_NV21, videoFrame.getTimestampNs());
                }
            }
            return;
        }

        if (!(videoFrame.getBuffer() instanceof VideoFrame.TextureBuffer)) {
            return;
        }

        // The callback is read here without the lock; processFrame checks it again under the lock
        // before calling it.
        if (beautyEngine == null && callback == null) {
            return;
        }

        processFrame(videoFrame);
    }

    /**
     * When the frame size changes, the framebuffer is resized and the engine told the new size;
     * for example, going from 1280x720 to 720x1280 triggers this once. The engine's output texture
     * then replaces the frame's texture. If the framebuffer texture id is 0, the original texture
     * is left untouched.
     */
    @WorkerThread
    private void processFrame(VideoFrame videoFrame) {
        VideoFrame.TextureBuffer textureBuffer = (VideoFrame.TextureBuffer) videoFrame.getBuffer();

        int width = textureBuffer.getWidth();
        int height = textureBuffer.getHeight();
        int textureId = textureBuffer.getTextureId();
        long timestampNs = videoFrame.getTimestampNs();

        if (beautyEngine != null) {
            if (beautySettingChanged) {
                beautySettingChanged = false;
                applyBeauty(beautySetting);
            }

            if (frameWidth != width || frameHeight != height) {
                frameWidth = width;
                frameHeight = height;
                frameBuffer.setSize(width, height);
                beautyEngine.onSizeChanged(context.getApplicationContext(), frameWidth, frameHeight);
                Logging.d("RTCVideoProcessor", "texture for beauty " + frameBuffer.getTextureId());
            }

            int bindFrameBuffer = frameBuffer.getTextureId();
            if (bindFrameBuffer != 0) {
                beautyEngine.process(textureId, width, height, bindFrameBuffer);

                // Rebinding the default framebuffer restores the render target, and glGetError
                // clears any error the engine left, so later GL users don't inherit it.
                GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
                GLES20.glGetError();

                // The buffer is mutated in place, so the callback and any sink receiving this same
                // frame see the RGB beauty output instead of the camera texture.
                textureBuffer.setType(VideoFrame.TextureBuffer.Type.RGB);
                textureBuffer.setTextureId(bindFrameBuffer);
            }
        }

        if (callback != null) {
            // The check is repeated inside the lock because dispose or setCameraVideoCallback may
            // clear the callback between the two checks.
            synchronized (lock) {
                if (callback != null) {
                    callback.onRenderingFrame(textureBuffer, timestampNs);
                }
            }
        }
    }

}
