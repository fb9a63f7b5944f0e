/*
 * Batches Releasable.release calls onto the main looper. A call to register off the main thread
 * releases at once; on the main thread it joins the pending list, and only the add that takes the
 * list from empty to one posts the runnable. The runnable swaps pending and running under the
 * lock, then releases the batch outside the lock and clears it.
 */
package app.release;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.AnyThread;
import androidx.annotation.MainThread;

import java.util.ArrayList;

public class HandlerReleaseScheduler extends ReleaseScheduler {

    public final Handler handler;
    public final Object lock = new Object();
    public ArrayList<ReleaseScheduler.Releasable> pending = new ArrayList<>();
    public ArrayList<ReleaseScheduler.Releasable> running = new ArrayList<>();

    public HandlerReleaseScheduler() {
        this.handler = new Handler(Looper.getMainLooper());
    }

    @AnyThread
    @Override
    public void register(ReleaseScheduler.Releasable releasable) {
        if (!isMainThread()) {
            // 非主线程时直接释放
            releasable.release();
            return;
        }
        boolean postRunnableRequired;
        synchronized (lock) {
            if (pending.contains(releasable)) {
                // 只需要添加一次
                return;
            }
            pending.add(releasable);
            // Only the first add to an empty list posts, so a burst of registrations shares a
            // single post.
            postRunnableRequired = pending.size() == 1;
        }
        if (postRunnableRequired) {
            // 第一条时投递释放任务
            handler.post(runnable);
        }
    }

    @AnyThread
    @Override
    public void unregister(ReleaseScheduler.Releasable releasable) {
        synchronized (lock) {
            // After the runnable has swapped the lists, the item sits in running, so unregister no
            // longer stops its release.
            pending.remove(releasable);
        }
    }

    public final Runnable runnable = new Runnable() {

        @MainThread
        @Override
        public void run() {
            ArrayList<ReleaseScheduler.Releasable> temp;
            // After the swap, pending is the old running list, which the previous run emptied. A
            // release call that registers again therefore adds to a fresh list and triggers a new
            // post instead of growing the list being iterated.
            synchronized (lock) {
                temp = running;
                running = pending;
                pending = temp;
            }
            int size = running.size();
            for (int i = 0; i < size; i++) {
                running.get(i).release();
            }
            running.clear();
        }
    };
}
