package app.event;

import android.content.Context;

import app.logging.Dispatcher;
import app.stats.StatsClient;

/**
 * The dispatcher behind EventRouter: each reported event goes to the statistics client under its
 * event id.
 */
public class DispatcherProvider {

    public static Dispatcher dispatcher;

    public static synchronized Dispatcher get(final Context context) {
        if (dispatcher == null) {
            dispatcher = new Dispatcher() {
                @Override
                public <T> void report(int priority, int eventId, String tag, T data) {
                    StatsClient.getInstance(context).send(eventId, data);
                }
            };
        }
        return dispatcher;
    }
}
