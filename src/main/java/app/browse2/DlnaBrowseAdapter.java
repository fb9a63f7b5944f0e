/*
 * Discovers devices over DLNA through a DlnaBrowseHandler and forwards each result, marked online,
 * straight to the caller's listener via a weakly held DlnaListener rather than through deliver.
 * stop releases the scanner, while release stops it and drops the outer listener so late results
 * are discarded.
 */
package app.browse2;

import android.content.Context;

import java.lang.ref.WeakReference;

import app.browse.DlnaBrowseHandler;
import listener.BrowseListener;
import com.hpplay.sdk.source.browse.info.BrowserInfo;
import app.logging.Logger;

public class DlnaBrowseAdapter extends BrowseAdapter {

    public static final String TAG = "DLNABrowserAdapter";

    public static final String ALIVE_HANDLER_NAME = "AliveDLNAHandler";
    public static final int ALIVE_TIMEOUT = 60;
    public static final int ALIVE_RETRY = 10;

    public Context context2;
    public BrowseListener listener;
    public DlnaBrowseHandler scanner;
    public DlnaListener dlnaListener;

    public DlnaBrowseAdapter(Context context, BrowseListener listener, boolean browseDisable) {
        super(context, ALIVE_HANDLER_NAME, ALIVE_TIMEOUT, ALIVE_RETRY, listener, browseDisable);
        this.context2 = context;
        this.listener = listener;
        this.dlnaListener = new DlnaListener(this);
    }

    @Override
    public void scan() {
        Logger.info(TAG, "scan");
        // The scanner is created once and reused across scans; its listener is set again before
        // every start.
        if (scanner == null) scanner = new DlnaBrowseHandler(context2);
        scanner.setBrowseListener(dlnaListener);
        scanner.start();
    }

    @Override
    public void stop() {
        // Calls the base release, not this class's override, so listener stays set after stop.
        super.release();
        if (scanner != null) scanner.release();
    }

    @Override
    public void pause() {
        //nothing
    }

    @Override
    public void reset() {
        //nothing
    }

    @Override
    public void release() {
        Logger.info(TAG, "release");
        super.release();
        if (scanner != null) scanner.stop();
        // Once this is null, DlnaListener.onBrowse drops every later result.
        listener = null;
    }

    public static BrowseListener getListener(DlnaBrowseAdapter adapter) {
        return adapter.listener;
    }

    public static class DlnaListener implements BrowseListener {

        public WeakReference<DlnaBrowseAdapter> ownerRef;

        public DlnaListener(DlnaBrowseAdapter adapter) {
            // Weak reference so the scanner holding this listener does not keep the adapter alive.
            this.ownerRef = new WeakReference<>(adapter);
        }

        @Override
        public void onBrowse(BrowserInfo infos) {
            if (ownerRef == null) return;
            DlnaBrowseAdapter adapter = ownerRef.get();
            if (adapter == null) return;
            infos.setOnline(true);
            if (adapter.listener != null) {
                adapter.listener.onBrowse(infos);
            }
        }

        /**
         * Updates and removals are ignored; only onBrowse results reach the caller.
         */
        @Override
        public void onUpdate(BrowserInfo infos) {
            //nothing
        }

        @Override
        public void onRemove(BrowserInfo infos) {
            //nothing
        }
    }
}
