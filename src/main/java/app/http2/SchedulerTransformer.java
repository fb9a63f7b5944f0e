package app.http2;

import app.dimen.ThreadPoolManager;

import ho.g0_2;

import ro.b_2;

/**
 * 每一次执行请求切换到子线程调度器的变换
 */
public final class SchedulerTransformer {

    /**
     * The work runs on the shared large thread pool, the same pool requestDefault uses.
     */
    public static g0_2 subscribeOnBackground(g0_2 flowable) {
        return flowable.s4(b_2.b(ThreadPoolManager.getSharedLargePool()));
    }
}
