package com.ixrorel.basic.zxing;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import androidx.fragment.app.FragmentActivity;

import androidx.annotation.NonNull;

import com.google.zxing.client.android.camera.CameraManager;

import com.google.zxing.client.android.CaptureActivityHandler;
import com.google.zxing.client.android.FinishListener;
import com.google.zxing.client.android.BeepManager;
import com.google.zxing.client.android.InactivityTimer;
import com.google.zxing.client.android.CaptureHost;

import com.google.zxing.Result;

import app.fragment.BaseFragment;

import java.io.IOException;

/**
 * Camera preview fragment. Decoded results are forwarded to the host context only when that
 * context implements CaptureCallback.
 */
public abstract class CaptureFragment extends BaseFragment implements SurfaceHolder.Callback, CaptureHost {

    public boolean hasSurface;
    public BeepManager beepManager;

    public CaptureCallback callback;

    public InactivityTimer inactivityTimer;

    public CameraManager cameraManager;

    public SurfaceView surfaceView;

    public CaptureActivityHandler handler;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        if (context instanceof CaptureCallback) {
            this.callback = (CaptureCallback) context;
        }
    }

    @Override
    public void loadData() {
        hasSurface = false;
        FragmentActivity activity = getActivity();
        if (activity != null) {
            inactivityTimer = new InactivityTimer(activity);
            beepManager = new BeepManager(activity);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Drop any earlier handler before a new CameraManager is built. initCamera only creates a
        // handler when this field is null, so clearing it makes the new handler bind to the new
        // manager.
        if (handler != null) {
            handler.quitSynchronously();
            handler = null;
        }
        cameraManager = new CameraManager(context);
        // Requires loadData to have run with an attached activity. If getActivity() was null
        // there, inactivityTimer and beepManager are still null here.
        inactivityTimer.onResume();
        beepManager.updatePrefs();
        SurfaceHolder surfaceHolder = surfaceView.getHolder();
        if (hasSurface) {
            // The activity was paused but not stopped, so the surface still exists. Therefore
            // surfaceCreated() won't be called, so init the camera here.
            initCamera(surfaceHolder);
        } else {
            // Install the callback and wait for surfaceCreated() to init the camera.
            surfaceHolder.addCallback(CaptureFragment.this);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (handler != null) {
            handler.quitSynchronously();
            handler = null;
        }
        beepManager.close();
        inactivityTimer.onPause();
        cameraManager.closeDriver();

        // Mirrors onResume, where the callback is added only while no surface exists.
        if (!hasSurface) {
            surfaceView.getHolder().removeCallback(CaptureFragment.this);
        }

    }

    @Override
    public void onDetach() {
        super.onDetach();
        // After this, handleDecode() drops decode results because there is no host to receive them.
        this.callback = null;
    }

    /**
     * Both the OK button and cancelling the dialog go through FinishListener.
     */
    public final void displayFrameworkBugMessage() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(getString(R.string.msg_camera_framework_bug));
        builder.setPositiveButton(R.string.button_ok, new FinishListener(getActivity()));
        builder.setOnCancelListener(new FinishListener(getActivity()));
        builder.show();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (holder == null) {
            Log.e(tag, "*** WARNING *** surfaceCreated() gave us a null surface!");
        }
        // Setting the flag before initCamera keeps a repeated surfaceCreated from opening the
        // camera twice.
        if (!hasSurface) {
            hasSurface = true;
            initCamera(holder);
        }
    }

    public final void initCamera(SurfaceHolder holder) {
        if (holder == null) {
            throw new IllegalStateException("No SurfaceHolder provided");
        }
        // Returns early so the driver is never opened twice.
        if (cameraManager.isOpen()) {
            Log.w(tag, "initCamera() while already open -- late SurfaceView callback?");
            return;
        }
        try {
            cameraManager.openDriver(holder);
            // Creating the handler starts the preview, which can also throw a RuntimeException.
            if (handler == null) {
                // Built only when none exists; onResume and onPause null it, so each resume gets exactly one
                // handler.
                handler = new CaptureActivityHandler(this, null, null, null,
                        cameraManager);
            }
        } catch (IOException ioe) {
            Log.w(tag, ioe);
            displayFrameworkBugMessage();
        } catch (RuntimeException e) {
            // Barcode Scanner has seen crashes in the wild of this variety:
            // java.?lang.?RuntimeException: Fail to connect to camera service
            Log.w(tag, "Unexpected error initializing camera", e);
            displayFrameworkBugMessage();
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // The next onResume then waits for surfaceCreated instead of initialising the camera directly.

        hasSurface = false;
    }

    @Override
    public CameraManager getCameraManager() {
        return cameraManager;
    }

    @Override
    public Handler getHandler() {
        return handler;
    }

    public void restartPreviewAfterDelay() {
        if (handler != null) {
            // No-op until initCamera has created a handler.
            handler.sendEmptyMessage(CaptureActivityHandler.RESTART_PREVIEW);
        }
    }

    @Override
    public void handleDecode(Result rawResult, Bitmap barcode, float scaleFactor) {
        // Results are silently discarded when the host is not a CaptureCallback or has detached.
        if (callback != null) {
            callback.handleDecode(rawResult, barcode, scaleFactor);
        }
    }

    public interface CaptureCallback {
        void handleDecode(Result rawResult, Bitmap barcode, float scaleFactor);
    }
}
