// Stand-in for the Qiniu RTC SDK (QNDroidRTC, vendor jar, not served): the signalling client as the room code uses it.
package com.qiniu.droid.rtc.signal;

import java.util.Set;

import org.json.JSONObject;

public interface SignalTransport {
    boolean isAuthorized();

    void setCallback(MessageListener listener);

    void setTypeFilter(Set<SignalType> types, MessageListener listener);

    void sendMessage(SignalType type, JSONObject payload, ResponseCallback callback);

    void sendMessage(SignalType type, JSONObject payload, ResponseCallback callback, long timeout);

    void sendNotify(SignalType type, JSONObject payload);

    void disconnect(boolean notifyOnClose);

    void close();

    void connect(String accessToken);
}
