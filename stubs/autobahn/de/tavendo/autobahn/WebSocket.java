// Stand-in for the Autobahn|Android WebSocket client bundled in the Qiniu RTC SDK (not served): the client interface.
package de.tavendo.autobahn;

public interface WebSocket {
    interface ConnectionHandler {
        void onOpen();

        void onClose(int code, String reason);

        void onTextMessage(String payload);
    }

    void connect(String wsUri, ConnectionHandler wsHandler) throws WebSocketException;

    void disconnect();

    boolean isConnected();

    void sendTextMessage(String payload);
}
