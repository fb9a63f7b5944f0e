/*
 * Base type for album media: Gson fills width and height from the short JSON keys w and h.
 * mediaPath has no key annotation and is left out of the parcel, so only width and height cross a
 * Parcel boundary.
 */
package com.ixrorel.promise.beans.album;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class AlbumMediaBean implements Parcelable {

    @SerializedName("w")
    public int width;
    @SerializedName("h")
    public int height;

    public String mediaPath;

    public AlbumMediaBean() {

    }

    /**
     * Subclasses call this first and then read their own fields, so it must consume exactly two
     * ints, width then height, as writeToParcel writes them. mediaPath is not read here and stays
     * null.
     */
    public AlbumMediaBean(Parcel in) {
        width = in.readInt();
        height = in.readInt();
    }

    public static final Creator<AlbumMediaBean> CREATOR = new Creator<AlbumMediaBean>() {
        @Override
        public AlbumMediaBean createFromParcel(Parcel in) {
            return new AlbumMediaBean(in);
        }

        @Override
        public AlbumMediaBean[] newArray(int size) {
            return new AlbumMediaBean[size];
        }
    };

    public void setHeight(int height) {
        this.height = height;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public String getMediaPath() {
        return mediaPath;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        dest.writeInt(width);
        dest.writeInt(height);
    }

    public void setMediaPath(String mediaPath) {
        this.mediaPath = mediaPath;
    }

    public int getHeight() {
        return height;
    }

    public int getWidth() {
        return width;
    }

}
