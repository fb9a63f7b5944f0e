/*
 * Holds one banner entry, an int type and a mediaUrl string, which Gson fills from JSON and which
 * is passed between components as a Parcelable.
 */
package com.ixrorel.promise.beans;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class MallBannerBean implements Parcelable {

    @SerializedName("type")
    public int type;
    @SerializedName("mediaUrl")
    public String mediaUrl;


    public String getMediaUrl() {
        return mediaUrl;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public int getType() {
        return type;
    }

    public void setMediaUrl(String mediaUrl) {
        this.mediaUrl = mediaUrl;
    }

    public void setType(int type) {
        this.type = type;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The int goes first and the string second, and the Parcel constructor reads them in the
        // same order.
        dest.writeInt(this.type);
        dest.writeString(this.mediaUrl);
    }

    /**
     * The only constructor reads from a Parcel, type before mediaUrl, matching writeToParcel.
     */
    public MallBannerBean(Parcel in) {
        this.type = in.readInt();
        this.mediaUrl = in.readString();
    }

    public static final Parcelable.Creator<MallBannerBean> CREATOR = new Parcelable.Creator<MallBannerBean>() {
        @Override
        public MallBannerBean createFromParcel(Parcel source) {
            return new MallBannerBean(source);
        }

        @Override
        public MallBannerBean[] newArray(int size) {
            return new MallBannerBean[size];
        }
    };
}
