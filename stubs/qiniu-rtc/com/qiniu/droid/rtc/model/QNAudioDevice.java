// Stand-in for the Qiniu RTC SDK (QNDroidRTC, vendor jar, not served): audio routes.
package com.qiniu.droid.rtc.model;

public enum QNAudioDevice {
    SPEAKER_PHONE(0),
    WIRED_HEADSET(1),
    EARPIECE(2),
    BLUETOOTH(3),
    NONE(4);

    private final int value;

    QNAudioDevice(int value) {
        this.value = value;
    }

    public int value() {
        return value;
    }
}
