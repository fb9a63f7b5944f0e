/*
 * Wraps a single colorValue string, which Gson reads from the "colorValue" key and which is
 * parcelled as one string.
 */
package com.ixrorel.promise.beans;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class MediaInfoJson implements Parcelable {
    @SerializedName("colorValue")
    public String colorValue;

    /**
     * Builds an instance with colorValue null until it is set.
     */
    public MediaInfoJson() {
    }

    public String getColorValue() {
        return colorValue;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public void setColorValue(String colorValue) {
        this.colorValue = colorValue;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.colorValue);
    }

    /**
     * Reads the one string written by writeToParcel; a null colorValue comes back as null.
     */
    public MediaInfoJson(Parcel in) {
        this.colorValue = in.readString();
    }

    public static final Parcelable.Creator<MediaInfoJson> CREATOR = new Parcelable.Creator<MediaInfoJson>() {
        @Override
        public MediaInfoJson createFromParcel(Parcel source) {
            return new MediaInfoJson(source);
        }

        @Override
        public MediaInfoJson[] newArray(int size) {
            return new MediaInfoJson[size];
        }
    };
}
