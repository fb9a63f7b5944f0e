/*
 * Discovers devices through an MdnsBrowseHandler and passes each result, marked online, to the
 * caller's listener via a weakly held ZenlerenListener. pause, reset and stop all release the
 * scanner asynchronously; only stop also releases the base alive-check state. release keeps the
 * scanner but detaches its listener and drops this adapter's reference to ZenlerenListener.
 */
package app.browse2;

import android.content.Context;

import java.lang.ref.WeakReference;

import app.browse.MdnsBrowseHandler;
import listener.BrowseListener;
import com.hpplay.sdk.source.browse.info.BrowserInfo;
import app.logging.Logger;

public class ZenlerenBrowseAdapter extends BrowseAdapter {

    public static final String TAG = "ZenlerenBrowserAdapter";

    public static final String ALIVE_HANDLER_NAME = "AliveZenlerenHandler";
    public static final int ALIVE_TIMEOUT = 60;
    public static final int ALIVE_RETRY = 10;

    public Context context4;
    public BrowseListener listener;
    public MdnsBrowseHandler scanner;
    public ZenlerenListener zenlerenListener;

    public ZenlerenBrowseAdapter(Context context, BrowseListener listener, boolean disable) {
        super(context, ALIVE_HANDLER_NAME, ALIVE_TIMEOUT, ALIVE_RETRY, listener, disable);
        Logger.debug(TAG, " new zenleren adpter ");
        this.context4 = context;
        this.listener = listener;
        this.zenlerenListener = new ZenlerenListener(this);
    }

    @Override
    public void scan() {
        Logger.debug(TAG, "Zenleren scan");
        if (scanner == null) {
            Logger.debug(TAG, "create new MDNSBrowseHandler");
            // Created on the first scan and reused afterwards, including after pause.
            scanner = new MdnsBrowseHandler(context4);
        }
        scanner.setBrowseListener(zenlerenListener);
        scanner.startBrowse();
    }

    @Override
    public void pause() {
        if (scanner != null) scanner.releaseAsync();
    }

    @Override
    public void stop() {
        super.release();
        // Unlike release, stop leaves the scanner's listener attached.
        if (scanner != null) scanner.releaseAsync();
    }

    @Override
    public void reset() {
        pause();
    }

    @Override
    public void release() {
        Logger.info(TAG, "release");
        super.release();
        // Detaching the listener stops this scanner's results from reaching the outer listener;
        // the scanner object itself is kept.
        if (scanner != null) scanner.clearBrowseListener();
        if (zenlerenListener != null) zenlerenListener = null;
    }

    public static BrowseListener getListener(ZenlerenBrowseAdapter adapter) {
        return adapter.listener;
    }

    public static class ZenlerenListener implements BrowseListener {

        public WeakReference<ZenlerenBrowseAdapter> ownerRef;

        public ZenlerenListener(ZenlerenBrowseAdapter adapter) {
            // Weak so the scanner holding this listener does not keep the adapter reachable.
            this.ownerRef = new WeakReference<>(adapter);
        }

        @Override
        public void onBrowse(BrowserInfo infos) {
            if (ownerRef == null) return;
            ZenlerenBrowseAdapter adapter = ownerRef.get();
            if (adapter == null) return;
            // Results go straight to the outer listener rather than through deliver, so no
            // alive-check start is posted.
            infos.setOnline(true);
            adapter.listener.onBrowse(infos);
        }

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
