// Stand-in for the casting SDK's message connection (com.hpplay.sdk.source.messaging.BaseConnection) to the vendor's message server: keeps its settings and connects nowhere, so no callback comes.
package com.hpplay.sdk.source.messaging;

public abstract class BaseConnection {
    public final String host;
    public final int port;
    public final String businessKey;
    public final String secret;
    public final String userInfo;

    public BaseConnection(String host, int port, String businessKey, String secret, String userInfo) {
        this.host = host;
        this.port = port;
        this.businessKey = businessKey;
        this.secret = secret;
        this.userInfo = userInfo;
    }

    public abstract void onMessageReceived(long opt, String message);

    public abstract void onMessageReceivedAll(Long seq, Long sequence, Long requestSeq, Long xopt, Long timestamp, String message);

    public abstract void onSimpleMessageReceived(String message);

    public abstract void onConnected(boolean reconnect);

    public abstract void onHeartBeatReceived();

    public abstract void onAuthSuccess();

    public abstract void onDisconnected();
}
