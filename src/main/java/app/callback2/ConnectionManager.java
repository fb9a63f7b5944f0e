/*
 * Opens a TCP connection to a given host and port on a background thread and keeps the newest open
 * socket. connect reports how it ended to a listener, and close drops and closes whichever socket
 * is held at that moment.
 */
package app.callback2;

import java.net.InetSocketAddress;
import java.net.Socket;

import app.logging.Logger;

/**
 * A TCP connection to a cast receiver.
 */
public class ConnectionManager {
    private static final String TAG = "ConnectionManager";
    public static final String RESULT_SUCCESS = "success";
    public static final String RESULT_FAILED = "failed";
    public static final int CONNECT_TIMEOUT = 5000;

    /**
     * Volatile because connect threads write it while close may read it from another thread.
     */
    private volatile Socket socket;

    /** Told how a connect ended: "success" or "failed". */
    public interface ConnectListener {
        void onResult(String result);
    }

    /** Opens the connection on a background thread, then tells the listener. */
    public void connect(final String host, final int port, final ConnectListener listener) {
        // Each call starts its own thread, so two quick calls may finish in either order and the
        // socket that connects last is the one kept.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String result = RESULT_FAILED;
                Socket s = new Socket();
                try {
                    s.connect(new InetSocketAddress(host, port), CONNECT_TIMEOUT);
                    // The old socket is swapped out only after the new one connects, so a failed
                    // attempt leaves the previous connection in place.
                    Socket old = socket;
                    socket = s;
                    if (old != null) {
                        try {
                            old.close();
                        } catch (Exception ignored) {
                            // the earlier connection is replaced by this one
                        }
                    }
                    result = RESULT_SUCCESS;
                } catch (Exception e) {
                    Logger.warn(TAG, "connect " + host + ":" + port + " failed: " + e);
                    try {
                        s.close();
                    } catch (Exception ignored) {
                        // closing a socket that never opened
                    }
                }
                if (listener != null) {
                    // The listener runs on this worker thread, not on the caller's thread, and may
                    // be null.
                    listener.onResult(result);
                }
            }
        }, TAG).start();
    }

    public void close() {
        Socket s = socket;
        socket = null;
        if (s != null) {
            try {
                s.close();
            } catch (Exception e) {
                Logger.warn(TAG, "close failed: " + e);
            }
        }
    }
}
