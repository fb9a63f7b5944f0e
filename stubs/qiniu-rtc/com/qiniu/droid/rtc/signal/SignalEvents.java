// Stand-in for the Qiniu RTC SDK (QNDroidRTC, vendor jar, not served): what the signalling client reports about its connection.
package com.qiniu.droid.rtc.signal;

import com.qiniu.droid.rtc.internal.RtcError;

public interface SignalEvents {
    void onConnected();

    void onReconnecting();

    void onClosed(int code, String reason);

    void onError(RtcError error);
}
