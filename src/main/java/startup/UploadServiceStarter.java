/*
 * Startup task with no loading step. When shown, it starts UploadVideoService if
 * LaunchState.uploadFlag equals 1; needShow is false.
 */
package startup;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.ixrorel.promise.service.UploadVideoService;

import app.launch.LaunchState;
import app.launch.LaunchTask;

/**
 * 启动视频上传服务
 */
public class UploadServiceStarter implements LaunchTask {
    @Override
    public LaunchTask made(Context context) {
        return this;
    }

    @Override
    public LaunchTask show(Activity activity) {
        if (LaunchState.uploadFlag == 1) {
            // Any other uploadFlag value leaves the service unstarted. The activity is used as the
            // context for startService.
            activity.startService(new Intent(activity, UploadVideoService.class));
        }
        return this;
    }

    @Override
    public boolean needShow() {
        return false;
    }
}
