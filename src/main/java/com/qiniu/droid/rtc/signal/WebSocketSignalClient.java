/*
 * Runs a signaling client over a WebSocket, doing all socket work on one private HandlerThread.
 * Public calls and channel callbacks only post tasks to that handler, and the static helpers then
 * run the real work on it. connect stores a token, reads the signaling URL from its middle segment
 * and opens a WebSocketChannel. Incoming "tag=json" frames are parsed and handed to a SignalClient
 * dispatcher, which tracks RPC callbacks, timeouts and per-type listeners. The volatile closed
 * flag, set from caller threads and the handler thread, decides whether a dropped socket is
 * retried or reported through onClosed.
 */
package com.qiniu.droid.rtc.signal;

import android.os.Handler;
import android.os.HandlerThread;

import com.qiniu.droid.rtc.internal.RtcError;
import com.qiniu.droid.rtc.qos.ErrorReporter;
import com.qiniu.droid.rtc.socket.LogUtil;
import com.qiniu.droid.rtc.socket.SignalClientApi;
import com.qiniu.droid.rtc.socket.WebSocketChannel;
import com.qiniu.droid.rtc.util.IdUtils;
import com.qiniu.droid.rtc.util.JsonUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.CountDownLatch;

import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.Logging;

/**
 * Passed as this to WebSocketChannel, so besides serving callers it also receives the socket's
 * open, message, close and failure events.
 */
public class WebSocketSignalClient implements SignalClientApi, SignalTransport {
    private static final String TAG = "RTCSignalClient";
    // Switches for verbose signaling logs
    private static final Boolean LOG_VALUE_ENABLED = false;
    /**
     * sendRaw appends the outgoing payload to its log line only when this is true.
     */
    private static final Boolean LOG_PAYLOAD_DISABLED = false;
    /**
     * When false, outgoing PONG and incoming PING frames are not logged.
     */
    private static final Boolean LOG_PING_ENABLED = false;

    @Nullable
    private boolean mockTest = false;
    /**
     * The same set instance is handed to the dispatcher, and sendRaw drops any outgoing message
     * whose type is in it.
     */
    @Nullable
    @NonNull
    private Set<SignalType> skipMessageTypes = new HashSet<>();

    /**
     * May be null; every use below checks it first.
     */
    private final SignalEvents listener;
    private final SignalClient dispatcher;
    private final Handler handler;
    /**
     * Created lazily by the first establishConnection and then reused for every reconnect.
     */
    private WebSocketChannel channel;

    /**
     * True after a local close or a server DISCONNECT with a nonzero code; handleClose reads it to
     * choose between reconnecting and reporting onClosed.
     */
    private volatile boolean closed;
    /**
     * Set by disconnect and reset by connect; when false, the final close is not reported to the
     * listener.
     */
    private volatile boolean notifyOnClose;

    private String accessToken;
    private String signalingUrl;

