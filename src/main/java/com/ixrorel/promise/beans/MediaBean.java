/*
 * Describes one media item: a mediaType int, width and height from the short JSON keys "w" and
 * "h", a duration, a video string, and two CoverOriginalBean image sets, one under "imgs" and one
 * under "videoCovers". Gson fills it from JSON, and it travels between components as a Parcelable.
 */
package com.ixrorel.promise.beans;

import android.os.Parcel;
import android.os.Parcelable;

import com.ixrorel.promise.library.bean.CoverOriginalBean;

import com.google.gson.annotations.SerializedName;

public class MediaBean implements Parcelable {
    @SerializedName("duration")
    public long duration;
    /**
     * JSON key "h" maps to height and "w" to width. The parcel writes them as width then height,
     * the reverse of their declaration order.
     */
    @SerializedName("h")
    public int height;
    @SerializedName("imgs")
    public CoverOriginalBean imgs;
    @SerializedName("mediaType")
    public int mediaType;
    @SerializedName("video")
    public String video;
    @SerializedName("videoCovers")
    public CoverOriginalBean videoCovers;
    @SerializedName("w")
    public int width;

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setImgs(CoverOriginalBean imgs) {
        this.imgs = imgs;
    }

    public void setMediaType(int mediaType) {
        this.mediaType = mediaType;
    }

    public void setVideo(String video) {
        this.video = video;
    }

    public void setVideoCovers(CoverOriginalBean videoCovers) {
        this.videoCovers = videoCovers;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public MediaBean() {
    }

    public long getDuration() {
        return duration;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public int getHeight() {
        return height;
    }

    public CoverOriginalBean getImgs() {
        return imgs;
    }

    public int getMediaType() {
        return mediaType;
    }

    public String getVideo() {
        return video;
    }

    public CoverOriginalBean getVideoCovers() {
        return videoCovers;
    }

    public int getWidth() {
        return width;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.duration);
        // Parcel order is duration, videoCovers, video, imgs, mediaType, width, height. The
        // constructor below must read in exactly this order, because the Parcel holds values
        // without field names.
        dest.writeParcelable(this.videoCovers, flags);
        dest.writeString(this.video);
        dest.writeParcelable(this.imgs, flags);
        dest.writeInt(this.mediaType);
        dest.writeInt(this.width);
        dest.writeInt(this.height);
    }

    public MediaBean(Parcel in) {
        this.duration = in.readLong();
        // Both cover objects are read with CoverOriginalBean's class loader, and each comes back
        // null if null was written.
        this.videoCovers = in.readParcelable(CoverOriginalBean.class.getClassLoader());
        this.video = in.readString();
        this.imgs = in.readParcelable(CoverOriginalBean.class.getClassLoader());
        this.mediaType = in.readInt();
        this.width = in.readInt();
        this.height = in.readInt();
    }

    public static final Parcelable.Creator<MediaBean> CREATOR = new Parcelable.Creator<MediaBean>() {
        @Override
        public MediaBean createFromParcel(Parcel source) {
            return new MediaBean(source);
        }

        @Override
        public MediaBean[] newArray(int size) {
            return new MediaBean[size];
        }
    };
}
