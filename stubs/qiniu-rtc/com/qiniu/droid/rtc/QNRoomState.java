// Stand-in for the Qiniu RTC SDK (QNDroidRTC, vendor jar, not served): state of the room connection as the engine reports it.
package com.qiniu.droid.rtc;

public enum QNRoomState {
    IDLE,
    CONNECTING,
    CONNECTED,
    RECONNECTING,
    RECONNECTED
}
