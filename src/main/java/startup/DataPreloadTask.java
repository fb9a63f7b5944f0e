/*
 * Startup task that loads app settings, first from a locally cached response and then from the
 * network, and passes each successful result to UserManager.update. concatArray subscribes to the
 * network source only after the cache source completes, so a cached config is applied first and a
 * fresh one can follow and overwrite it.
 */
package startup;

import android.app.Activity;
import android.content.Context;

import app.config3.AppConfigRequest;
import app.http2.ExecuteTransformer;
import app.http2.ResponseCallback;
import app.launch.LaunchTask;
import app.logging.Logger;
import app.params.ResponseConsumer;
import app.response.ResponseBean;
import app.cache.CacheReader;
import app.rx.RequestFilter;
import app.cache.CacheOrNetworkMapper;
import app.settings.AppSettings;
import user.UserManager;

import io.reactivex.rxjava3.core.Observable;

/**
 * 预加载数据
 */
public class DataPreloadTask implements LaunchTask {

    @Override
    public LaunchTask made(Context context) throws Exception {
        AppConfigRequest configRequest = new AppConfigRequest();
        // The first source ends without emitting when the cached data is null or its result code
        // is not 1. The second source skips the network call when RequestFilter rejects the
        // request.
        Observable.concatArray(
                Observable.just(configRequest)
                        // 仅保留请求成功的结果
                        .map(new CacheReader<>(context))
                        .takeWhile(result -> result.getData() != null
                                && ((ResponseBean) result.getData()).getResultCode() == 1),
                ExecuteTransformer.executeRequest(Observable.just(configRequest).takeWhile(new RequestFilter<>(context)))
                        .map(new CacheOrNetworkMapper<>(context))
        )
                .subscribe(new ResponseConsumer<>(new ResponseCallback<AppSettings>() {
                    @Override
                    public void onStart(int identifies) {

                    }

                    @Override
                    public void onSuccess(AppSettings appConfig) {
                        // Runs once for each successful result, so it can be called twice in one
                        // launch: first with the cached settings, then with the network ones.
                        UserManager.getInstance().update(appConfig);
                    }

                    @Override
                    public void onProgress(int progress) {

                    }

                    @Override
                    public void onFailure(int identifies, String errorMessage) {

                    }
                }), throwable -> Logger.errorThrowable("HttpTool", (Throwable) throwable));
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
