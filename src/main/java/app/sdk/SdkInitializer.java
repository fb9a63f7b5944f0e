package app.sdk;

import android.content.Context;

import app.stats.StatsClient;

/**
 * Starts the statistics client once per process (the Application resets the flag at start), after
 * the privacy terms are agreed; with connect, queued events go out as soon as the service is bound.
 */
public class SdkInitializer {

    public void init(Context context, boolean connect) {
        if (!StatsClient.initialized) {
            StatsClient.initialized = true;
            StatsClient.getInstance(context.getApplicationContext());
        }
        if (connect) {
            StatsClient.getInstance(context.getApplicationContext()).setConnected(true);
        }
    }
}