    public WebSocketSignalClient(boolean isTest, SignalEvents listener) {
        mockTest = isTest;
        this.listener = listener;
        // Each instance owns its own thread; destroy quits its looper.
        HandlerThread handlerThread = new HandlerThread(TAG);
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper());
        dispatcher = new SignalClient(listener, skipMessageTypes);
        closed = false;
        notifyOnClose = true;
    }

    public WebSocketSignalClient(SignalEvents listener) {
        this(false, listener);
    }

    @WorkerThread
    private void sendRaw(SignalType type, String msg) {
        if (skipMessageTypes.contains(type)) {
            Logging.w(TAG, new StringBuilder("skip for timeOutMock test. only happen in unit test. ").append(type.getValue()).toString());
            return;
        }

        if (LOG_PING_ENABLED || type != SignalType.PONG) {
            LogUtil.appendAndLog(new StringBuilder("C->WSS: ").append(type.getValue()),
                    LOG_PAYLOAD_DISABLED ? ", msg: " + msg : "", TAG);
        }

        // AUTH goes through sendDirect while every other type uses send; the channel only reaches
        // AUTHORIZED after a successful AUTH_RES calls authorize().
        if (channel != null) {
            if (type == SignalType.AUTH) {
                channel.sendDirect(msg);
            } else {
                channel.send(msg);
            }
        } else {
            // Only happens in unit test !
            Logging.e(TAG, "send msg without webSocketChannel ready. only happen in unit test.");
        }
    }

    private void sendPong() {
        sendNotify(SignalType.PONG, new JSONObject());
    }

    // internal
    private String formatMessage(String tag, JSONObject payload) {
        // For example, tag "disconnect" with payload {"code":0,"error":"0"} yields
        // disconnect={"code":0,"error":"0"}, the same form processMessage splits at the first "=".
        return new StringBuilder(tag).append("=").append(payload.toString()).toString();
    }

    @WorkerThread
    private void handleRemoteClose() {
        Logging.d(TAG, "onRemoveCloseInternal()");
        // Setting closed before disconnecting makes the resulting onClose report onClosed instead
        // of scheduling a reconnect.
        if (closed) {
            return;
        }

        closed = true;

        if (channel == null) {
            return;
        }

        channel.disconnect();
    }

    private boolean isConnected() {
        return !closed && channel != null && channel.getState() == WebSocketChannel.ChannelState.CONNECTED;
    }

    @WorkerThread
    private RtcError parseAccessToken() {
        // Returns an RtcError with code 0 on success; any other result is passed to onError by
        // connectInternal and no connection is attempted.
        if (accessToken == null) {
            Logging.e(TAG, "parseAccessToken error: accessToken is null!");
            return new RtcError(20110,
                    "parseAccessToken error: accessToken is null!");
        }

        // The token must have exactly three dot-separated segments; only the middle one is
        // decoded.
        String[] tokens = accessToken.split("\\.");
        if (tokens.length != 3) {
            Logging.e(TAG, "parseAccessToken error: accessToken does not match the rules that have been agreed!");
            return new RtcError(20110,
                    "parseAccessToken error: accessToken does not match the rules that have been agreed!");
        }

        String token = IdUtils.decode(tokens[1]);
        if (token == null) {
            Logging.e(TAG, "parseAccessToken error: accessToken contain illegal characters!");
            return new RtcError(20110,
                    "parseAccessToken error: accessToken contain illegal characters!");
        }

        try {
            JSONObject data = new JSONObject(token);
            // The decoded JSON's "signalingurl2" field becomes the address used by
            // establishConnection and autoReconnect.
            signalingUrl = data.optString("signalingurl2");
            return new RtcError(0, null);
        } catch (JSONException e) {
            String errorMsg = new StringBuilder("parseAccessToken error: ").append(e.getMessage()).toString();
            Logging.e(TAG, errorMsg);
            return new RtcError(20110, errorMsg);
        }
    }

    private void reportResult(final RtcError err) {
        if (listener != null) {
            listener.onError(err);
        }
    }

    private void scheduleReconnect() {
        Logging.d(TAG, "scheduleAutoReConnecting()");
        // Runs one second later on the handler thread; disconnect cancels it along with other
        // queued tasks.
        handler.postDelayed(() -> autoReconnect(this), 1000);
    }

    @WorkerThread
    private void sendMessageInternal(SignalType type, JSONObject payload,
                                     final ResponseCallback callback,
                                     long timeout) {
        // Dropped messages never reach dispatcher.sendRpc, so their callback is not registered and
        // never fires.
        if (closed) {
            Logging.e(TAG, "sendMessage, Error: Closed!");
            return;
        }

        if (!mockTest && channel == null) {
            Logging.e(TAG, "sendMessage, Error: WebSocket is null!");
            return;
        }

        // The dispatcher registers the callback and its timeout; handleClose clears pending
        // timeouts when the socket closes.
        dispatcher.sendRpc(type, payload, callback, timeout);
        sendRaw(type, formatMessage(type.getValue(), payload));
    }

    @WorkerThread
    private void sendNotifyInternal(SignalType type, JSONObject payload) {
        if (closed) {
            Logging.e(TAG, "sendNotify, Error: Closed!");
            return;
        }

        if (!mockTest && channel == null) {
            Logging.e(TAG, "sendNotify, Error: WebSocket is null!");
            return;
        }

        sendRaw(type, formatMessage(type.getValue(), payload));
    }

    @WorkerThread
    private void establishConnection() {
        Logging.d(TAG, "establishConnection()");
        // Reusing the existing channel means a later connect with a new token reconnects the same
        // channel object to the new URL.
        if (channel == null) {
            channel = new WebSocketChannel(handler, this);
        }

        channel.connect(signalingUrl);
    }

    @WorkerThread
    private void closeConnectionInternal() {
        Logging.d(TAG, "closeConnectionInternal()");
        if (closed) {
            return;
        }
        // Marked closed before sending so the channel's later onClose reports onClosed rather than
        // retrying.
        closed = true;
        if (channel == null) {
            return;
        }

        JSONObject payload = new JSONObject();
        JsonUtils.put(payload, "code", 0);
        // processMessage treats an incoming DISCONNECT as a remote close only when its code is
        // nonzero; this frame carries code 0.
        JsonUtils.put(payload, "error", "0");

        String raw = formatMessage("disconnect", payload);
        // Sends the disconnect frame and waits inside the channel, which keeps the handler thread
        // busy until it returns.
        channel.disconnectAndWait(raw, false);
    }

    /**
     * The static helpers take the instance explicitly and are what the posted lambdas call, so
     * they run on the handler thread.
     */
    public static void connectInternal(WebSocketSignalClient target) {
        RtcError err = target.parseAccessToken();
        if (err.getErrorCode() != 0) {
            target.reportResult(err);
            return;
        }

        LogUtil.appendAndLog(new StringBuilder("connect to vdn : "), target.signalingUrl, TAG);

        if (!target.mockTest) {
            target.establishConnection();
        } else {
            Logging.d(TAG, "skip connection for mock test!");
        }
    }

    public static void closeAndCountDown(WebSocketSignalClient target, CountDownLatch countDownLatch) {
        target.closeConnectionInternal();
        // Counting down only after the close finished is what lets disconnect return with the
        // connection already shut.
        countDownLatch.countDown();
    }

    public static void handleClose(WebSocketSignalClient target, int code, String reason) {
        target.dispatcher.clearTimeouts();
        // closed is false only when neither our close nor a server DISCONNECT caused this, so the
        // loss is retried; otherwise onClosed is reported, unless disconnect(false) asked for
        // silence.
        if (!target.closed) {
            // The reconnect runs one second later unless close or disconnect removes queued tasks
            // first.
            target.scheduleReconnect();
        } else {
            if (target.notifyOnClose && target.listener != null) {
                target.listener.onClosed(code, reason);
            }
        }
    }

    public static void autoReconnect(WebSocketSignalClient target) {
        // Skips if the client was closed during the one-second delay or the channel is already
        // connected again.
        if (target.closed || target.isConnected()) {
            return;
        }

        if (target.channel != null) {
            target.channel.connect(target.signalingUrl);
        } else {
            Logging.w(TAG, "auto reconnect error. expect happened in MockTest, if not, please check!!!");
        }

        // onReconnecting is reported even when no channel exists and nothing was attempted.
        if (target.listener != null) {
            target.listener.onReconnecting();
        }
    }

    public static void notifyOpen(WebSocketSignalClient target) {
        if (target.listener != null) {
            target.listener.onConnected();
        }
    }

    @WorkerThread
    private void processMessage(String message) {
        int separator = message.indexOf("=");
        // A result of -1 means no "=" and 0 means an empty tag; both are rejected. For
        // "abc={"code":1}" the split is at index 3, giving tag "abc" and payload {"code":1}.
        if (separator <= 0) {
            Logging.e(TAG, "vdn msg is error!");
            return;
        }

        String tag = message.substring(0, separator);
        String payloadStr = message.substring(separator + 1);
        SignalType type = SignalType.fromValue(tag);
        if (type == null) {
            Logging.i(TAG, "unknown msg type: " + tag);
            return;
        }

        if (LOG_PING_ENABLED || type != SignalType.PING) {
            LogUtil.appendAndLog(new StringBuilder("WSS->C: msg type = ").append(tag),
                    LOG_VALUE_ENABLED ? ", value = " + payloadStr : "", TAG);
        }

        // PING is answered before any JSON parsing, so its payload may be anything.
        if (type == SignalType.PING) {
            sendPong();
            return;
        }

        try {
            JSONObject payload = new JSONObject(payloadStr);
            // optInt yields 0 when "code" is missing, so a missing code counts as success below.
            int code = payload.optInt("code");

            if (type == SignalType.AUTH_RES) {
                if (code == 0 && channel != null) {
                    channel.authorize();
                }
            } else if (type == SignalType.DISCONNECT && code != 0) {
                handleRemoteClose();
            }

            // AUTH_RES and DISCONNECT are still dispatched after being handled, so listeners see
            // them too; a payload that is not valid JSON is dropped after logging.
            dispatcher.dispatchMessage(type, payload);
        } catch (JSONException e) {
            Logging.e(TAG, new StringBuilder("processMessage error: ").append(e.getMessage()).toString());
        }
    }

    public static void handleError(WebSocketSignalClient target, String errMsg) {
        RtcError err = new RtcError(20100, "WebSocket error: " + errMsg);
        target.reportResult(err);
        ErrorReporter.getInstance().reportError(errMsg);
    }

    public static void runSetCallback(WebSocketSignalClient target, MessageListener listener) {
        target.dispatcher.removeListener(listener);
    }

    public static void dispatchMessage(WebSocketSignalClient target, String msg) {
        target.processMessage(msg);
    }

    public static void runSetTypeFilter(WebSocketSignalClient target, Set types, MessageListener listener) {
        target.dispatcher.addListener(types, listener);
    }

    public static void runSendMessage(WebSocketSignalClient target, SignalType type, JSONObject payload,
                                      final ResponseCallback callback, long timeout) {
        target.sendMessageInternal(type, payload, callback, timeout);
    }

    public static void runSendNotify(WebSocketSignalClient target, SignalType type, JSONObject payload) {
        target.sendNotifyInternal(type, payload);
    }

    // override methods
    @Override
    public boolean isAuthorized() {
        // Unlike isConnected, this requires the AUTHORIZED state that authorize() sets after a
        // successful AUTH_RES.
        return !closed && channel != null && channel.getState() == WebSocketChannel.ChannelState.AUTHORIZED;
    }

    @Override
    public void setCallback(MessageListener listener) {
        // Posting keeps listener changes ordered with message delivery on the handler thread.
        handler.post(() -> runSetCallback(this, listener));
    }

    @Override
    public void onMessage(final String message) {
        handler.post(() -> dispatchMessage(this, message));
    }

    @Override
    public void onOpen() {
        Logging.d(TAG, "WebSocket open");
        handler.post(() -> notifyOpen(this));
    }

    @Override
    public void onClose(final int code, final String reason) {
        Logging.w(TAG, "WebSocket closed, code: " + code + " ,reason: " + reason);
        handler.post(() -> handleClose(this, code, reason));
    }

    @Override
    public void onFailure(String errMsg) {
        Logging.e(TAG, "WebSocket error： " + errMsg);
        handler.post(() -> handleError(this, errMsg));
    }

    @Override
    public void setTypeFilter(Set<SignalType> types, MessageListener listener) {
        handler.post(() -> runSetTypeFilter(this, types, listener));
    }

    @Override
    public void sendMessage(SignalType type, JSONObject payload, final ResponseCallback callback) {
        // Default RPC timeout of 5000, passed to the dispatcher unchanged.
        sendMessage(type, payload, callback, 5000);
    }

    @Override
    public void sendMessage(SignalType type, JSONObject payload, final ResponseCallback callback, long timeout) {
        // Early exit on the caller thread; sendMessageInternal checks closed again, since a close
        // may run between this check and the posted task.
        if (closed) {
            Logging.d(TAG, new StringBuilder("websocket closed, skip send message ").append(type.getValue()).toString());
            return;
        }

        handler.post(() -> runSendMessage(this, type, payload, callback, timeout));
    }

    @Override
    public void sendNotify(SignalType type, JSONObject payload) {
        if (closed) {
            Logging.d(TAG, new StringBuilder("websocket closed, skip send message ").append(type.getValue()).toString());
            return;
        }

        handler.post(() -> runSendNotify(this, type, payload));
    }

    @Override
    public void disconnect(boolean notifyOnClose) {
        if (closed) {
            return;
        }

        this.notifyOnClose = notifyOnClose;
        Logging.d(TAG, "disconnect()");
        CountDownLatch countDownLatch = new CountDownLatch(1);
        // Run disconnect task.
        handler.removeCallbacksAndMessages(null);
        handler.post(() -> closeAndCountDown(this, countDownLatch));
        try {
            countDownLatch.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void close() {
        disconnect(true);
    }

    @Override
    public void connect(String accessToken) {
        Logging.d(TAG, "connect()");
        this.accessToken = accessToken;
        // Resetting both flags lets an instance closed earlier connect again, but queued tasks are
        // not cleared.
        closed = false;
        notifyOnClose = true;
        handler.post(() -> connectInternal(this));
    }

    public void destroy() {
        Logging.d(TAG, "destroy()");
        // Closing first runs the close task before the looper is told to quit.
        close();
        handler.getLooper().quit();
        dispatcher.quit();
    }
}
