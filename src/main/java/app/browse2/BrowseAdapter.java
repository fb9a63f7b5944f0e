/*
 * Base for device-discovery adapters: each subclass runs its own scanner, while this class holds
 * an optional AliveCheckTask and a main-thread AliveHandler that starts that task once, three
 * seconds after the latest burst of results passed to deliver. Both are built only when the
 * constructor's last flag is false, and the task is built only for ImBrowseAdapter instances.
 * deliver, release and the handler's start step all lock the adapter, so release cannot interleave
 * with a start.
 */
package app.browse2;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;
import java.util.concurrent.TimeUnit;

import app.browse.AliveCheckTask;
import listener.BrowseListener;
import com.hpplay.sdk.source.browse.info.BrowserInfo;
import app.logging.Logger;

public abstract class BrowseAdapter {

    public static final int MSG_START = 0;

    public Context context;
    public AliveHandler aliveHandler;
    public AliveCheckTask browser;

    /**
     * With on true, aliveHandler and browser both stay null, so deliver and release do nothing.
     * The instanceof test sees the runtime subclass even though it runs inside the superclass
     * constructor.
     */
    public BrowseAdapter(Context c, String handlerName, int timeout, int retry, BrowseListener l, boolean on) {
        context = c;
        if (!on) {
            if (context != null) {
                aliveHandler = new AliveHandler(context);
                aliveHandler.setOwner(this);
            }
            if (this instanceof ImBrowseAdapter) {
                browser = new AliveCheckTask(handlerName, timeout, retry);
                browser.setListener(l);
            }
        }
    }

    public final synchronized void deliver(BrowserInfo devices) {
                if (browser != null) {
                                    browser.addBrowserInfo(devices);
                                }
                // the alive check thread is started 3 seconds after a result, once
                if (aliveHandler != null) {
                    if (!aliveHandler.isStarted()) {
                        // Dropping any pending start before posting restarts the delay on each
                        // result: results at 0 s and 2 s start the task at 5 s.
                        aliveHandler.removeMessages(MSG_START);
                        aliveHandler.sendEmptyMessageDelayed(MSG_START, TimeUnit.SECONDS.toMillis(3));
                                            }
                                }
            }

    public synchronized void release() {
        if (aliveHandler != null) {
            // Clears any pending MSG_START so a queued start cannot run after release; a message
            // already being handled takes the adapter lock and then finds browser null.
            aliveHandler.removeCallbacksAndMessages(null);
            aliveHandler = null;
        }
        if (browser != null) {
            browser.release();
            browser = null;
        }
            }

    public abstract void scan();

    public abstract void stop();

    public abstract void pause();

    public abstract void reset();

    public void relay(BrowserInfo devices) {
        deliver(devices);
        }

    public static class AliveHandler extends Handler {
        public static final String TAG = "AliveHandler";
        /**
         * Held weakly so a queued message does not keep the adapter reachable; handleMessage
         * returns early if the adapter was collected.
         */
        public WeakReference<BrowseAdapter> owner;
        public boolean started;

        public AliveHandler(Context context) {
            super(context.getMainLooper());
        }

        public void setOwner(BrowseAdapter owner) {
            this.owner = new WeakReference<BrowseAdapter>(owner);
        }

        public boolean isStarted() {
            return started;
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (owner == null) return;
            BrowseAdapter adapter = owner.get();
            if (adapter == null) return;
            switch (msg.what) {
                case MSG_START:
                    Logger.debug(TAG, "handleMessage MSG_START");
                    synchronized (adapter) {
                                        if (adapter.browser != null && !started) {
                        Logger.debug(TAG, "handleMessage start Thread");
                        adapter.browser.start();
                                            }
                    // Set even when browser is null, so later deliver calls post no further
                    // starts.
                    started = true;
                    }
                    break;
            }
        }
    }

    public static AliveCheckTask getBrowser(BrowseAdapter adapter) {
        return adapter.browser;
    }
}
