/*
 * Wraps an autobahn WebSocket connection with a small state machine and a queue for outgoing text.
 * connect opens the socket from NEW or CLOSED. The library's onOpen, onTextMessage and onClose
 * callbacks are re-posted to the handler, which updates state there and forwards them to the
 * SignalClientApi listener. Text sent before authorize is queued and flushed when authorize moves
 * to AUTHORIZED. connect, send, disconnect and disconnectAndWait must run on the handler's looper
 * thread, and closeLock with closeReceived lets disconnectAndWait block briefly for the close
 * callback.
 */
package com.qiniu.droid.rtc.socket;

import android.os.Handler;

import java.util.Iterator;
import java.util.LinkedList;

import org.webrtc.Logging;

import de.tavendo.autobahn.WebSocket;
import de.tavendo.autobahn.WebSocketConnection;
import de.tavendo.autobahn.WebSocketConnectionHandler;
import de.tavendo.autobahn.WebSocketException;

/**
 * WebSocket client implementation.
 **/

public class WebSocketChannel extends WebSocketConnectionHandler {
    private static final String TAG = "WebSocketChannel";

    /**
     * State changes and listener calls happen on this handler, and its looper thread is the one
     * checkThread requires.
     */
    private final Handler handler;
    /**
     * Guards closeReceived, which is reset by connect, set by onClose and waited on in
     * disconnectAndWait.
     */
    private final Object closeLock = new Object();
    private String wsUrl;
    private boolean closeReceived;
    private WebSocket socket;

    private SignalClientApi eventListener;
    /**
     * Text queued in order by send while in NEW or CONNECTED, until authorize flushes it.
     */
    private final LinkedList<String> pendingMessages;
    private ChannelState state;

    /**
     * Static accessors through which the posted Runnables read and change state and reach the
     * listener.
     */
    public static ChannelState getStateOf(WebSocketChannel channel) {
        return channel.state;
    }

    public static SignalClientApi getEventListener(WebSocketChannel channel) {
        return channel.eventListener;
    }

    public static ChannelState setState(WebSocketChannel channel, ChannelState newState) {
        channel.state = newState;
        return newState;
    }

    public WebSocketChannel(Handler handler, SignalClientApi eventListener) {
        this.handler = handler;
        this.eventListener = eventListener;
        this.socket = new WebSocketConnection();
        this.pendingMessages = new LinkedList();
        this.state = WebSocketChannel.ChannelState.NEW;
    }

    /**
     * Logs immediately but switches to ERROR on the handler thread; the state check makes
     * onFailure fire only once until the state leaves ERROR.
     */
    private void reportError(final String errorMessage) {
        Logging.e(TAG, errorMessage);
        this.handler.post(new Runnable() {
            @Override
            public void run() {
                if (getStateOf(WebSocketChannel.this) != WebSocketChannel.ChannelState.ERROR) {
                    setState(WebSocketChannel.this, WebSocketChannel.ChannelState.ERROR);
                    getEventListener(WebSocketChannel.this).onFailure(errorMessage);
                }

            }
        });
    }

    /**
     * Keeps the checked methods on the same thread that the posted callbacks run on, so their
     * changes to state and the queue stay on one thread.
     */
    private void checkThread() {
        if (Thread.currentThread() != this.handler.getLooper().getThread()) {
            throw new IllegalStateException("WebSocket method is not called on valid thread");
        }
    }

    public void disconnect() {
        this.checkThread();
        Logging.i(TAG, "Disconnect WebSocket. State: " + this.state);
        // This does nothing in NEW, CLOSED or AUTHORIZED; disconnectAndWait handles AUTHORIZED by
        // first stepping down to CONNECTED.
        if (this.state == WebSocketChannel.ChannelState.CONNECTED || this.state == WebSocketChannel.ChannelState.ERROR) {
            this.socket.disconnect();
            this.state = WebSocketChannel.ChannelState.CLOSED;
        }

        Logging.i(TAG, "Disconnecting WebSocket done.");
    }

    // Connection opened
    @Override
    public void onOpen() {
        Logging.d(TAG, "WebSocket connection opened");
        // The state becomes CONNECTED, not AUTHORIZED, so send keeps queueing until authorize is
        // called.
        this.handler.post(new Runnable() {
            @Override
            public void run() {
                setState(WebSocketChannel.this, WebSocketChannel.ChannelState.CONNECTED);
                getEventListener(WebSocketChannel.this).onOpen();
            }
        });
    }

    /**
     * Sends every queued message in order and then empties the queue; after this, send writes
     * directly.
     */
    public void authorize() {
        this.state = WebSocketChannel.ChannelState.AUTHORIZED;
        Iterator iterator = this.pendingMessages.iterator();

        while (iterator.hasNext()) {
            String message = (String) iterator.next();
            this.sendDirect(message);
        }

        this.pendingMessages.clear();
    }

