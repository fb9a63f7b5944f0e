/*
 * Extends AuthorBean with a nested author-info object. That object is appended after the parent's
 * parcel data, so both layers travel together.
 */
package com.ixrorel.promise.beans.university;

import android.os.Parcel;

import com.ixrorel.promise.beans.AuthorBean;

import com.google.gson.annotations.SerializedName;

public class UniversityAuthorBean extends AuthorBean {

    @SerializedName("authorInfo")
    public UniversityAuthorInfoBean authorInfo;

    public UniversityAuthorBean() {

    }

    public UniversityAuthorBean(Parcel in) {
        // The parent's fields must be read first, matching the super.writeToParcel call in
        // writeToParcel; swapping the order would misread every value that follows.
        super(in);
        authorInfo = in.readParcelable(UniversityAuthorInfoBean.class.getClassLoader());
    }

    /**
     * A Parcel looks up CREATOR on the class it wrote, so this one makes unparcelling return a
     * UniversityAuthorBean with authorInfo filled.
     */
    public static final Creator<UniversityAuthorBean> CREATOR = new Creator<UniversityAuthorBean>() {
        @Override
        public UniversityAuthorBean createFromParcel(Parcel in) {
            return new UniversityAuthorBean(in);
        }

        @Override
        public UniversityAuthorBean[] newArray(int size) {
            return new UniversityAuthorBean[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeParcelable(authorInfo, flags);
    }

    public UniversityAuthorInfoBean getAuthorInfo() {
        return authorInfo;
    }

    public void setAuthorInfo(UniversityAuthorInfoBean authorInfo) {
        this.authorInfo = authorInfo;
    }
}
