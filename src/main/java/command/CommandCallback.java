package command;

/**
 * Takes an action request over for delivery.
 */
public interface CommandCallback {
    void onRequest(ActionRequest request);
}
