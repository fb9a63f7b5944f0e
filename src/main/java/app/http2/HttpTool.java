package app.http2;

import android.content.Context;

import app.cache.CacheOrNetworkMapper;
import app.cache.CacheReader;
import app.cache.NetworkResultMapper;
import app.dimen.ThreadPoolManager;
import app.logging.Logger;
import app.params.BaseRequest;
import app.params.OssUploadActuator;
import app.params.ResponseConsumer;
import app.params.UploadConfigRequest;
import app.response.ResponseBean;
import app.upload.UploadResultBean;

import ho.g0_2;
import ho.o0_2;

import io.reactivex.rxjava3.disposables.d_2;

import java.io.File;
import java.util.concurrent.TimeUnit;

import ro.b_2;

public class HttpTool {

    private static final String TAG = "HttpTool";

    /**
     * Runs on the shared large pool with no timeout; requestWithListener and
     * requestWithTimeoutAndScheduler fall back to ThreadPoolManager.getInstance().getLargePool()
     * instead.
     */
    public static <M, T extends RequestTask<M>> g0_2<HttpResult<M>> requestDefault(T task) {
        return requestOn(b_2.b(ThreadPoolManager.getSharedLargePool()), task);
    }

    public static <M, T extends RequestTask<M>> g0_2<HttpResult<M>> requestDefaultWithTimeout(T task,
                                                                                          long timeout) {
        return requestWithTimeout(b_2.b(ThreadPoolManager.getSharedLargePool()),
                task, timeout);
    }

    public static <M, T extends RequestTask<M>> g0_2<HttpResult<M>> requestOn(o0_2 scheduler,
                                                                          T task) {
        return ExecuteTransformer.executeRequest(g0_2.A3(task).s4(scheduler));
    }

    /**
     * timeout is read as milliseconds: 5000 means five seconds.
     */
    public static <M, T extends RequestTask<M>> g0_2<HttpResult<M>> requestWithTimeout(
            o0_2 scheduler,
            T task,
            long timeout) {
        return ExecuteTransformer.executeRequest(g0_2.A3(task)
                .s4(scheduler)
                .C1(timeout, TimeUnit.MILLISECONDS));
    }

    public static g0_2<HttpResult<ResponseBean<File>>> downloadFile(
            o0_2 scheduler,
            DownloadTask task,
            ProgressListener listener) {
        // The listener is set before the request is built so it is in place when saveResponse
        // writes the file.
        task.setListener(listener);
        // A null scheduler falls back to the shared large pool.
        if (scheduler == null) {
            scheduler = b_2.b(ThreadPoolManager.getSharedLargePool());
        }

        return requestOn(scheduler, task);
    }

    public static g0_2<HttpResult<ResponseBean<UploadResultBean>>> requestWithListener(
            o0_2 scheduler, UploadConfigRequest task, ProgressListener listener) {
        // This null fallback uses getInstance().getLargePool(), not the shared large pool that
        // downloadFile uses.
        if (scheduler == null) {
            scheduler = b_2.b(ThreadPoolManager.getInstance().getLargePool());
        }

        return requestOn(scheduler, task)
                .Q3(new OssUploadActuator(listener));
    }

    /**
     * 读取未过期的缓存, 并发起网络请求
     */
    public static <T> d_2 requestCacheOrNetwork(
            Context context,
            BaseRequest<T> task,
            ResponseCallback<T> callback) {
        // Two streams are given to u0: the cached result first, then the network result.
        return g0_2.u0(
                g0_2.A3(task)
                        .s4(b_2.b(ThreadPoolManager.getInstance().getMediumPool()))
                        .Q3(new CacheReader<T>(context))
                        .M6(result -> result.getData() != null
                                && ((ResponseBean) result.getData()).getResultCode() == 1
                                && System.currentTimeMillis() <= ((ResponseBean) result.getData()).getExpireTime()),  // 获取未过期的缓存
                ExecuteTransformer.executeRequest(SchedulerTransformer.subscribeOnBackground(g0_2.A3(task))// 发起请求
                        .M6(new NetworkResultMapper<>(context)))
                        .Q3(new CacheOrNetworkMapper<>(context))
        )
                .s4(fo.b_2.e())
                .e6(
                        new ResponseConsumer<>(callback),
                        error -> Logger.warnThrowable(TAG, (Throwable) error)
                );
    }

