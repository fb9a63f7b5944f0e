/*
 * Abstract scheduler for deferred Releasable cleanup, with a lazily created
 * HandlerReleaseScheduler singleton and a main-thread check.
 */
package app.release;

import android.os.Looper;

import androidx.annotation.Nullable;

public abstract class ReleaseScheduler {
    public static @Nullable
    ReleaseScheduler instance;

    /**
     * The method is synchronized, so two first calls at the same time still create one instance.
     */
    public static synchronized ReleaseScheduler getInstance() {
        if (instance == null) {
            instance = new HandlerReleaseScheduler();
        }
        return instance;
    }

    public static boolean isMainThread() {
        return Looper.getMainLooper().getThread() == Thread.currentThread();
    }

    public interface Releasable {

        void release();
    }

    public abstract void register(Releasable releasable);

    public abstract void unregister(Releasable releasable);
}
