/*
 * Holds the image, video and audio lists that Gson fills from the "imgs", "videos" and "audios"
 * JSON keys, and carries them across Android Parcels. writeToParcel and the Parcel constructor
 * move the three lists in the same fixed order, and each element is rebuilt through its media
 * type's CREATOR.
 */
package com.ixrorel.promise.beans.group;

import android.os.Parcel;
import android.os.Parcelable;

import com.ixrorel.promise.beans.media.AudioBean;
import com.ixrorel.promise.beans.media.ImageBean;
import com.ixrorel.promise.beans.media.VideoBean;

import java.util.ArrayList;
import java.util.List;

import com.google.gson.annotations.SerializedName;

public class TeacherReviewsExtBean implements Parcelable {

    @SerializedName("imgs")
    public ArrayList<ImageBean> images;
    @SerializedName("videos")
    public ArrayList<VideoBean> videos;
    @SerializedName("audios")
    public List<AudioBean> audios;

    public TeacherReviewsExtBean() {
    }

    /**
     * Reads images, videos and audios in the order writeToParcel writes them. A list written as
     * null comes back as null, not as an empty list.
     */
    public TeacherReviewsExtBean(Parcel in) {
        this.images = in.createTypedArrayList(ImageBean.CREATOR);
        this.videos = in.createTypedArrayList(VideoBean.CREATOR);
        this.audios = in.createTypedArrayList(AudioBean.CREATOR);
    }

    public static final Creator<TeacherReviewsExtBean> CREATOR = new Creator<TeacherReviewsExtBean>() {
        @Override
        public TeacherReviewsExtBean createFromParcel(Parcel in) {
            return new TeacherReviewsExtBean(in);
        }

        @Override
        public TeacherReviewsExtBean[] newArray(int size) {
            return new TeacherReviewsExtBean[size];
        }
    };

    public ArrayList<ImageBean> getImages() {
        return images;
    }

    public ArrayList<VideoBean> getVideos() {
        return videos;
    }

    public List<AudioBean> getAudios() {
        return audios;
    }

    public void setImages(ArrayList<ImageBean> images) {
        this.images = images;
    }

    public void setVideos(ArrayList<VideoBean> videos) {
        this.videos = videos;
    }

    public void setAudios(List<AudioBean> audios) {
        this.audios = audios;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // writeTypedList does not write element class names, so the reader must use the matching
        // CREATOR in the same slot. Reordering these three lines without changing the constructor
        // would feed one media type's bytes into another type's CREATOR.
        parcel.writeTypedList(images);
        parcel.writeTypedList(videos);
        parcel.writeTypedList(audios);
    }
}
