package app.rx;

import app.dimen.ThreadPoolManager;

import ho.g0_2;

import ro.b_2;

public final class SchedulerTransformer {

    /**
     * Passes the flowable through s4 with a scheduler built over the shared large pool.
     */
    public static g0_2 applyScheduler(g0_2 flowable) {
        return flowable.s4(b_2.b(ThreadPoolManager.getInstance().getLargePool()));
    }
}
