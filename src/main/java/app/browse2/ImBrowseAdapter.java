/*
 * IM-based adapter that does no scanning itself; when not disabled, the base constructor gives it
 * the only AliveCheckTask, built with this class's handler name, timeout and retry values and the
 * caller's listener, and fed through deliver.
 */
package app.browse2;

import android.content.Context;

import listener.BrowseListener;
import app.logging.Logger;

public class ImBrowseAdapter extends BrowseAdapter {

    public static final String TAG = "IMBrowserAdapter";
    public static final String ALIVE_HANDLER_NAME = "AliveIMHandler";
    public static final int ALIVE_TIMEOUT = 80;
    public static final int ALIVE_RETRY = 60;

    public Context context3;
    public BrowseListener listener;

    public ImBrowseAdapter(Context context, BrowseListener listener, boolean disable) {
        super(context, ALIVE_HANDLER_NAME, ALIVE_TIMEOUT, ALIVE_RETRY, listener, disable);
        this.context3 = context;
        this.listener = listener;
    }

    @Override
    public void scan() {
        Logger.info(TAG, "scan");
        //nothing
    }

    @Override
    public void stop() {
        super.release();
        // The second base release inside release finds both fields already null and does nothing.
        release();
    }

    @Override
    public void pause() {
        //nothing
    }

    @Override
    public void reset() {
        pause();
    }

    @Override
    public void release() {
        Logger.info(TAG, "release");
        super.release();
        if (listener != null) listener = null;
    }
}
