/*
 * Receives connection events from BaseConnection through overridden callbacks and logs each one
 * under the MessageClient tag. Only onMessageReceived passes data onward, handing opt and message
 * to the registered MessageListener; the other callbacks just log.
 */
package com.hpplay.sdk.source.messaging;

public class MessageClient extends BaseConnection {
    public final String logTag = "MessageClient";
    /**
     * Null until setListener is called; while it is null, received messages are logged and then
     * dropped.
     */
    public MessageListener listener;

    public MessageClient(String host, int port, String businessKey, String secret, String userInfo) {
        super(host, port, businessKey, secret, userInfo);
    }

    @Override
    public void onMessageReceived(long opt, String message) {
        LogHelper.notice(logTag, "messageReceived opt: " + opt + "  msg: " + message);
        if (listener != null) {
            listener.onMessage(opt, message);
        }
    }

    /**
     * The sequence and timing fields are neither logged nor forwarded; only a fixed line is
     * written.
     */
    @Override
    public void onMessageReceivedAll(Long seq, Long sequence, Long requestSeq, Long xopt, Long timestamp, String message) {
        LogHelper.trace(logTag, "messageReceived all");
    }

    @Override
    public void onSimpleMessageReceived(String message) {
        LogHelper.trace(logTag, "messageReceived simple");
    }

    @Override
    public void onConnected(boolean reconnect) {
        LogHelper.trace(logTag, "connected");
    }

    @Override
    public void onHeartBeatReceived() {
        LogHelper.notice(logTag, "heartBeatReceived");
    }

    @Override
    public void onAuthSuccess() {
        LogHelper.trace(logTag, "authSuccess");
    }

    @Override
    public void onDisconnected() {
        LogHelper.trace(logTag, "disconnected");
    }

    public void setListener(MessageListener listener) {
        this.listener = listener;
    }
}
