/*
 * Returns the Observable with its downstream emissions delivered on a Scheduler built from
 * ThreadPoolManager's large pool.
 */
package app.rx;

import app.dimen.ThreadPoolManager;

import io.reactivex.rxjava3.core.Observable;

import io.reactivex.rxjava3.schedulers.Schedulers;

public final class SchedulerTransformer {

    public static <T> Observable<T> applyScheduler(Observable<T> flowable) {
        return flowable.observeOn(Schedulers.from(ThreadPoolManager.getInstance().getLargePool()));
    }
}
