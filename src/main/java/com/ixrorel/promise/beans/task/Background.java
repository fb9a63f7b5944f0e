/*
 * Holds an image reference and a colour value from the JSON keys "img" and "colorValue", and
 * parcels both as strings, img first. Either string may be null.
 */
package com.ixrorel.promise.beans.task;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class Background implements Parcelable {
    @SerializedName("img")
    public String img;
    @SerializedName("colorValue")
    public String colorValue;

    public Background() {
    }

    public String getColorValue() {
        return colorValue;
    }

    public String getImg() {
        return img;
    }

    public void setColorValue(String colorValue) {
        this.colorValue = colorValue;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public static final Creator<Background> CREATOR = new Creator<Background>() {
        @Override
        public Background createFromParcel(Parcel in) {
            return new Background(in);
        }

        @Override
        public Background[] newArray(int size) {
            return new Background[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(img);
        parcel.writeString(colorValue);
    }


    /**
     * Reads img before colorValue to mirror writeToParcel; swapping the order on one side would
     * swap the two values.
     */
    public Background(Parcel parcel) {
        img = parcel.readString();
        colorValue = parcel.readString();
    }
}
