/*
 * Adapts a StatisticsConnection to Runnable: each run call forwards to the connection's
 * runScheduledTask, so the connection can be handed to anything that schedules Runnables.
 */
package com.qiniu.droid.rtc.g;

final class DelegatingRunnable implements Runnable {
    private final StatisticsConnection source;

    private DelegatingRunnable(StatisticsConnection source) {
        this.source = source;
    }

    public static Runnable create(StatisticsConnection source) {
        return new DelegatingRunnable(source);
    }

    @Override
    public void run() {
        this.source.runScheduledTask();
    }
}
