/*
 * Drives the legacy android.hardware.Camera and MediaRecorder behind a SurfaceView.
 * bindSurfaceView registers this object as the holder callback, so surfaceCreated opens the camera
 * and starts the preview, and surfaceDestroyed releases the camera and recorder. Mode, output
 * directory and file name must be set before recording, because prepareRecorder unlocks the
 * camera, passes it to a new MediaRecorder configured from the profile built in startPreview, and
 * writes to outputDir/fileName. toggleRecording alternates between starting and stopping, and it
 * relocks the camera after a stop. The cameraFacing flag selects the focus mode, the orientation
 * hint and which lens switchCamera opens next.
 */
package ra;

import android.app.Activity;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaMetadataRetriever;
import android.media.MediaRecorder;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;

import io.reactivex.rxjava3.core.Observable;

import io.reactivex.rxjava3.disposables.CompositeDisposable;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.concurrent.TimeUnit;

import io.reactivex.rxjava3.functions.Consumer;

import app.logging.Logger;

/**
 * 视频录制的工具类.
 * <br>
 * MediaRecorder视频录像
 */
public class VideoRecorder implements SurfaceHolder.Callback {
    public static final String TAG = "MediaUtils";
    // UI相关
    public Activity activity;
    /**
     * Called when opening the camera or setting up the preview throws.
     */
    public ErrorListener errorListener;
    public SurfaceView surfaceView;
    public Camera camera;
    public SurfaceHolder surfaceHolder;

    // 相机回调参数
    public int width, height;
    /**
     * Compared against the CameraInfo facing constants. The constructor and startPreview set it to
     * FRONT, and switchCamera flips it.
     */
    public int cameraFacing;
    /**
     * Used as the display rotation, and as the recording hint except when cameraFacing is BACK,
     * which uses 270.
     */
    public int orientation = 90;
    /**
     * Double-tap state; it flips on each double tap even when setZoom changes nothing.
     */
    public boolean zoomed = false;
    public GestureDetector gestureDetector;
    /**
     * Holds the autofocus timer. scheduleAutoFocus, releaseCamera and startPreview (when the flag
     * is not FRONT) clear it.
     */
    public CompositeDisposable disposables = new CompositeDisposable();

    //MediaRecorder以及迷你小视频的参数和处理逻辑
    public static final int MODE_AUDIO = 0;
    public static final int MODE_VIDEO = 1;
    /**
     * Defaults to 0, which is MODE_AUDIO, unless setMode is called.
     */
    public int mode;
    public MediaRecorder recorder;
    // 迷你小视频录制逻辑
    public CamcorderProfile profile;
    public boolean recording;
    public File outputDir;
    /**
     * Set in prepareRecorder; getOutputPath, deleteOutputFile and the stop methods read it.
     */
    public File outputFile;
    public String fileName;


    public VideoRecorder(Activity activity) {
        this.activity = activity;
        cameraFacing = Camera.CameraInfo.CAMERA_FACING_FRONT;
    }

    /**
     * 聚焦
     */
    private boolean focusOnTouch(View v, MotionEvent event) {

        if (camera == null) {
            return true;
        }

        camera.autoFocus(new Camera.AutoFocusCallback() {
            @Override
            public void onAutoFocus(boolean success, Camera camera) {
            }
        });

        return true;
    }

