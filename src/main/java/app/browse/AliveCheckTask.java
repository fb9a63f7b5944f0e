/*
 * Runs a background thread that collects BrowserInfo entries from a bounded queue, probes the
 * TCP-type ones for liveness and forwards every collected entry to a BrowseListener. Producers
 * call addBrowserInfo, which skips entries still waiting in the queue. run() takes entries one at
 * a time and, once the queue is momentarily empty, treats what it has gathered as one batch for
 * doTcpCheck and then for onUpdate. The paused flag only gates listener callbacks; clearInfo and
 * release set it and unpause clears it. The running flag gates queueing and the loop, and release
 * interrupts the blocking take so the thread leaves run().
 */
package app.browse;

import android.text.TextUtils;

import app.report.ApiConfig;

import com.hpplay.sdk.source.browse.info.BrowserInfo;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;

import listener.BrowseListener;
import app.logging.Logger;
import app.picture.AppInfoHelper;
import app.picture.DlnaChecker;

public class AliveCheckTask extends Thread {
    public static final String TAG = "AliveTask";
    public boolean running = true;
    public boolean paused = false;
    /**
     * Capacity 20, set in the constructor; put blocks the producer while 20 entries wait, and
     * release sets the field to null.
     */
    public ArrayBlockingQueue<BrowserInfo> infoQueue;
    public BrowseListener listener;

    public AliveCheckTask(String type, int sourceFlag, int connectType) {
        setName(type);
        infoQueue = new ArrayBlockingQueue<>(20);
    }

    /**
     * Keeps the entries whose connect type equals type, in iteration order. Returns null for null
     * or empty input but an empty list when nothing matches, so callers check both.
     */
    public static List<BrowserInfo> filterByConnectType(int type, Collection<BrowserInfo> infos) {
        if (infos != null && !infos.isEmpty()) {
            Logger.i(TAG, "filterBrowserInfosByConnectType");
            List<BrowserInfo> mBrowserInfos = new ArrayList<>();
            for (BrowserInfo info : infos) {
                if (info.getConnectType() == type) {
                    mBrowserInfos.add(info);
                }
            }
            return mBrowserInfos;
        }
        Logger.i(TAG, "filterBrowserInfosByConnectType is empty");
        return null;
    }

    public static void doTcpCheck(Collection<BrowserInfo> infos) {
        // Type 0 entries are probed one by one; entries with no IP are skipped and keep their
        // current flags.
        List<BrowserInfo> tcpInfos = filterByConnectType(0, infos);
        if (tcpInfos != null && !tcpInfos.isEmpty()) {
            StringBuilder builder = new StringBuilder();
            builder.append("doCheck tcpCheck:").append("\r\n");
            for (BrowserInfo d : tcpInfos) {
                if (TextUtils.isEmpty(d.getIp())) {
                    continue;
                }

                // The probe result sets both online and alive. A 200 ms pause follows each probe,
                // so five probed entries add about a second; an interrupt stops the remaining
                // probes, but the log still prints.
                boolean alive = DlnaChecker.checkAlive(d.getName(), d.getIp(), d.getPort());
                builder.append("name:").append(d.getName())
                        .append(" alive state:")
                        .append(alive).append("\r\n");
                d.setOnline(alive);
                d.setAlive(alive);
                try {
                    Thread.sleep(200);
                } catch (InterruptedException e) {
                    Logger.e(TAG, e);
                    break;
                }
            }
            Logger.i(TAG, builder.toString());
        }
        // Type 1 entries are only logged, never probed.
        List<BrowserInfo> usbInfos = filterByConnectType(1, infos);
        if (usbInfos != null && !usbInfos.isEmpty()) {
            Logger.i(TAG, "doCheck " + DlnaChecker.formatInfos(ApiConfig.CONNECT_TYPE, usbInfos));
        }
    }

    public void addBrowserInfo(BrowserInfo info) {
        if (infoQueue != null) {
            // Duplicates are found with AppInfoHelper.isSameInfo against entries still waiting; an
            // entry already taken by run() is not compared, so it can be queued again.
            if (!infoQueue.isEmpty()) {
                Logger.i(TAG, "addBrowserInfo isContainsNewInfo size " + infoQueue.size() + " isRunning = " + running);
                for (BrowserInfo queued : infoQueue) {
                    if (AppInfoHelper.isSameInfo(queued, info)) {
                        Logger.i(TAG, "addBrowserInfo isContainsNewInfo " + info.getName() + " return");
                        return;
                    }
                }
            }

            // After release nothing is queued. put blocks when 20 entries wait, and an interrupt
            // during that wait drops the entry.
            if (running) {
                try {
                    Logger.i(TAG, "addBrowserInfo isContainsNewInfo mBrowserInfos.put( " + info.getName() + " )");
                    infoQueue.put(info);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public void clearInfo() {
        Logger.i(TAG, "clearInfo");
        // Stops listener updates, including for entries already in run's current batch, until
        // unpause is called.
        paused = true;
        if (infoQueue != null) {
            infoQueue.clear();
        }

    }

    public void release() {
        Logger.i(TAG, "release");
        // The interrupt breaks run out of its blocking take; the flags and the null queue then
        // stop both the loop and addBrowserInfo.
        interrupt();
        paused = true;
        running = false;
        listener = null;
        if (infoQueue != null) {
            infoQueue.clear();
            infoQueue = null;
        }
    }

    @Override
    public void run() {
        super.run();
        running = true;
        try {
            List<BrowserInfo> mBrowserInfos = new ArrayList<>();
            while (running) {
                if (!running) {
                    break;
                }
                if (running && infoQueue != null) {
                    BrowserInfo info;
                    // take blocks until an entry arrives. With three entries queued together, the
                    // first two hit continue and the third triggers one check-and-notify pass over
                    // all three.
                    while ((info = infoQueue.take()) != null) {
                        mBrowserInfos.add(info);
                        if (infoQueue.size() != 0) {
                            Logger.d(TAG, "info.Name = " + info.getName() + " continue");
                            continue;
                        }
                        doTcpCheck(mBrowserInfos);
                        for (BrowserInfo rInfo : mBrowserInfos) {
                            Logger.d(TAG, "info.Name = " + rInfo.getName() + "  " + (listener != null && !paused));
                            // Reads the listener once into a local, so a release on another thread
                            // that nulls the field cannot cause a call on null between the check
                            // and onUpdate.
                            BrowseListener currentListener = listener;
                            if (currentListener != null && !paused) {
                                currentListener.onUpdate(rInfo);
                            }

                        }
                        mBrowserInfos.clear();
                    }
                }
            }
        } catch (Exception e) {
            Logger.e(TAG, e);
        }

    }

    public void unpause() {
        this.paused = false;
    }

    public void setListener(BrowseListener listener) {
        this.listener = listener;
    }
}
