package app.upnp.action;

import command.ActionRequest;
import command.CommandCallback;

public final class CommandSender {

    /**
     * Wraps the given values in a request and hands it to the callback.
     */
    public static void send(int command, String parameters, String responseType, CommandCallback callback) {
        ActionRequest actionRequest = new ActionRequest(command, parameters, responseType);
        // Nothing is transmitted here; delivery is left to the callback, and a null callback
        // throws NullPointerException.
        callback.onRequest(actionRequest);
    }
}
