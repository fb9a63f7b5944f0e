package com.ixrorel.promise.beans.university;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The authorInfo object of a university author; nothing reads its fields.
 */
public class UniversityAuthorInfoBean implements Parcelable {

    public UniversityAuthorInfoBean() {
    }

    protected UniversityAuthorInfoBean(Parcel in) {
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<UniversityAuthorInfoBean> CREATOR = new Creator<UniversityAuthorInfoBean>() {
        @Override
        public UniversityAuthorInfoBean createFromParcel(Parcel in) {
            return new UniversityAuthorInfoBean(in);
        }

        @Override
        public UniversityAuthorInfoBean[] newArray(int size) {
            return new UniversityAuthorInfoBean[size];
        }
    };
}
