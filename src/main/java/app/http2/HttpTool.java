/*
 * Builds RxJava pipelines for RequestTask objects: the task is emitted, moved to a worker
 * scheduler and run by RequestExecutor, which yields an HttpResult. Thin variants pick the pool,
 * add a timeout, attach download or upload progress, or put a cache read first. The callback
 * variants observe on the main thread unless given a scheduler, hand results to ResponseConsumer
 * and only log errors. requestDefault and downloadFile use getSharedLargePool, requestWithListener
 * and the callback variants use getInstance().getLargePool(), and cache reads use the medium pool.
 */
package app.http2;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import android.content.Context;

import app.cache.CacheOrNetworkMapper;
import app.cache.CacheReader;
import app.rx.RequestFilter;
import app.dimen.ThreadPoolManager;
import app.logging.Logger;
import app.params.BaseRequest;
import app.params.OssUploadActuator;
import app.params.ResponseConsumer;
import app.params.UploadConfigRequest;
import app.response.ResponseBean;
import upload.UploadResultBean;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Scheduler;

import io.reactivex.rxjava3.disposables.Disposable;

import java.io.File;
import java.util.concurrent.TimeUnit;

import io.reactivex.rxjava3.schedulers.Schedulers;

public class HttpTool {

    private static final String TAG = "HttpTool";

    public static <M, T extends RequestTask<M>> Observable<HttpResult<M>> requestDefault(T task) {
        return requestOn(Schedulers.from(ThreadPoolManager.getSharedLargePool()), task);
    }

    public static <M, T extends RequestTask<M>> Observable<HttpResult<M>> requestDefaultWithTimeout(T task,
                                                                                          long timeout) {
        // Uses the same pool as requestDefault; requestWithTimeout holds the timeout rules.
        return requestWithTimeout(Schedulers.from(ThreadPoolManager.getSharedLargePool()),
                task, timeout);
    }

    public static <M, T extends RequestTask<M>> Observable<HttpResult<M>> requestOn(Scheduler scheduler,
                                                                          T task) {
        // just emits the task on the subscribing thread; observeOn then hands it to scheduler, so
        // the RequestExecutor map and its blocking HTTP call run there.
        return ExecuteTransformer.executeRequest(Observable.just(task).observeOn(scheduler));
    }

    /**
     * timeout is read as milliseconds: 5000 means five seconds. The request runs on the given
     * scheduler (a trampoline request answers on the calling thread); a positive timeout ends it
     * with a TimeoutException when no result arrives in time.
     */
    public static <M, T extends RequestTask<M>> Observable<HttpResult<M>> requestWithTimeout(
            Scheduler scheduler,
            T task,
            long timeout) {
        Observable<HttpResult<M>> request = requestOn(scheduler, task);
        return timeout > 0 ? request.timeout(timeout, TimeUnit.MILLISECONDS) : request;
    }

    public static Observable<HttpResult<ResponseBean<File>>> downloadFile(
            Scheduler scheduler,
            DownloadTask task,
            ProgressListener listener) {
        // The listener is stored on the task itself, so calling this twice with one DownloadTask
        // keeps only the last listener.
        task.setListener(listener);
        if (scheduler == null) {
            scheduler = Schedulers.from(ThreadPoolManager.getSharedLargePool());
        }

        return requestOn(scheduler, task);
    }

    public static Observable<HttpResult<ResponseBean<UploadResultBean>>> requestWithListener(
            Scheduler scheduler, UploadConfigRequest task, ProgressListener listener) {
        if (scheduler == null) {
            scheduler = Schedulers.from(ThreadPoolManager.getInstance().getLargePool());
        }

        // The upload config request runs first; its HttpResult is then mapped by
        // OssUploadActuator, which receives the listener.
        return requestOn(scheduler, task)
                .map(new OssUploadActuator(listener));
    }

