/*
 * Receives events routed by EventRouter; the priority constants copy EventRouter.Priority's values
 * 10, 5 and 1.
 */
package app.logging;

public interface Dispatcher {

    int PRIORITY_HIGH = EventRouter.Priority.HIGH;
    int PRIORITY_MEDIUM = EventRouter.Priority.MEDIUM;
    int PRIORITY_LOW = EventRouter.Priority.LOW;

    <T> void report(int priority, int eventId, String tag, T data);
}
