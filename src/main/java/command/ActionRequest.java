package command;

/**
 * One UPnP action to send: which command, its parameters and the response type expected.
 */
public class ActionRequest {
    public final int command;
    public final String parameters;
    public final String responseType;

    public ActionRequest(int command, String parameters, String responseType) {
        this.command = command;
        this.parameters = parameters;
        this.responseType = responseType;
    }
}
