/*
 * Startup task that refreshes the user's app key at most about once a day. When the user is logged
 * in and the stored key time is more than UPDATE_PERIOD old, it requests a new key and stores a
 * non-empty result in both UserManager and DeviceBean.
 */
package startup;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.ixrorel.basic.bean.DeviceBean;

import app.http2.HttpTool;
import app.http2.ResponseCallback;
import app.launch.LaunchTask;
import app.request.AccessTokenUpdateRequest;
import user.UserManager;

public class DeviceInfoSyncTask implements LaunchTask {

    /**
     * 24 * 3600 * 1000 = 86,400,000 ms, which is one day. The L suffixes keep the product in long
     * arithmetic.
     */
    private static final long UPDATE_PERIOD = 24L * 3600L * 1000L;

    @Override
    public LaunchTask made(Context context) throws Exception {
        // Example: a key saved 23 hours ago gives an elapsed time below 86,400,000 ms, so no
        // request is made. An elapsed time of exactly one day is also skipped, because the test
        // uses <=.
        if (!UserManager.getInstance().isLoggedIn() || System.currentTimeMillis() - UserManager.getInstance().getAppKeyTime() <= UPDATE_PERIOD) {
            return this;
        }
        // Both scheduler arguments are trampoline, which runs queued work on the current thread
        // instead of a thread pool.
        HttpTool.requestWithScheduler(io.reactivex.rxjava3.schedulers.Schedulers.trampoline(), new AccessTokenUpdateRequest(), io.reactivex.rxjava3.schedulers.Schedulers.trampoline(), new ResponseCallback<String>() {
            @Override
            public void onStart(int identifies) {

            }

            @Override
            public void onSuccess(String appKey) {
                // An empty key is ignored, so the old key and its time stay in place.
                if (!TextUtils.isEmpty(appKey)) {
                    UserManager.getInstance().setAppKey(appKey);
                    DeviceBean.getInstance().setAppKey(appKey);
                }
            }

            @Override
            public void onProgress(int progress) {

            }

            @Override
            public void onFailure(int identifies, String errorMessage) {

            }
        });
        return this;
    }

    @Override
    public LaunchTask show(Activity activity) throws Exception {
        return this;
    }

    @Override
    public boolean needShow() {
        return false;
    }
}
