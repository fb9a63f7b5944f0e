/*
 * Holds an icon background colour string and a float opacity from JSON, and passes them through a
 * Parcel as a string followed by a float.
 */
package com.ixrorel.promise.beans;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class IconConfigBean implements Parcelable {
    @SerializedName("bgColor")
    public String bgColor;
    /**
     * opacity is stored as a float and written with writeFloat; its range is not checked here.
     */
    @SerializedName("opacity")
    public float opacity;

    /**
     * The only constructor reads from a Parcel. It reads bgColor as a string and then opacity as a
     * float, matching the order in writeToParcel.
     */
    public IconConfigBean(Parcel in) {
        this.bgColor = in.readString();
        this.opacity = in.readFloat();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(this.bgColor);
        parcel.writeFloat(this.opacity);
    }

    /**
     * DailyTaskBean's Parcel constructor reaches this CREATOR through readParcelable to rebuild
     * its nested icon config.
     */
    public static final Creator<IconConfigBean> CREATOR = new Creator<IconConfigBean>() {
        @Override
        public IconConfigBean createFromParcel(Parcel source) {
            return new IconConfigBean(source);
        }

        @Override
        public IconConfigBean[] newArray(int size) {
            return new IconConfigBean[size];
        }
    };

    public String getBgColor() {
        return this.bgColor;
    }

    public float getOpacity() {
        return this.opacity;
    }

    public void setBgColor(String bgColor) {
        this.bgColor = bgColor;
    }

    public void setOpacity(float opacity) {
        this.opacity = opacity;
    }
}
