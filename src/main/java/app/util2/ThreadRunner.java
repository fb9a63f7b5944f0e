/*
 * Owns at most one worker thread, which runs this object's run method; that method does nothing
 * unless a subclass overrides it. start, stop and restart manage the thread field that records the
 * current worker.
 */
package app.util2;

public class ThreadRunner implements Runnable {
    public Thread thread = null;

    @Override
    public void run() {

    }

    public void restart() {
        // stop only interrupts, so the old thread may still be running when start creates the new
        // one.
        stop();
        start();
    }

    public void start() {
        // The field is cleared only by stop, so after run returns, start does nothing until stop
        // is called.
        if(getThread() == null) {
            final Thread workerThread = new Thread(this, "Cyber.ThreadCore");
            setThread(workerThread);
            workerThread.start();
        }
    }

    public void stop() {
        final Thread workerThread = getThread();

        if(workerThread != null) {
            workerThread.interrupt();
            setThread(null);
        }
    }

    public Thread getThread() {
        return this.thread;
    }

    public boolean isCurrentThread() {
        return Thread.currentThread() == getThread();
    }

    public void setThread(Thread newThread) {
        this.thread = newThread;
    }
}
