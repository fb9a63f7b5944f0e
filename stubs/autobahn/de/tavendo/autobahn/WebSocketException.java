// Stand-in for the Autobahn|Android WebSocket client bundled in the Qiniu RTC SDK (not served): connect failure.
package de.tavendo.autobahn;

public class WebSocketException extends Exception {
    public WebSocketException(String message) {
        super(message);
    }
}
