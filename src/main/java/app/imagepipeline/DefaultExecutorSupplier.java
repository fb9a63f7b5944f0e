/*
 * Builds the pipeline's executors once, in the constructor, and returns the same instances on
 * every call, so each slot's callers queue on one shared pool. All three executors owned here run
 * at background thread priority. The two background slots draw on ThreadPoolManager's shared pool
 * instead, so their work competes with the rest of the app.
 */
package app.imagepipeline;

import android.os.Process;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

import app.dimen.ThreadPoolManager;

import com.facebook.imagepipeline.core.ExecutorSupplier;
import com.facebook.imagepipeline.core.PriorityThreadFactory;

/**
 * Hands out executors by slot: forDecode() is the decode pool, the two background slots share one
 * app-wide pool from ThreadPoolManager, and the storage and thumbnail slots share the five-thread
 * I/O pool.
 */
public class DefaultExecutorSupplier implements ExecutorSupplier {
    /**
     * Five threads cap how many disk reads, disk writes and thumbnail jobs run at once; any extra
     * jobs wait in the fixed pool's unbounded queue.
     */
    public static final int IO_THREAD_COUNT = 5;
    public final Executor ioBoundExecutor;
    public final Executor decodeExecutor;
    public final ScheduledExecutorService backgroundScheduledExecutor;

    public DefaultExecutorSupplier(int decodeThreadCount) {
        this.ioBoundExecutor = Executors.newFixedThreadPool(IO_THREAD_COUNT, new PriorityThreadFactory(Process.THREAD_PRIORITY_BACKGROUND, "FrescoIoBoundExecutor", true));
        // newFixedThreadPool throws IllegalArgumentException when decodeThreadCount is zero or
        // negative, so the argument must be at least one.
        this.decodeExecutor = Executors.newFixedThreadPool(decodeThreadCount, new PriorityThreadFactory(Process.THREAD_PRIORITY_BACKGROUND, "FrescoDecodeExecutor", true));
        // Only one thread, so scheduled background tasks run one after another and never in
        // parallel.
        this.backgroundScheduledExecutor = Executors.newSingleThreadScheduledExecutor(new PriorityThreadFactory(Process.THREAD_PRIORITY_BACKGROUND, "FrescoBackgroundExecutor", true));
    }

    @Override
    public Executor forDecode() {
        return decodeExecutor;
    }

    @Override
    public Executor forBackgroundTasks() {
        return ThreadPoolManager.getSharedLargePool();
    }

    @Override
    public Executor forLightweightBackgroundTasks() {
        return ThreadPoolManager.getSharedLargePool();
    }

    @Override
    public ScheduledExecutorService scheduledExecutorServiceForBackgroundTasks() {
        return backgroundScheduledExecutor;
    }

    @Override
    public Executor forLocalStorageRead() {
        return ioBoundExecutor;
    }

    @Override
    public Executor forLocalStorageWrite() {
        return ioBoundExecutor;
    }

    @Override
    public Executor forThumbnailProducer() {

        return ioBoundExecutor;
    }
}
