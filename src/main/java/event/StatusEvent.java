package event;

/**
 * Posted on the EventBus when the login state changes; status 1 = the server ended the session.
 */
public class StatusEvent {
    public final int status;

    public StatusEvent(int status) {
        this.status = status;
    }

    public int getStatus() {
        return status;
    }
}
