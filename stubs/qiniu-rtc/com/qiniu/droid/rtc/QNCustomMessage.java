// Stand-in for the Qiniu RTC SDK (QNDroidRTC, vendor jar, not served): a custom text message sent in the room.
package com.qiniu.droid.rtc;

public class QNCustomMessage {
    private final String msgId;
    private final String msgSendId;
    private final String msgText;
    private final long msgTimestamp;

    public QNCustomMessage(String msgId, String msgSendId, String msgText, long msgTimestamp) {
        this.msgId = msgId;
        this.msgSendId = msgSendId;
        this.msgText = msgText;
        this.msgTimestamp = msgTimestamp;
    }

    public String getMsgId() {
        return msgId;
    }

    public String getMsgText() {
        return msgText;
    }
}
