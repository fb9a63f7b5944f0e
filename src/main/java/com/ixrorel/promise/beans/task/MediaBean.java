/*
 * Groups the image and video lists from the JSON keys "imgs" and "videos" and parcels them as two
 * typed lists.
 */
package com.ixrorel.promise.beans.task;

import android.os.Parcel;
import android.os.Parcelable;

import com.ixrorel.promise.beans.media.ImageBean;
import com.ixrorel.promise.beans.media.VideoBean;

import java.util.List;

import com.google.gson.annotations.SerializedName;

public class MediaBean implements Parcelable {
    @SerializedName("imgs")
    public List<ImageBean> imgs;
    @SerializedName("videos")
    public List<VideoBean> videos;

    public MediaBean() {
    }

    public List<ImageBean> getImgs() {
        return imgs;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public List<VideoBean> getVideos() {
        return videos;
    }

    public void setImgs(List<ImageBean> imgs) {
        this.imgs = imgs;
    }

    public void setVideos(List<VideoBean> videos) {
        this.videos = videos;
    }

    public static final Creator<MediaBean> CREATOR = new Creator<MediaBean>() {
        @Override
        public MediaBean createFromParcel(Parcel in) {
            return new MediaBean(in);
        }

        @Override
        public MediaBean[] newArray(int size) {
            return new MediaBean[size];
        }
    };


    /**
     * Writes images before videos. writeTypedList stores a null list as a -1 length and writes
     * each element through its own writeToParcel.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeTypedList(imgs);
        parcel.writeTypedList(videos);
    }


    /**
     * Reads the lists in the order they were written, using each element type's CREATOR; a null
     * list comes back null and an empty one as an empty ArrayList.
     */
    public MediaBean(Parcel parcel) {
        imgs = parcel.createTypedArrayList(ImageBean.CREATOR);
        videos = parcel.createTypedArrayList(VideoBean.CREATOR);
    }
}