    public ChannelState getState() {
        return this.state;
    }

    // Text message received
    @Override
    public void onTextMessage(final String message) {
        this.handler.post(new Runnable() {
            @Override
            public void run() {
                // Text that arrives in NEW, CLOSED or ERROR is dropped.
                if (getStateOf(WebSocketChannel.this) == WebSocketChannel.ChannelState.CONNECTED || getStateOf(WebSocketChannel.this) == WebSocketChannel.ChannelState.AUTHORIZED) {
                    getEventListener(WebSocketChannel.this).onMessage(message);
                }

            }
        });
    }

    public void connect(String wsUrl) {
        this.checkThread();
        // Reconnecting is allowed from CLOSED; from CONNECTED, AUTHORIZED or ERROR, only an error
        // is logged.
        if (this.state != WebSocketChannel.ChannelState.NEW && this.state != WebSocketChannel.ChannelState.CLOSED) {
            Logging.e(TAG, "WebSocket is already connected.");
        } else {
            this.wsUrl = wsUrl;
            synchronized (this.closeLock) {
                // Reset so that a close from this new connection can be recorded and waited for.
                this.closeReceived = false;
            }

            Logging.d(TAG, "Connecting WebSocket");

            try {
                this.socket.connect(this.wsUrl, this);
            } catch (WebSocketException e) {
                // A synchronous connect failure goes through reportError and ends in the ERROR
                // state.
                this.reportError("WebSocket connection error: " + e.getMessage());
            }
        }

    }

    public void send(String message) {
        this.checkThread();
        // NEW and CONNECTED queue the message, AUTHORIZED sends it at once, and ERROR and CLOSED
        // drop it with a log.
        switch (this.state) {
            case NEW:
            case CONNECTED:
                this.pendingMessages.add(message);
                break;
            case AUTHORIZED:
                this.sendDirect(message);
                break;
            case ERROR:
            case CLOSED:
                Logging.e(TAG, "WebSocket send() in error or closed. state : " + this.state);
        }
    }

    public void sendDirect(String message) {
        this.socket.sendTextMessage(message);
    }

    /**
     * message is sent only from AUTHORIZED, as a final text. isNeedWait makes the calling thread
     * wait for onClose.
     */
    public void disconnectAndWait(String message, boolean isNeedWait) {
        this.checkThread();
        Logging.i(TAG, "Disconnect WebSocket. State: " + this.state);
        if (this.state == WebSocketChannel.ChannelState.AUTHORIZED) {
            // In AUTHORIZED, send goes straight to sendDirect; dropping to CONNECTED lets the next
            // check close the socket.
            this.send(message);
            this.state = WebSocketChannel.ChannelState.CONNECTED;
        }

        if (this.state == WebSocketChannel.ChannelState.CONNECTED || this.state == WebSocketChannel.ChannelState.ERROR) {
            this.socket.disconnect();
            this.state = WebSocketChannel.ChannelState.CLOSED;
            if (isNeedWait) {
                synchronized (this.closeLock) {
                    // The break ends the loop after a single notify or 500 ms timeout, while an
                    // interrupt logs and waits again if no close has arrived.
                    while (!this.closeReceived) {
                        try {
                            this.closeLock.wait(500L);
                            break;
                        } catch (InterruptedException e) {
                            Logging.e(TAG, "Wait error: " + e.toString());
                        }
                    }
                }
            }
        }

        Logging.i(TAG, "Disconnecting WebSocket done.");
    }

    // Connection closed
    @Override
    public void onClose(final int code, final String reason) {
        Logging.d(TAG, "WebSocket connection closed. Code: " + code + ". Reason: " + reason + ". State: " + this.state);
        synchronized (this.closeLock) {
            // Only the first close callback for each connect call is handled, so the listener sees
            // one onClose per connection.
            if (this.closeReceived) {
                Logging.d(TAG, "WebSocket connection has closed, so discarded it");
                return;
            }

            this.closeReceived = true;
            // Wakes a disconnectAndWait that is blocked in its timed wait.
            this.closeLock.notify();
        }

        this.handler.post(new Runnable() {
            @Override
            public void run() {
                // Sets CLOSED even if a disconnect already did, then forwards code and reason to
                // the listener.
                setState(WebSocketChannel.this, WebSocketChannel.ChannelState.CLOSED);
                getEventListener(WebSocketChannel.this).onClose(code, reason);
            }
        });
    }

    public enum ChannelState {
        NEW,
        CONNECTED,
        AUTHORIZED,
        CLOSED,
        ERROR;

        private ChannelState() {
        }
    }
}
