/*
 * Holds an introduction: a title, content text, an int type, and lists of images, videos and
 * audios. Gson fills them from keys prefixed "description" and from "imgs", "videos" and "audios".
 * HobbyBean keeps one in its descriptions field and writes it with writeParcelable, which calls
 * writeToParcel here. The constructor reads the six fields back in that same order.
 */
package com.ixrorel.promise.beans.hobby;

import android.os.Parcel;
import android.os.Parcelable;

import com.ixrorel.promise.beans.media.AudioBean;
import com.ixrorel.promise.beans.media.ImageBean;
import com.ixrorel.promise.beans.media.VideoBean;

import java.util.List;

import com.google.gson.annotations.SerializedName;

public class HobbyIntroduction implements Parcelable {

    public HobbyIntroduction() {

    }

    /**
     * Reads title, content and type, then the three media lists. The order must match
     * writeToParcel exactly, because a Parcel carries no field names.
     */
    public HobbyIntroduction(Parcel in) {
        this.title = in.readString();
        this.content = in.readString();
        this.type = in.readInt();
        // Each list is rebuilt with its media bean's CREATOR. A list written as null comes back as
        // null, and an empty one comes back as an empty ArrayList.
        this.images = in.createTypedArrayList(ImageBean.CREATOR);
        this.videos = in.createTypedArrayList(VideoBean.CREATOR);
        this.audios = in.createTypedArrayList(AudioBean.CREATOR);
    }

    public static final Creator<HobbyIntroduction> CREATOR = new Creator<HobbyIntroduction>() {
        @Override
        public HobbyIntroduction createFromParcel(Parcel in) {
            return new HobbyIntroduction(in);
        }

        @Override
        public HobbyIntroduction[] newArray(int size) {
            return new HobbyIntroduction[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    public void setVideos(List<VideoBean> videos) {
        this.videos = videos;
    }

    public void setAudios(List<AudioBean> audios) {
        this.audios = audios;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * The JSON key differs from the field name: "descriptionTitle".
     */
    @SerializedName("descriptionTitle")
    public String title; // 说明标题
    @SerializedName("descriptionContent")
    public String content; // 说明文字
    @SerializedName("descriptionType")
    public int type; // 类型
    @SerializedName("imgs")
    public List<ImageBean> images;
    @SerializedName("videos")
    public List<VideoBean> videos;
    @SerializedName("audios")
    public List<AudioBean> audios;

    public List<ImageBean> getImages() {
        return images;
    }

    public List<VideoBean> getVideos() {
        return videos;
    }

    public List<AudioBean> getAudios() {
        return audios;
    }

    public String getContent() {
        return content;
    }

    public String getTitle() {
        return title;
    }

    public int getType() {
        return type;
    }

    public void setImages(List<ImageBean> images) {
        this.images = images;
    }

    /**
     * Writes the strings and the int first, then images, videos and audios.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(title);
        parcel.writeString(content);
        parcel.writeInt(type);
        // Typed lists store a count and each element's data, but no class name.
        parcel.writeTypedList(images);
        parcel.writeTypedList(videos);
        parcel.writeTypedList(audios);
    }
}
