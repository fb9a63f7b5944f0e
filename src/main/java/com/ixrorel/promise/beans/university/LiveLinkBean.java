/*
 * Holds a single play URL, read by Gson through its serialized name and passed between Android
 * components as a Parcelable holding one string.
 */
package com.ixrorel.promise.beans.university;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class LiveLinkBean implements Parcelable {

    @SerializedName("playUrl")
    public String playUrl;

    /**
     * Reads the one string that writeToParcel writes; a null playUrl comes back as null.
     */
    public LiveLinkBean(Parcel in) {
        playUrl = in.readString();
    }

    public static final Creator<LiveLinkBean> CREATOR = new Creator<LiveLinkBean>() {
        @Override
        public LiveLinkBean createFromParcel(Parcel in) {
            return new LiveLinkBean(in);
        }

        @Override
        public LiveLinkBean[] newArray(int size) {
            return new LiveLinkBean[size];
        }
    };

    public String getPlayUrl() {
        return playUrl;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(playUrl);
    }

    public void setPlayUrl(String playUrl) {
        this.playUrl = playUrl;
    }

    /**
     * No-argument constructor for Gson and for callers that fill the URL through setPlayUrl.
     */
    public LiveLinkBean() {
    }
}
