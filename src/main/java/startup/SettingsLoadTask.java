/*
 * Startup task that loads the user configuration through HttpTool's cache-or-network request and
 * stores the resulting A/B test wrapper in UserManager. On failure setAbTest is not called, so
 * UserManager keeps its previous value, and the task never shows anything.
 */
package startup;

import android.app.Activity;
import android.content.Context;

import app.http2.HttpTool;
import app.http2.ResponseCallback;
import app.launch.LaunchTask;
import app.net.UserConfigRequest;
import app.settings.AbTestWrapper;
import user.UserManager;

/**
 * 预加载用户信息设置
 */
public class SettingsLoadTask implements LaunchTask {
    @Override
    public LaunchTask made(Context context) throws Exception {
        HttpTool.requestCacheOrNetwork(context, new UserConfigRequest(), new ResponseCallback<AbTestWrapper>() {
            @Override
            public void onSuccess(AbTestWrapper abTestWrapper) {
                // Receives whatever result HttpTool delivers, whether it came from the cache or
                // from the network.
                UserManager.getInstance().setAbTest(abTestWrapper);
            }

            @Override
            public void onStart(int identifies) {

            }

            @Override
            public void onProgress(int progress) {

            }

            @Override
            public void onFailure(int identifies, String message) {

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
