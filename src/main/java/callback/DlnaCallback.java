package callback;

/**
 * Listener a renderer control keeps for its renderer's events.
 */
public interface DlnaCallback {
    /** A state variable the renderer pushed (UPnP event): the sender's uuid, the event's sequence number, the variable and its value. */
    void eventNotifyReceived(String uuid, long seq, String varName, String value);
}
