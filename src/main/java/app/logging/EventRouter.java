/*
 * Forwards each reported event to one static, settable Dispatcher; while none is set, reports are
 * dropped without error.
 */
package app.logging;

public class EventRouter {

    public static Dispatcher dispatcher;

    public static <T> void report(int priority, int eventId, String tag, T data) {
        // Reads the field once, so the null check and the call use the same dispatcher even if
        // another thread resets it.
        Dispatcher dispatcher = EventRouter.dispatcher;
        if (dispatcher != null) {
            dispatcher.report(priority, eventId, tag, data);
        }
    }

    public static class Priority {
        public static final int HIGH = 10;
        public static final int MEDIUM = 5;
        public static final int LOW = 1;
    }
}
