/*
 * Keeps JsHandler objects by name and routes calls from page script to them.
 */
package app.jsbridge;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import app.logging.Logger;
import app.webview.JsHandler;

public class JsHandlerRegistry {


    public Map<String, JsHandler> handlers = new HashMap<>();


    public void dispatchCall(JSONObject jsCall) throws Exception {
        // A missing name becomes an empty string and missing params become null, which the handler
        // then receives. An unknown name only logs a warning.
        final String name = jsCall.optString("name");
        final JSONObject params = jsCall.optJSONObject("params");

        final JsHandler h = handlers.get(name);
        if (h != null) {
            h.handle(params);
        } else {
            Logger.warn("JsCallJava", "unregister name : " + name);
        }
    }


    public synchronized void registerHandler(String handlerName, JsHandler handler) {
        // Registering a name that already exists replaces the earlier handler.
        handlers.put(handlerName, handler);
    }

    public void clearHandlers() {
        handlers.clear();
    }
}
