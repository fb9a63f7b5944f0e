/*
 * Holds one video attached to a work review: cover URL and CoverBean, video URL, size, duration
 * and a saved playback position. It is filled from JSON by Gson and passed between Android
 * components as a Parcelable. Under Gson's @Expose rules, cover is only read (from "videoCovers")
 * and playPosition is never read or written as JSON. Duration carries no @Expose, so it is skipped
 * when Gson keeps only exposed fields. The Parcel form carries all seven fields, so playPosition
 * survives a Parcel round trip even though it stays out of JSON.
 */
package com.ixrorel.promise.beans.task;

import android.os.Parcel;
import android.os.Parcelable;

import com.ixrorel.promise.library.bean.CoverBean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * 作品评论视频
 */
public class AppraisalVideoBean implements Parcelable {


    /**
     * 封面地址
     */
    @Expose
    @SerializedName("videoCover")
    public String coverUrl;
    /**
     * 封面
     */
    @Expose(serialize = false)
    @SerializedName("videoCovers")
    public CoverBean cover;
    /**
     * 视频地址
     */
    @Expose
    @SerializedName("video")
    public String video;
    /**
     * 视频宽
     */
    @Expose
    @SerializedName("w")
    public int width;
    /**
     * 视频长
     */
    @Expose
    @SerializedName("h")
    public int height;
    /**
     * 视频时长
     */
    @SerializedName("duration")
    public long duration;


    /**
     * 播放记录
     */
    @Expose(deserialize = false, serialize = false)
    public long playPosition;

    public AppraisalVideoBean() {
    }

    /**
     * Reads in writeToParcel's order: coverUrl, cover, video, width, height, duration,
     * playPosition; both sides must change together.
     */
    public AppraisalVideoBean(Parcel in) {
        coverUrl = in.readString();
        cover = in.readParcelable(CoverBean.class.getClassLoader());
        video = in.readString();
        width = in.readInt();
        height = in.readInt();
        duration = in.readLong();
        playPosition = in.readLong();
    }


    /**
     * Width, height, duration and playPosition stay 0, and cover stays null.
     */
    public AppraisalVideoBean(String coverUrl, String video) {
        this.coverUrl = coverUrl;
        this.video = video;
    }

    /**
     * Takes playPosition before duration, the reverse of the field order, so new
     * AppraisalVideoBean(c, v, 1500, 60000) stores playPosition 1500 and duration 60000.
     */
    public AppraisalVideoBean(String coverUrl, String video, long playPosition, long duration) {
        this.coverUrl = coverUrl;
        this.video = video;
        this.playPosition = playPosition;
        this.duration = duration;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    public void setVideo(String video) {
        this.video = video;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setPlayPosition(long playPosition) {
        this.playPosition = playPosition;
    }

    public int getHeight() {
        return height;
    }

    public int getWidth() {
        return width;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public CoverBean getCover() {
        return cover;
    }

    public void setCover(CoverBean cover) {
        this.cover = cover;
    }

    public long getDuration() {
        return duration;
    }

    public long getPlayPosition() {
        return playPosition;
    }

    public String getVideo() {
        return video;
    }

    public static final Creator<AppraisalVideoBean> CREATOR = new Creator<AppraisalVideoBean>() {
        @Override
        public AppraisalVideoBean createFromParcel(Parcel in) {
            return new AppraisalVideoBean(in);
        }

        @Override
        public AppraisalVideoBean[] newArray(int size) {
            return new AppraisalVideoBean[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Must match the read order of the Parcel constructor field for field.
        dest.writeString(coverUrl);
        dest.writeParcelable(cover, flags);
        dest.writeString(video);
        dest.writeInt(width);
        dest.writeInt(height);
        dest.writeLong(duration);
        dest.writeLong(playPosition);
    }
}