    /**
     * 双击事件监听
     */
    public class DoubleTapListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDoubleTap(MotionEvent e) {
            super.onDoubleTap(e);
            Logger.debug(TAG, "onDoubleTap: 双击事件");
            if (!zoomed) {
                setZoom(20);
                zoomed = true;
            } else {
                setZoom(0);
                zoomed = false;
            }
            return true;
        }
    }

    /**
     * 设置摄像头放大
     *
     * @param zoom 参数
     */
    public final void setZoom(int zoom) {
        if (camera != null) {
            Camera.Parameters parameters = camera.getParameters();
            if (parameters.isZoomSupported()) {
                int maxZoom = parameters.getMaxZoom();
                if (maxZoom == 0) {
                    return;
                }

                if (zoom > maxZoom)
                    zoom = maxZoom;

                parameters.setZoom(zoom);
                camera.setParameters(parameters);
            }
        }
    }

    /**
     * Opens the back camera if none is open and then stores FRONT in cameraFacing. A failure to
     * open is reported and ends the call.
     */
    public final void startPreview(SurfaceHolder holder) {
        // 检查摄像头
        if (camera == null) {
            try {
                camera = Camera.open(Camera.CameraInfo.CAMERA_FACING_BACK);
            } catch (RuntimeException e) {
                if (errorListener != null) {
                    errorListener.onError();
                }
                e.printStackTrace();
                return;
            }
            cameraFacing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        }

        if (camera == null) {
            return;
        }
        // 设置摄像头旋转角度
        camera.setDisplayOrientation(orientation);

        try {
            // 设置预览并检测摄像头参数以及更新UI布局
            camera.setPreviewDisplay(holder);
            Camera.Parameters parameters = camera.getParameters();

            //输出设置
            List<Camera.Size> videoSizes = parameters.getSupportedVideoSizes();
            if (videoSizes == null) {
                videoSizes = parameters.getSupportedPreviewSizes();
            }
            Camera.Size previewSize = findBestPreviewSize(surfaceView.getWidth(), surfaceView.getHeight()
                    , parameters.getSupportedPreviewSizes());
            profile = CamcorderProfile.get(CamcorderProfile.QUALITY_HIGH);
            profile.fileFormat = 2;
            profile.videoCodec = 2;
            profile.audioCodec = 3;

            // The profile's frame size changes only when the chosen preview size is also a video
            // size; otherwise the QUALITY_HIGH dimensions remain.
            for (Camera.Size size : videoSizes) {
                if (previewSize.width == size.width && previewSize.height == size.height) {
                    profile.videoFrameWidth = previewSize.width;
                    profile.videoFrameHeight = previewSize.height;
                    break;
                }
            }
            parameters.setPreviewSize(previewSize.width, previewSize.height);

            // 自动聚焦
            if (cameraFacing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
            }

            camera.setParameters(parameters);
            updateLayoutSize(previewSize);
            // 启动摄像头
            camera.startPreview();
            // With the FRONT flag it returns before clearing disposables; otherwise any autofocus
            // timer is cancelled.
            if (cameraFacing == Camera.CameraInfo.CAMERA_FACING_FRONT)
                return;
            // 聚焦定时器
            disposables.clear();

        } catch (Exception e) {
            if (errorListener != null) {
                errorListener.onError();
            }
            e.printStackTrace();
        }
    }

    /**
     * 开始录制
     */
    public final void startRecording() {
        if (prepareRecorder()) {
            try {
                recorder.start();
                recording = true;
                Logger.debug("Recorder", "Start Record");
            } catch (RuntimeException re) {
                releaseRecorder();
                Logger.debug("Recorder", "RuntimeException: start() is called immediately after stop()");
            }
        }
    }

    /**
     * 保存录制的视频片段
     */
    public void stopAndSave() {
        Logger.debug("Recorder", "stopRecordSave");
        if (recording) {
            recording = false;
            try {
                recorder.stop();
                Logger.debug("Recorder", outputFile.getPath());
            } catch (RuntimeException re) {
                Logger.debug("Recorder", "RuntimeException: stop() is called immediately after start()");
            } finally {
                releaseRecorder();
            }
        }
    }

    /**
     * 抛弃录制的视频片段
     */
    public void stopAndDiscard() {
        Logger.debug("Recorder", "stopRecordUnSave");
        if (recording) {
            recording = false;
            try {
                recorder.stop();
            } catch (RuntimeException re) {
                Logger.debug("Recorder", "RuntimeException: stop() is called immediately after start()");
                if (outputFile.exists()) {
                    outputFile.delete();
                }
            } finally {
                releaseRecorder();
            }
            if (outputFile.exists()) {
                outputFile.delete();
            }
        }
    }

    /**
     * 切换摄像头
     */
    public void switchCamera() {

        Camera.CameraInfo info = new Camera.CameraInfo();
        int numCameras = Camera.getNumberOfCameras();

        try {
            for (int cameraId = 0; cameraId < numCameras; cameraId++) {
                Camera.getCameraInfo(cameraId, info);
                if (cameraFacing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                    if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                        cameraFacing = Camera.CameraInfo.CAMERA_FACING_BACK;
                        camera.stopPreview();
                        camera.release();
                        camera = null;
                        camera = Camera.open(cameraId);
                        startPreview(surfaceHolder);

                        break;
                    }
                } else {
                    if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                        cameraFacing = Camera.CameraInfo.CAMERA_FACING_FRONT;
                        camera.stopPreview();
                        camera.release();
                        camera = null;
                        camera = Camera.open(cameraId);
                        startPreview(surfaceHolder);
                        break;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 定时器
     */
    public final void scheduleAutoFocus() {
        disposables.clear();
        disposables.add(Observable.interval(1L, TimeUnit.SECONDS)
                .subscribeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Long>() {
                    @Override
                    public void accept(Long aLong) throws Throwable {
                        if (camera == null) return;
                        camera.autoFocus(new Camera.AutoFocusCallback() {
                            @Override
                            public void onAutoFocus(boolean success, Camera camera) {
                            }
                        });
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Throwable {
                        throwable.printStackTrace();
                    }
                }));
    }

    /**
     * 保存切图
     */
    public final String saveBitmap(Bitmap bitmap) {
        // Writes to outputDir/fileName + ".jpg", beside the recording prepareRecorder writes to
        // outputDir/fileName, and replaces any file already there. Returns null on IOException,
        // otherwise the absolute path of a quality-100 JPEG.
        File bitmapFile = new File(outputDir, fileName + ".jpg");
        if (bitmapFile.exists()) {
            bitmapFile.delete();
        }
        try {
            FileOutputStream out = new FileOutputStream(bitmapFile);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
            out.close();
        } catch (IOException e) {
            return null;
        }
        return bitmapFile.getAbsolutePath();
    }

    /**
     * 删除录制的视频片段
     */
    public boolean deleteOutputFile() {
        if (outputFile.exists()) {
            return outputFile.delete();
        }
        return false;
    }

    /**
     * 聚焦机制
     */
    public void autoFocus() {
        if (cameraFacing != Camera.CameraInfo.CAMERA_FACING_FRONT) return;
        if (camera == null) return;
        camera.autoFocus(new Camera.AutoFocusCallback() {
            @Override
            public void onAutoFocus(boolean success, Camera camera) {

            }
        });

    }

    /**
     * 查找与目标宽高比最接近的尺寸
     * @param width  宽
     * @param height 高
     * @param sizes  可选尺寸
     * @return       最接近的尺寸
     */
    public Camera.Size findBestPreviewSize(int width, int height, List<Camera.Size> sizes) {
        for (Camera.Size size : sizes) {
            if (size.width == height && size.height == width) {
                return size;
            }
        }
        float minRatio = Float.MAX_VALUE;
        float targetRatio = (float) height / width;
        Camera.Size targetSize = null;
        for (Camera.Size size : sizes) {
            float currentRatio = (float) size.width / size.height;
            float ratioDifference = Math.abs(targetRatio - currentRatio);
            if (ratioDifference < minRatio) {
                minRatio = ratioDifference;
                targetSize = size;
            }
        }
        return targetSize;
    }

    /**
     * 图片缩略图
     * @param path 视频文件路径
     * @return 返回路径
     */
    public final String extractFrame(String path) {
        // The frame is saved through saveBitmap, so it goes to outputDir/fileName + ".jpg".
        MediaMetadataRetriever media = new MediaMetadataRetriever();
        try {
            media.setDataSource(path);
            return saveBitmap(media.getFrameAtTime());
        } finally {
            try {
                media.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    // 准备MediaRecorder
    public final boolean prepareRecorder() {
        try {
            recorder = new MediaRecorder();

            if (mode == MODE_VIDEO) {
                // 录像模式
                camera.unlock();
                recorder.setCamera(camera);

                //声音 视频录制的 来源
                recorder.setAudioSource(MediaRecorder.AudioSource.DEFAULT);
                recorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);

                recorder.setProfile(profile);
                // A BACK flag gets a hint of 270; any other value uses the orientation field, 90
                // by default.
                if (cameraFacing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                    recorder.setOrientationHint(270);
                } else {
                    recorder.setOrientationHint(orientation);
                }

            } else if (mode == MODE_AUDIO) {
                //录声模式
                recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
                recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
                recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            }

            // The same path for every take, so a new recording replaces the previous file.
            outputFile = new File(outputDir, fileName);
            recorder.setOutputFile(outputFile.getPath());

        } catch (Exception e) {
            e.printStackTrace();
            Logger.debug("MediaRecorder", "Exception prepareRecord: ");
            releaseRecorder();
            return false;
        }

        // prepare runs in its own try block so its two failure types are logged separately.
        try {
            recorder.prepare();
        } catch (IllegalStateException e) {
            Logger.debug("MediaRecorder", "IllegalStateException preparing MediaRecorder: " + e.getMessage());
            releaseRecorder();
            return false;
        } catch (IOException e) {
            Logger.debug("MediaRecorder", "IOException preparing MediaRecorder: " + e.getMessage());
            releaseRecorder();
            return false;
        }
        return true;
    }

    /**
     * 控制录制状态。
     */
    public void toggleRecording() {
        if (recording) {

            try {
                recorder.stop();
            } catch (RuntimeException e) {
                Logger.debug(TAG, "RuntimeException: stop() is called immediately after start()");
                outputFile.delete();
            }
            releaseRecorder();
            if (camera != null) {
                camera.lock();
            }
            recording = false;
        } else {
            startRecording();
        }
    }

    /**
     * 释放MediaRecorder
     */
    public final void releaseRecorder() {
        if (recorder != null) {
            recorder.reset();
            recorder.release();
            recorder = null;
            Logger.debug("Recorder", "release Recorder");
        }
    }

    /**
     * 释放资源
     */
    public final void releaseCamera() {
        if (camera != null) {
            camera.release();
            camera = null;
            disposables.clear();
            Logger.debug("Recorder", "release Camera");
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceHolder = holder;
        startPreview(holder);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (camera != null) {
            Logger.debug(TAG, "surfaceDestroyed: ");
            releaseCamera();
        }
        if (recorder != null) {
            releaseRecorder();
        }
    }

    /**
     * Always sets the view to fill its ConstraintLayout parent in both directions (-1 is
     * MATCH_PARENT), whatever the preview size.
     */
    public final void updateLayoutSize(Camera.Size previewSize) {

        int vh = surfaceView.getHeight();
        int ph = previewSize.height;
        ConstraintLayout.LayoutParams layoutParams;

        layoutParams = new ConstraintLayout.LayoutParams(-1, -1);

        surfaceView.setLayoutParams(layoutParams);
    }


    // ------------------------------------------------------------
    // 设置参数，监听等方法。。。
    // ------------------------------------------------------------
    public void bindSurfaceView(SurfaceView surfaceView) {
        this.surfaceView = surfaceView;
        surfaceHolder = surfaceView.getHolder();
        surfaceHolder.setFixedSize(width, height);
        surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        surfaceHolder.addCallback(this);

        // 创建手势，监听双击事件
        gestureDetector = new GestureDetector(activity, new DoubleTapListener());
        // Touches trigger a focus pass and are also fed to the GestureDetector for double-tap
        // zoom.
        surfaceView.setOnTouchListener((v, event) -> {
            gestureDetector.onTouchEvent(event);
            return focusOnTouch(v, event);
        });
    }

    public int getHeight() {
        return height;
    }

    public int getWidth() {
        return width;
    }

    /**
     * Valid only after prepareRecorder has set outputFile.
     */
    public String getOutputPath() {
        return outputFile.getPath();
    }

    /**
     * Gets a single callback with no details when camera setup fails.
     */
    public interface ErrorListener {
        void onError();
    }


    public void setErrorListener(ErrorListener errorListener) {
        this.errorListener = errorListener;
    }

    public boolean isRecording() {
        return recording;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setOutputDir(File outputDir) {
        this.outputDir = outputDir;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }
}
