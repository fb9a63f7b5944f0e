/*
 * A thin subclass of AppraisalVideoBean that adds constructors and accessors under video names.
 * getVideoCover and setVideoCover go to the cover url. getProgress goes to the play position.
 * Parcel reads go through the parent, and CREATOR returns VideoBean objects.
 */
package com.ixrorel.promise.beans.media;

import android.os.Parcel;

import com.ixrorel.promise.beans.task.AppraisalVideoBean;

/**
 * 视频: the fields and parcel order of AppraisalVideoBean; progress is the play position.
 */
public class VideoBean extends AppraisalVideoBean {

    public VideoBean() {
    }

    public VideoBean(Parcel in) {
        super(in);
    }

    public VideoBean(String videoCover, String video) {
        super(videoCover, video);
    }

    /**
     * Passes all four values to the parent. The progress is stored there as the play position that
     * getProgress reads back.
     */
    public VideoBean(String videoCover, String video, long progress, long duration) {
        super(videoCover, video, progress, duration);
    }

    /**
     * Reads and writes the same value as getCoverUrl and setCoverUrl. The two names cannot differ.
     */
    public String getVideoCover() {
        return getCoverUrl();
    }

    public void setVideoCover(String videoCover) {
        setCoverUrl(videoCover);
    }

    public long getProgress() {
        return getPlayPosition();
    }

    /**
     * Needed so that lists read from a Parcel hold VideoBean objects, which MessageExtBean's
     * videos list expects.
     */
    public static final Creator<VideoBean> CREATOR = new Creator<VideoBean>() {
        @Override
        public VideoBean createFromParcel(Parcel in) {
            return new VideoBean(in);
        }

        @Override
        public VideoBean[] newArray(int size) {
            return new VideoBean[size];
        }
    };
}
