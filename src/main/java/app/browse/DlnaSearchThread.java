/*
 * Runs the repeated device search for a ControlPoint and relays its device events. The constructor
 * registers a CyberChangeListener with the ControlPoint, which forwards added and removed devices
 * to whichever DeviceChangeListener is set on the thread. run calls searchOnce until stopSearch
 * clears running. Each pass starts or repeats the search and then waits on the thread's own
 * monitor, so wakeUp, setSearchCount and stopSearch, which share that monitor, can end the wait
 * early or change its length.
 */
package app.browse;

import event.DeviceEventListener;

import java.lang.ref.WeakReference;
import java.util.concurrent.TimeUnit;

import app.logging.Logger;
import upnp.ControlPoint;
import upnp.RenderDevice;

public class DlnaSearchThread extends Thread {
    public static final String TAG = "DLNASearchThread";

    /**
     * 15 seconds between the first four searches and 360 seconds after that.
     */
    public static final long SHORT_INTERVAL = TimeUnit.SECONDS.toMillis(15);
    public static final long LONG_INTERVAL = TimeUnit.SECONDS.toMillis(360);

    public boolean running = true;
    public boolean searchStarted;
    public int searchCount;

    public ControlPoint controlPoint;
    public CyberChangeListener handler;
    public DlnaBrowseHandler.DeviceChangeListener deviceListener;

    public DlnaSearchThread(ControlPoint controlPoint) {
        super(TAG);
        this.controlPoint = controlPoint;
        this.handler = new CyberChangeListener(this);
        controlPoint.addDeviceListener(handler);
    }

    public void wakeUp() {
        synchronized (this) {
            notifyAll();
        }
    }

    public synchronized void setSearchCount(int count) {
        this.searchCount = count;
    }

    /**
     * Removes the event relay and clears running before waking, so the loop sees the flag and ends
     * instead of waiting again.
     */
    public synchronized void stopSearch() {
        if (handler != null) {
            controlPoint.stopSearch();
            controlPoint.removeDeviceListener(handler);
            handler = null;
        }
        running = false;
        wakeUp();
    }

    public final void searchOnce() {
        try {
            // The first pass restarts the search and marks it started only if startSearch
            // succeeds, so a failure is retried on the next pass; later passes call search.
            if (searchStarted) {
                controlPoint.search();
                Logger.i(TAG, "ControlPoint search...");
            } else {
                controlPoint.stopSearch();
                boolean ret = controlPoint.startSearch();
                Logger.i(TAG, "ControlPoint start:" + ret);
                if (ret) {
                    searchStarted = true;
                }
            }

        } catch (Exception e) {
            Logger.errorThrowable(TAG, e);
        }
        synchronized (this) {
            try {
                // Checked under the same lock that stopSearch takes, so a stop between the search
                // and the wait is not missed.
                if (!running) {
                    return;
                }
                // searchCount rises on every pass: counts 1 to 4 wait 15 s, and count 5 onward
                // waits 360 s until setSearchCount(0) restarts the short cycle.
                if (++searchCount >= 5) {
                    wait(LONG_INTERVAL);
                } else {
                    wait(SHORT_INTERVAL);
                }
            } catch (Exception e) {
                Logger.errorThrowable(TAG, e);
            }

        }
    }

    @Override
    public void run() {
        while (running && controlPoint != null) {
            searchOnce();
        }
        super.run();
    }

    public static class CyberChangeListener implements DeviceEventListener {
        public static final String TAG = "CyberDeviceChangeListener";
        /**
         * Held weakly so the ControlPoint's registration does not keep a finished thread alive;
         * events after collection are dropped.
         */
        public WeakReference<DlnaSearchThread> threadRef;

        public CyberChangeListener(DlnaSearchThread thread) {
            this.threadRef = new WeakReference<>(thread);
        }

        @Override
        public void onDeviceAdded(RenderDevice dev) {
            Logger.d(TAG, "deviceAdded -->" + dev);
            DlnaSearchThread thread = threadRef.get();
            if (thread != null && thread.deviceListener != null) {
                thread.deviceListener.onDeviceAdded(dev);
            }
        }

        @Override
        public void onDeviceRemoved(RenderDevice dev) {
            Logger.d(TAG, "deviceRemoved -->" + dev);
            DlnaSearchThread thread = threadRef.get();
            if (thread != null && thread.deviceListener != null) {
                thread.deviceListener.onDeviceRemoved(dev);
            }
        }
    }

    public void setDeviceListener(DlnaBrowseHandler.DeviceChangeListener listener) {
        this.deviceListener = listener;
    }
}
