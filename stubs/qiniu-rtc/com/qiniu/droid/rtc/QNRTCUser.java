// Stand-in for the Qiniu RTC SDK (QNDroidRTC, vendor jar, not served): a user in the room.
package com.qiniu.droid.rtc;

public class QNRTCUser {
    private final String userId;
    private final String userData;

    public QNRTCUser(String userId, String userData) {
        this.userId = userId;
        this.userData = userData;
    }

    public String getUserId() {
        return userId;
    }

    public String getUserData() {
        return userData;
    }
}
