// Stand-in for the Qiniu RTC SDK (QNDroidRTC, vendor jar, not served): what the WebSocket channel reports to the signalling client.
package com.qiniu.droid.rtc.socket;

public interface SignalClientApi {
    void onOpen();

    void onMessage(String message);

    void onClose(int code, String reason);

    void onFailure(String errorMessage);
}
