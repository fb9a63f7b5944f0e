// Stand-in for the Qiniu RTC SDK (QNDroidRTC, vendor jar, not served): what is known of one published track.
package com.qiniu.droid.rtc;

public class QNTrackInfo {
    protected String mTrackId;
    protected String mUserId;
    protected String mTag;
    protected QNTrackKind mKind;
    protected boolean mMaster;
    protected boolean mMuted;

    public String getTrackId() {
        return mTrackId;
    }

    public String getUserId() {
        return mUserId;
    }

    public String getTag() {
        return mTag;
    }

    public QNTrackKind getTrackKind() {
        return mKind;
    }

    protected void setTrackKind(QNTrackKind kind) {
        mKind = kind;
    }

    public boolean isMaster() {
        return mMaster;
    }

    public boolean isMuted() {
        return mMuted;
    }

    public void setMuted(boolean muted) {
        mMuted = muted;
    }

    public boolean isAudio() {
        return mKind == QNTrackKind.AUDIO;
    }

    public boolean isVideo() {
        return mKind == QNTrackKind.VIDEO;
    }

    @Override
    public String toString() {
        return "QNTrackInfo{userId=" + mUserId + ", trackId=" + mTrackId + ", kind=" + mKind
                + ", master=" + mMaster + ", muted=" + mMuted + ", tag=" + mTag + "}";
    }
}
