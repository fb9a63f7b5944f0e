/*
 * Pairs a cover object with a scheme string for an ad entry. Gson fills both from JSON, and the
 * bean is parcelled as the cover followed by the scheme.
 */
package com.ixrorel.promise.beans.university;

import android.os.Parcel;
import android.os.Parcelable;

import com.ixrorel.promise.library.bean.CoverBean;

import com.google.gson.annotations.SerializedName;

public class UniversityAdBean implements Parcelable {

    @SerializedName("cover")
    public CoverBean cover;
    @SerializedName("scheme")
    public String scheme;

    public UniversityAdBean() {

    }

    /**
     * Reads in the same order that writeToParcel writes: first the cover, resolved with
     * CoverBean's class loader, then the scheme.
     */
    public UniversityAdBean(Parcel in) {
        cover = in.readParcelable(CoverBean.class.getClassLoader());
        scheme = in.readString();
    }

    public static final Creator<UniversityAdBean> CREATOR = new Creator<UniversityAdBean>() {
        @Override
        public UniversityAdBean createFromParcel(Parcel in) {
            return new UniversityAdBean(in);
        }

        @Override
        public UniversityAdBean[] newArray(int size) {
            return new UniversityAdBean[size];
        }
    };

    public String getScheme() {
        return scheme;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        // writeParcelable records the concrete class ahead of the data, so a null cover is written
        // as a null marker and read back as null.
        dest.writeParcelable(cover, flags);
        dest.writeString(scheme);
    }

    public CoverBean getCover() {
        return cover;
    }

    public void setScheme(String scheme) {
        this.scheme = scheme;
    }

    public void setCover(CoverBean cover) {
        this.cover = cover;
    }

}
