// Stand-in for JsBridge (library not served by any registry): a native handler the page can call by name.
package com.github.lzyzsd.jsbridge;

public interface BridgeHandler {

    /**
     * Runs on the main thread.
     *
     * @param data       what the page passed (JSON text for an object), or null
     * @param callbackId id of the page's callback, or null when the page awaits no answer
     * @param function   answers the page's callback
     */
    void handler(String data, String callbackId, CallBackFunction function);
}
