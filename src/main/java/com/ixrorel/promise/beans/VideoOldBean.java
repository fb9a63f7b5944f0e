/*
 * Pairs a video name with its CoverBean and passes both through an Android Parcel, name first and
 * cover second. The Parcel constructor must read them back in that same order.
 */
package com.ixrorel.promise.beans;

import android.os.Parcel;
import android.os.Parcelable;

import com.ixrorel.promise.library.bean.CoverBean;

public class VideoOldBean implements Parcelable {

    public String videoName;
    public CoverBean cover;

    public VideoOldBean(Parcel in) {
        videoName = in.readString();
        // A cover written as null by writeParcelable reads back as null, so getCover may return
        // null on the receiving side.
        cover = in.readParcelable(CoverBean.class.getClassLoader());
    }

    public VideoOldBean() {

    }

    public static final Creator<VideoOldBean> CREATOR = new Creator<VideoOldBean>() {
        @Override
        public VideoOldBean createFromParcel(Parcel in) {
            return new VideoOldBean(in);
        }

        @Override
        public VideoOldBean[] newArray(int size) {
            return new VideoOldBean[size];
        }
    };

    public CoverBean getCover() {
        return cover;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        dest.writeString(videoName);
        dest.writeParcelable(cover, flags);
    }

    public String getVideoName() {
        return videoName;
    }

    public void setCover(CoverBean cover) {
        this.cover = cover;
    }

    public void setVideoName(String videoName) {
        this.videoName = videoName;
    }

}
