// Stand-in for the Autobahn|Android WebSocket client bundled in the Qiniu RTC SDK (not served): a handler with empty defaults.
package de.tavendo.autobahn;

public class WebSocketConnectionHandler implements WebSocket.ConnectionHandler {
    @Override
    public void onOpen() {
    }

    @Override
    public void onClose(int code, String reason) {
    }

    @Override
    public void onTextMessage(String payload) {
    }
}
