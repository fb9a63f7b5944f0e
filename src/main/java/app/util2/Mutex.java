/*
 * A non-reentrant lock built on the object's monitor: lock waits until the flag clears and then
 * sets it, and unlock clears it and wakes every waiter.
 */
package app.util2;

public class Mutex {
    public static final String LOG_TAG = "Cyber-Mutex";

    public boolean locked = false;

    public synchronized void lock() {
        while(locked) {
            try {
                // An interrupt is logged and the wait resumes, so interrupting a caller does not
                // make it give up the lock attempt.
                wait();
            } catch(Exception e) {
                LogHelper.verboseLogWithThrowable(LOG_TAG, null, e);
            }
        }

        locked = true;
    }

    public synchronized void unlock() {
        locked = false;

        notifyAll();
    }
}
