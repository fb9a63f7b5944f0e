// Stand-in for the Qiniu RTC SDK (QNDroidRTC, vendor jar, not served): describes a local track to create.
package com.qiniu.droid.rtc;

public abstract class QNTrackInfoBuilder {
    protected QNSourceType sourceType = QNSourceType.VIDEO_CAMERA;
    protected QNVideoFormat videoFormat;
    protected int bitrate;
    protected boolean master;
    protected String tag;

    public QNTrackInfoBuilder setSourceType(QNSourceType sourceType) {
        this.sourceType = sourceType;
        return this;
    }

    public QNTrackInfoBuilder setVideoEncodeFormat(QNVideoFormat format) {
        this.videoFormat = format;
        return this;
    }

    public QNTrackInfoBuilder setBitrate(int bitrate) {
        this.bitrate = bitrate;
        return this;
    }

    public QNTrackInfoBuilder setMaster(boolean master) {
        this.master = master;
        return this;
    }

    public QNTrackInfoBuilder setTag(String tag) {
        this.tag = tag;
        return this;
    }

    public abstract QNTrackInfo create();
}
