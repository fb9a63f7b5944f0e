/*
 * Holds one picture at three sizes (big, middle, small) from the JSON keys b, m and s, and parcels
 * them in that order. getUrl hands out the middle size, and the one-argument constructor fills all
 * three sizes with one address. CoverOriginalBean appends an original-size address after these
 * three.
 */
package com.ixrorel.promise.library.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * 图片
 */

public class CoverBean implements Parcelable {

    /***
     * b	大图
     * m	中图
     * s	小图
     */

    @SerializedName("b")
    public String big;
    @SerializedName("m")
    public String middle;
    @SerializedName("s")
    public String small;

    public CoverBean() {
    }

    /**
     * With a single address, big, middle and small all hold the same string, so getUrl and every
     * size getter return it.
     */
    public CoverBean(String cover) {
        this.big = cover;
        this.middle = cover;
        this.small = cover;
    }

    public CoverBean(String big, String middle, String small) {
        this.big = big;
        this.middle = middle;
        this.small = small;
    }

    public CoverBean(Parcel in) {
        big = in.readString();
        middle = in.readString();
        small = in.readString();
    }

    public static final Creator<CoverBean> CREATOR = new Creator<CoverBean>() {
        @Override
        public CoverBean createFromParcel(Parcel in) {
            return new CoverBean(in);
        }

        @Override
        public CoverBean[] newArray(int size) {
            return new CoverBean[size];
        }
    };

    public String getBig() {
        return big;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order must match the Parcel constructor: big, middle, small.
        dest.writeString(big);
        dest.writeString(middle);
        dest.writeString(small);
    }

    /**
     * The address to show the picture from: the middle size.
     */
    public String getUrl() {
        return middle;
    }

    public String getMiddle() {
        return middle;
    }

    public String getSmall() {
        return small;
    }

    public void setBig(String big) {
        this.big = big;
    }

    public void setMiddle(String middle) {
        this.middle = middle;
    }

    public void setSmall(String small) {
        this.small = small;
    }
}
