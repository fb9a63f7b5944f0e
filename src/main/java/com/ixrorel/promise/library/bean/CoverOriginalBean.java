/*
 * Adds the original-size picture address (JSON key o) to the three sizes of the base cover. It
 * parcels the three base sizes first through super and the origin after them, reading back in the
 * same order. It has its own CREATOR so that unparceling yields this type.
 */
package com.ixrorel.promise.library.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class CoverOriginalBean  extends CoverBean{

    /**
     * o	原始图
     */

    @SerializedName("o")
    public String origin;

    public CoverOriginalBean(){

    }

    /**
     * The picture's address (getUrl); callers of pendant and medal covers read it under this name.
     */
    public String getImageUrl() {
        return getUrl();
    }

    public String getOriginUrl() {
        return origin;
    }

    public void setOrigin(String origin) {
        this.origin = origin;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // Written after the base sizes, so the Parcel constructor reads it only after super(in)
        // has consumed them.
        dest.writeString(origin);
    }

    public CoverOriginalBean(Parcel in) {
        super(in);
        origin = in.readString();
    }

    public static final Creator<CoverOriginalBean> CREATOR = new Creator<CoverOriginalBean>() {
        @Override
        public CoverOriginalBean createFromParcel(Parcel in) {
            return new CoverOriginalBean(in);
        }

        @Override
        public CoverOriginalBean[] newArray(int size) {
            return new CoverOriginalBean[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    public String getOrigin() {
        return origin;
    }
}
