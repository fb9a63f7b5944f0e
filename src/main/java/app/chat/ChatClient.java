/*
 * Keeps one WebSocket chat connection open and reconnects after failures. connect picks an
 * endpoint from the configured server list by retryIndex, or from ApiConstants.serverScheme when
 * there is no list, and opens a socket with the shared listener, whose callbacks then update state
 * and socket. On failure scheduleReconnect waits 15 seconds, moves retryIndex to the next server
 * and calls connect again. setConfig supplies the list that connect reads and hands the sid to the
 * listener.
 */
package app.chat;

import app.event2.ServerInfo;
import android.text.TextUtils;

import app.http3.ApiConstants;

import androidx.annotation.Nullable;

import io.reactivex.rxjava3.core.Observable;

import io.reactivex.rxjava3.disposables.Disposable;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.concurrent.TimeUnit;

import io.reactivex.rxjava3.functions.Consumer;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.WebSocket;
import okhttp3.Response;

public class ChatClient {

    @Retention(RetentionPolicy.SOURCE)
    public @interface ChatState {
        /**
         * IDLE after closing or failure, CONNECTING while a socket is opening, CONNECTED after
         * onOpen, CLOSED after onClosed.
         */
        int IDLE = 0;
        int CONNECTING = 1;
        int CONNECTED = 2;
        int CLOSED = 3;
    }

    public WebSocket socket;
    /**
     * Index of the server to use next; scheduleReconnect advances it and connect resets
     * out-of-range values.
     */
    public int retryIndex = 0;
    /**
     * Volatile because OkHttp's listener callbacks write it from background threads while connect
     * and the send methods read it on the caller's thread.
     */
    public volatile int state = ChatState.IDLE;
    public Disposable heartbeatDisposable;
    public ChatDispatcher dispatcher = new ChatDispatcher();
    public ImWebSocketListener listener = new ImWebSocketListener(dispatcher) {
        @Override
        public void onClosing(WebSocket webSocket, int code, String reason) {
            super.onClosing(webSocket, code, reason);
            state = ChatState.IDLE;
            socket = null;
        }

        @Override
        public void onClosed(WebSocket webSocket, int code, String reason) {
            super.onClosed(webSocket, code, reason);
            state = ChatState.CLOSED;
        }

        @Override
        public void onFailure(WebSocket webSocket, Throwable t, @Nullable Response response) {
            super.onFailure(webSocket, t, response);
            // A failed or dropped connection clears the socket and retries against the next
            // server.
            state = ChatState.IDLE;
            socket = null;
            scheduleReconnect();
        }

        @Override
        public void onOpen(WebSocket webSocket, Response response) {
            super.onOpen(webSocket, response);
            socket = webSocket;
            state = ChatState.CONNECTED;
        }
    };
    public ServerInfo config;


    public static ChatClient instance;

    public ChatClient() {
    }

    /**
     * 单例
     */
    public static ChatClient getInstance() {
        if (instance == null) {
            synchronized (ChatClient.class) {
                if (instance == null) {
                    instance = new ChatClient();
                }
            }
        }
        return instance;
    }

    // 关闭
    public void close() {
        // Cancel a pending reconnect first so its connect does not reopen the socket after the
        // close.
        if (heartbeatDisposable != null && !heartbeatDisposable.isDisposed()) {
            heartbeatDisposable.dispose();
        }
        listener.sendPing();
        if (socket != null) {
            // 1000 is the WebSocket normal-closure code; onClosing then resets state and clears
            // socket.
            socket.close(1000, "");
        }
    }

    // 连接
    public final void connect() {
        // Check and set under one lock so concurrent callers cannot both open a socket; the second
        // sees CONNECTING and returns.
        synchronized (this) {
            if (state == ChatState.CONNECTING || state == ChatState.CONNECTED) {
                return;
            }
            state = ChatState.CONNECTING;
        }

        String websocketEndpoint;

        // retryIndex picks the server. It starts again at 0 when it is past the end of the list.
        if (config != null && config.getServerList() != null && config.getServerList().size() > 0) {
            if (retryIndex < 0 || retryIndex >= config.getServerList().size()) {
                retryIndex = 0;
            }
            websocketEndpoint = config.getServerList().get(retryIndex);
        } else {
            // Without a server list, the host comes from ApiConstants.serverScheme: the test and dev
            // prefixes get their own hosts, and anything else uses the wss host.
            if (ApiConstants.serverScheme.equals("https://test-")) {
                websocketEndpoint = "ws://test-chat.service.example";
            } else if (ApiConstants.serverScheme.equals("http://dev-")) {
                websocketEndpoint = "ws://dev-chat.service.example";
            } else {
                websocketEndpoint = "wss://chat.service.example";
            }
        }

        // A new client per attempt; the 30-second pingInterval makes OkHttp fail the socket into
        // onFailure when a pong is missed.
        OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder()
                .connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS)
                .pingInterval(30, TimeUnit.SECONDS);

        // OkHttp's own retry is off so connect failures reach onFailure and the server rotation.
        clientBuilder.retryOnConnectionFailure(false);
        OkHttpClient client = clientBuilder.build();
        Request request = new Request.Builder()
                .get()
                .url(websocketEndpoint)
                .build();
        // Returns before the handshake ends; state stays CONNECTING until onOpen or onFailure.
        socket = client.newWebSocket(request, listener);
    }

    public void sendWithType(String threadId, String type) {
        if (state != ChatState.CONNECTED) {
            connect();
        }
        // connect only starts the handshake, so joinWithKey is called right after the attempt
        // begins, not after onOpen.
        listener.joinWithKey(threadId, type);
    }

    public void send(String threadId) {
        if (state != ChatState.CONNECTED) {
            connect();
        }
        listener.join(threadId);
    }

    // 重新连接
    public final void scheduleReconnect() {
        if (heartbeatDisposable != null && !heartbeatDisposable.isDisposed()) {
            heartbeatDisposable.dispose();
        }
        heartbeatDisposable = Observable.timer(15, TimeUnit.SECONDS)
                .subscribe(new Consumer<Long>() {
                    @Override
                    public void accept(Long aLong) throws Throwable {
                        // Round-robin: with three servers retryIndex goes 0, 1, 2, 0 on successive
                        // failures; with no list the fallback host is retried.
                        if (config != null && config.getServerList() != null && config.getServerList().size() > 0) {
                            // 切换域名
                            if (retryIndex < config.getServerList().size() - 1) {
                                retryIndex++;
                            } else {
                                retryIndex = 0;
                            }
                        }
                        connect();
                    }
                }, Throwable::printStackTrace);
    }

    public void setConfig(ServerInfo config) {
        this.config = config;
        // An empty or missing sid leaves any token already given to the listener in place.
        if (listener != null && config != null && !TextUtils.isEmpty(config.getSid())) {
            listener.setSessionToken(config.getSid());
        }
    }

    public void start() {
        if (state == ChatState.CONNECTED) {
            return;
        }
        connect();
    }

    public void ping() {
        listener.suspendRoom();
    }

    public ChatDispatcher getDispatcher() {
        return dispatcher;
    }
}
