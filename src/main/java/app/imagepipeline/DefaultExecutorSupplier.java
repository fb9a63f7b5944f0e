package app.imagepipeline;

import android.os.Process;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import app.dimen.ThreadPoolManager;

import te.f_2;
import te.o_2;

/**
 * Hands out executors by slot: a() is the decode pool, b() and c() share one app-wide pool from
 * ThreadPoolManager, and d(), e() and f() share the five-thread I/O pool.
 */
public class DefaultExecutorSupplier implements f_2 {
    public static final int IO_THREAD_COUNT = 5;
    public final Executor ioBoundExecutor;
    public final Executor decodeExecutor;

    /**
     * decodeThreadCount must be at least 1, or newFixedThreadPool throws IllegalArgumentException.
     */
    public DefaultExecutorSupplier(int decodeThreadCount) {
        this.ioBoundExecutor = Executors.newFixedThreadPool(IO_THREAD_COUNT, new o_2(Process.THREAD_PRIORITY_BACKGROUND, "FrescoIoBoundExecutor", true));
        this.decodeExecutor = Executors.newFixedThreadPool(decodeThreadCount, new o_2(Process.THREAD_PRIORITY_BACKGROUND, "FrescoDecodeExecutor", true));
    }

    @Override
    public Executor a() {
        return decodeExecutor;
    }

    @Override
    public Executor b() {
        return ThreadPoolManager.getSharedLargePool();
    }

    @Override
    public Executor c() {
        return ThreadPoolManager.getSharedLargePool();
    }

    @Override
    public Executor d() {
        return ioBoundExecutor;
    }

    @Override
    public Executor e() {
        return ioBoundExecutor;
    }

    @Override
    public Executor f() {
        return ioBoundExecutor;
    }
}
