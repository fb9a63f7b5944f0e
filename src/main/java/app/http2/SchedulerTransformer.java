/*
 * Moves downstream operators to the shared large pool with observeOn; emission starts on the
 * subscribing thread, and later maps run on the pool.
 */
package app.http2;

import app.dimen.ThreadPoolManager;

import io.reactivex.rxjava3.core.Observable;

import io.reactivex.rxjava3.schedulers.Schedulers;

/**
 * 每一次执行请求切换到子线程调度器的变换
 */
public final class SchedulerTransformer {

    public static Observable subscribeOnBackground(Observable flowable) {
        return flowable.observeOn(Schedulers.from(ThreadPoolManager.getSharedLargePool()));
    }
}
