/*
 * Holds three fixed-size thread pools of 10, 5 and 2 threads in a lazily created singleton. It can
 * also create standalone pools of a chosen size. The shared pools are built when the instance is
 * constructed and are never shut down here, so every caller submits work to the same threads.
 */
package app.dimen;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 线程池管理器
 * <p>
 * 单例模式，提供大、中、小三种规模的线程池，
 * 也支持创建自定义大小的线程池。
 * </p>
 */
public class ThreadPoolManager {
    /**
     * The pool threads are non-daemon and only start as tasks are submitted.
     */
    public ExecutorService poolLarge = Executors.newFixedThreadPool(10);
    public ExecutorService poolMedium = Executors.newFixedThreadPool(5);
    public ExecutorService poolSmall = Executors.newFixedThreadPool(2);

    /**
     * This field is public, so code that assigns it directly replaces the instance that
     * getInstance returns.
     */
    public static ThreadPoolManager instance = null;
    /**
     * Synchronized, so concurrent first calls still create a single instance.
     */
    public static synchronized ThreadPoolManager getInstance() {
        if (instance == null) {
            instance = new ThreadPoolManager();
        }
        return instance;
    }

    /**
     * 创建指定线程数的线程池
     *
     * @param threadNumber 线程数量
     * @return 对应的 {@link ExecutorService}。当线程数小于 2 时返回单线程池，否则返回固定大小线程池
     */
    public ExecutorService createExecutor(int threadNumber) {
        // Any value below 2, including 0 and negatives, gives a single-thread executor. Each call
        // makes a new pool, which the caller owns and must shut down.
        if (threadNumber < 2) {
            return Executors.newSingleThreadExecutor();
        }
        return Executors.newFixedThreadPool(threadNumber);
    }

    /**
     * 获取一个通用大号线程池
     *
     * @return 默认大号线程池实例
     */
    public static ExecutorService getSharedLargePool() {
        return getInstance().poolLarge;
    }

    public ExecutorService getLargePool() {
        return poolLarge;
    }
    public ExecutorService getSmallPool() {
        return poolSmall;
    }
    public ExecutorService getMediumPool() {
        return poolMedium;
    }
}
