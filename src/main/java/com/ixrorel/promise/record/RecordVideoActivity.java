/*
 * Full-screen activity that shows the video recording fragment only once camera, microphone and
 * storage-write permissions are all granted. initData checks them and, if any is missing, requests
 * all three. The answer arrives in onRequestPermissionsResult, which either places the fragment in
 * the same container or shows a toast and closes the screen.
 */
package com.ixrorel.promise.record;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.ixrorel.promise.R;
import com.ixrorel.promise.library.BaseActivity;

import ra.RecordFragment;

import toast.ToastUtil;

public class RecordVideoActivity extends BaseActivity {

    /**
     * Request code checked in onRequestPermissionsResult to recognise this activity's own
     * permission request.
     */
    public static final int PERMISSION_REQUEST_CODE = 100;
    public static final String[] REQUIRED_PERMISSIONS = {
            Manifest.permission.CAMERA,
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    @Override
    public int getLayoutId() {
        return R.layout.activity_record_video;
    }

    @Override
    public void initData() {
        // The application context is enough for the check because permission state belongs to the
        // app, not to one screen.
        if (hasPermissions(getApplicationContext(), REQUIRED_PERMISSIONS)) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.main_fl_container, RecordFragment.newInstance()).commit();
        } else {
            ActivityCompat.requestPermissions(this, REQUIRED_PERMISSIONS, PERMISSION_REQUEST_CODE);
        }
    }

    @Override
    public void initViews() {
    }

    public boolean isFullScreen() {
        return true;
    }

    @Override
    public void initListeners() {

    }

    public void initRequestData() {
    }

    public final boolean hasPermissions(Context context, String[] permissions) {
        // Returns false at the first permission that is not granted. An empty array yields true.
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == PERMISSION_REQUEST_CODE) {
            // Only a result that lists all three requested permissions is handled. Any other
            // length, such as the empty arrays of a cancelled request, leaves the screen as it is.
            if (permissions.length == REQUIRED_PERMISSIONS.length) {
                boolean permissionsGranted = true;
                for (int grantResult : grantResults) {
                    // One denial keeps the result false: grants of 0, 0, -1 give false, so the
                    // toast is shown and the screen closes.
                    permissionsGranted = permissionsGranted && grantResult == PackageManager.PERMISSION_GRANTED;
                }
                if (permissionsGranted) {
                    getSupportFragmentManager().beginTransaction()
                            .replace(R.id.main_fl_container, RecordFragment.newInstance()).commit();
                } else {
                    ToastUtil.show(activity, "请授予相关权限");
                    finish();
                }
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onClick(View v) {

    }

}
