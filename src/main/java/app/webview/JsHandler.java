package app.webview;

import org.json.JSONObject;

/**
 * Handles one named call from a page's script; params is the call's "params" object.
 */
public interface JsHandler {

    void handle(JSONObject params) throws Exception;
}
