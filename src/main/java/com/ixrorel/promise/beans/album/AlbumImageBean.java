/*
 * Adds an image to the width and height kept by AlbumMediaBean. Gson maps the JSON key image to
 * imageUrl and the key images to the imageCover CoverBean, so these field names differ from their
 * keys.
 */
package com.ixrorel.promise.beans.album;

import android.os.Parcel;
import android.os.Parcelable;

import com.ixrorel.promise.library.bean.CoverBean;

import com.google.gson.annotations.SerializedName;

public class AlbumImageBean extends AlbumMediaBean implements Parcelable {
    @SerializedName("images")
    public CoverBean imageCover;
    @SerializedName("image")
    public String imageUrl;

    public AlbumImageBean() {

    }

    /**
     * Reads width and height, then imageUrl then imageCover, the same order writeToParcel uses.
     */
    public AlbumImageBean(Parcel in) {
        super(in);
        imageUrl = in.readString();
        // An imageCover written as null reads back as null.
        imageCover = in.readParcelable(CoverBean.class.getClassLoader());
    }

    public static final Creator<AlbumImageBean> CREATOR = new Creator<AlbumImageBean>() {
        @Override
        public AlbumImageBean createFromParcel(Parcel in) {
            return new AlbumImageBean(in);
        }

        @Override
        public AlbumImageBean[] newArray(int size) {
            return new AlbumImageBean[size];
        }
    };

    public CoverBean getImageCover() {
        return imageCover;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The parent writes width and height first, then imageUrl and imageCover follow, matching
        // the constructor's reads. mediaPath is in neither method, so it is null in a copy rebuilt
        // from a parcel.
        super.writeToParcel(dest, flags);
        dest.writeString(imageUrl);
        dest.writeParcelable(imageCover, flags);
    }

    public void setImageCover(CoverBean imageCover) {
        this.imageCover = imageCover;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

}