    /**
     * 按照配置决定是否先读取缓存
     */
    public static <T> d_2 requestOptionalCache(
            Context context,
            boolean preReadCache, // 是否先读缓存
            boolean forceNetwork,
            BaseRequest<T> task,
            ResponseCallback<T> callback) {

        // forceNetwork is only handed to CacheOrNetworkMapper.
        g0_2<HttpResult<T>> networkFlowable = requestDefault(task)
                .Q3(new CacheOrNetworkMapper<>(context, forceNetwork)); // 发起请求
        // Without preReadCache, only the network stream is used.
        return !preReadCache
                ? networkFlowable
                .s4(fo.b_2.e())
                .e6(
                        new ResponseConsumer<>(callback),
                        error -> Logger.warnThrowable(TAG, error)
                )
                : g0_2.u0(
                g0_2.A3(task)
                        .s4(b_2.b(ThreadPoolManager.getInstance().getMediumPool()))
                        .Q3(new CacheReader<T>(context))
                        .M6(result -> result.getData() != null
                                && ((ResponseBean) result.getData()).getResultCode() == 1),
                networkFlowable)
                .s4(fo.b_2.e())
                .e6(
                        new ResponseConsumer<>(callback),
                        error -> Logger.warnThrowable(TAG, error)
                );
    }

    /**
     * 判断请求结果是否成功
     */
    public static boolean isSuccessful(HttpResult res) {
        // Result code 1 means success. A non-null data that is not a ResponseBean throws
        // ClassCastException, and a null res throws NullPointerException.
        return res.getData() != null
                && ((ResponseBean) res.getData()).getResultCode() == 1;
    }

    /**
     * 判断请求结果是否新鲜
     */
    public static boolean isFresh(HttpResult res) {
        // The expiry check is inclusive: the result is still fresh when the current time in
        // milliseconds equals the expire time.
        return res.getData() != null
                && ((ResponseBean) res.getData()).getResultCode() == 1
                && System.currentTimeMillis() <= ((ResponseBean) res.getData()).getExpireTime();
    }

    public static <T> d_2 requestWithScheduler(o0_2 scheduler,
                                               BaseRequest<T> task,
                                               o0_2 observeScheduler,
                                               ResponseCallback<T> callback) {
        // A timeout of 0L is passed through unchanged, as in requestWithCallback.
        return requestWithTimeoutAndScheduler(scheduler, task, 0L, observeScheduler, callback);
    }

    public static <T> d_2 requestWithTimeoutCallback(BaseRequest<T> task,
                                                     long timeout,
                                                     ResponseCallback<T> callback) {
        return requestWithTimeoutAndScheduler(null, task, timeout, null, callback);
    }

    public static <T> d_2 requestWithCallback(BaseRequest<T> task,
                                              ResponseCallback<T> callback) {
        return requestWithTimeoutAndScheduler(null, task, 0L, null, callback);
    }

    public static <T> d_2 requestWithTimeoutAndScheduler(o0_2 requestThread,
                                                         BaseRequest<T> task,
                                                         long timeout,
                                                         o0_2 observeThread,
                                                         ResponseCallback<T> callback) {

        // A null requestThread falls back to the instance large pool, and a null observeThread
        // falls back to fo.b_2.e().
        return requestWithTimeout(requestThread == null
                ? b_2.b(ThreadPoolManager.getInstance().getLargePool())
                : requestThread, task, timeout)
                .s4(observeThread == null ? fo.b_2.e() : observeThread)
                .e6(
                        new ResponseConsumer<>(callback),
                        error -> Logger.warnThrowable(TAG, error)
        );
    }

    public static void logFetchError(Throwable error) {
        Logger.warnThrowable(TAG, error);
    }

    public static void logRequestError(Throwable error) {
        Logger.warnThrowable(TAG, error);
    }

    public static void logUploadError(Throwable error) {
        Logger.warnThrowable(TAG, error);
    }

    public static void logDownloadError(Throwable error) {
        Logger.warnThrowable(TAG, error);
    }

}
