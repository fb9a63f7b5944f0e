/*
 * Startup task that fetches unread counts and pushes the total into MessageManager's order bus.
 * Only the entry keyed total is read. A failure leaves the count unchanged, and nothing is shown.
 */
package startup;

import android.app.Activity;
import android.content.Context;

import com.ixrorel.promise.manager.MessageManager;

import api.chat.GetTotalNoReadRequest;

import app.http2.HttpTool;
import app.http2.ResponseCallback;
import app.launch.LaunchTask;

import java.util.Map;

/**
 * 未读个数
 */
public class UnreadCountTask implements LaunchTask {
    @Override
    public LaunchTask made(Context context) throws Exception {
        GetTotalNoReadRequest getTotalNoReadRequest = new GetTotalNoReadRequest();
        // Both scheduler arguments are trampoline, matching the other startup tasks that call
        // requestWithScheduler.
        HttpTool.requestWithScheduler(io.reactivex.rxjava3.schedulers.Schedulers.trampoline(), getTotalNoReadRequest, io.reactivex.rxjava3.schedulers.Schedulers.trampoline(), new ResponseCallback<Map<String, Integer>>() {
            @Override
            public void onStart(int identifies) {

            }

            @Override
            public void onSuccess(Map<String, Integer> countMap) {
                MessageManager.getInstance().getOrderBus().setCount(countMap.get("total"));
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