    /**
     * 读取未过期的缓存, 并发起网络请求
     */
    public static <T> Disposable requestCacheOrNetwork(
            Context context,
            BaseRequest<T> task,
            ResponseCallback<T> callback) {
        // concatArray subscribes to the network branch only after the cache branch completes, so
        // the callback may get a cached result and then the network one; an error in the cache
        // branch ends the chain before any request. The cache takeWhile completes its branch
        // without emitting when the entry is missing, failed or past its expire time.
        // RequestFilter runs before executeRequest, so a task it rejects makes no HTTP call.
        return Observable.concatArray(
                Observable.just(task)
                        .observeOn(Schedulers.from(ThreadPoolManager.getInstance().getMediumPool()))
                        .map(new CacheReader<T>(context))
                        .takeWhile(result -> result.getData() != null
                                && ((ResponseBean) result.getData()).getResultCode() == 1
                                && System.currentTimeMillis() <= ((ResponseBean) result.getData()).getExpireTime()),  // 获取未过期的缓存
                ExecuteTransformer.executeRequest(SchedulerTransformer.subscribeOnBackground(Observable.just(task))// 发起请求
                        .takeWhile(new RequestFilter<>(context)))
                        .map(new CacheOrNetworkMapper<>(context))
        )
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        new ResponseConsumer<>(callback),
                        error -> Logger.warnThrowable(TAG, (Throwable) error)
                );
    }

    /**
     * 按照配置决定是否先读取缓存
     */
    public static <T> Disposable requestOptionalCache(
            Context context,
            boolean preReadCache, // 是否先读缓存
            boolean forceNetwork,
            BaseRequest<T> task,
            ResponseCallback<T> callback) {

        // Built once and used either alone or after the cache branch; it is cold, so the request
        // starts only when subscribed.
        Observable<HttpResult<ResponseBean<T>>> networkFlowable = requestDefault(task)
                .map(new CacheOrNetworkMapper<>(context, forceNetwork)); // 发起请求
        // With preReadCache, any successful cache entry is delivered, even one past its expire
        // time, unlike requestCacheOrNetwork.
        return !preReadCache
                ? networkFlowable
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        new ResponseConsumer<>(callback),
                        error -> Logger.warnThrowable(TAG, error)
                )
                : Observable.concatArray(
                Observable.just(task)
                        .observeOn(Schedulers.from(ThreadPoolManager.getInstance().getMediumPool()))
                        .map(new CacheReader<T>(context))
                        .takeWhile(result -> result.getData() != null
                                && ((ResponseBean) result.getData()).getResultCode() == 1),
                networkFlowable)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        new ResponseConsumer<>(callback),
                        error -> Logger.warnThrowable(TAG, error)
                );
    }

    /**
     * 判断请求结果是否成功
     */
    public static boolean isSuccessful(HttpResult res) {
        // res.getData() must be a ResponseBean or null, since any other type throws
        // ClassCastException; success means result code 1.
        return res.getData() != null
                && ((ResponseBean) res.getData()).getResultCode() == 1;
    }

    /**
     * 判断请求结果是否新鲜
     */
    public static boolean isFresh(HttpResult res) {
        // Same as isSuccessful plus an expiry check: an entry whose expireTime equals the current
        // millisecond still counts as fresh.
        return res.getData() != null
                && ((ResponseBean) res.getData()).getResultCode() == 1
                && System.currentTimeMillis() <= ((ResponseBean) res.getData()).getExpireTime();
    }

    public static <T> Disposable requestWithScheduler(Scheduler scheduler,
                                               BaseRequest<T> task,
                                               Scheduler observeScheduler,
                                               ResponseCallback<T> callback) {
        // A timeout of 0 means no timeout is applied.
        return requestWithTimeoutAndScheduler(scheduler, task, 0L, observeScheduler, callback);
    }

    public static <T> Disposable requestWithTimeoutCallback(BaseRequest<T> task,
                                                     long timeout,
                                                     ResponseCallback<T> callback) {
        // Null schedulers select the instance large pool and the main thread.
        return requestWithTimeoutAndScheduler(null, task, timeout, null, callback);
    }

    public static <T> Disposable requestWithCallback(BaseRequest<T> task,
                                              ResponseCallback<T> callback) {
        return requestWithTimeoutAndScheduler(null, task, 0L, null, callback);
    }

    /**
     * Disposing the returned Disposable stops delivery to the callback; stream errors go to the
     * log, not to the callback.
     */
    public static <T> Disposable requestWithTimeoutAndScheduler(Scheduler requestThread,
                                                         BaseRequest<T> task,
                                                         long timeout,
                                                         Scheduler observeThread,
                                                         ResponseCallback<T> callback) {

        // A null requestThread falls back to the instance large pool, and a null observeThread
        // falls back to AndroidSchedulers.mainThread().
        return requestWithTimeout(requestThread == null
                ? Schedulers.from(ThreadPoolManager.getInstance().getLargePool())
                : requestThread, task, timeout)
                .observeOn(observeThread == null ? AndroidSchedulers.mainThread() : observeThread)
                .subscribe(
                        new ResponseConsumer<>(callback),
                        error -> Logger.warnThrowable(TAG, error)
        );
    }

    /**
     * All four log helpers log the throwable under the same TAG.
     */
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
