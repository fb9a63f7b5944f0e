/*
 * Holds one diary entry: its text content, a comment on it, an int type and lists of image and
 * video beans, all mapped from JSON. For Parcelable transport, the two strings, the type and then
 * the image and video lists are written and read back in that order through CREATOR.
 */
package com.ixrorel.promise.beans;

import android.os.Parcel;
import android.os.Parcelable;

import com.ixrorel.promise.beans.media.ImageBean;
import com.ixrorel.promise.beans.media.VideoBean;

import java.util.List;

import com.google.gson.annotations.SerializedName;

public class DiaryDetailBean implements Parcelable {

    // 日记内容
    @SerializedName("content")
    public String content;
    // 评语
    @SerializedName("comment")
    public String comment;
    @SerializedName("type")
    public int type;
    /**
     * The JSON key imgs maps to the images field.
     */
    @SerializedName("imgs")
    public List<ImageBean> images;
    @SerializedName("videos")
    public List<VideoBean> videos;

    /**
     * The strings and lists stay null and type stays 0 until Gson or the setters assign them.
     */
    public DiaryDetailBean() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(this.content);
        parcel.writeString(this.comment);
        parcel.writeInt(this.type);
        // Images are written before videos, so the constructor must rebuild them in the same
        // order, each with its matching CREATOR. Reading the image data with VideoBean.CREATOR
        // would misparse it.
        parcel.writeTypedList(this.images);
        parcel.writeTypedList(this.videos);
    }

    public DiaryDetailBean(Parcel in) {
        this.content = in.readString();
        this.comment = in.readString();
        this.type = in.readInt();
        // Each list comes back as a new ArrayList, or as null if a null list was written.
        this.images = in.createTypedArrayList(ImageBean.CREATOR);
        this.videos = in.createTypedArrayList(VideoBean.CREATOR);
    }

    public static final Creator<DiaryDetailBean> CREATOR = new Creator<DiaryDetailBean>() {
        @Override
        public DiaryDetailBean createFromParcel(Parcel source) {
            return new DiaryDetailBean(source);
        }

        @Override
        public DiaryDetailBean[] newArray(int size) {
            return new DiaryDetailBean[size];
        }
    };

    public void setContent(String content) {
        this.content = content;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setVideos(List<VideoBean> videos) {
        this.videos = videos;
    }

    public String getComment() {
        return this.comment;
    }

    public List<ImageBean> getImages() {
        return this.images;
    }

    public String getContent() {
        return this.content;
    }

    public int getType() {
        return this.type;
    }

    public List<VideoBean> getVideos() {
        return this.videos;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public void setImages(List<ImageBean> images) {
        this.images = images;
    }
}
