/*
 * Extends TaskBean with one IntegralDetailBean read from the JSON key "childIntegralData".
 * Parcelling writes the parent's fields first and appends this object after them.
 */
package com.ixrorel.promise.beans.task;

import android.os.Parcel;
import android.os.Parcelable;

import com.ixrorel.promise.library.bean.IntegralDetailBean;

import com.google.gson.annotations.SerializedName;

public class ReviewResultBean extends TaskBean {

    @SerializedName("childIntegralData")
    public IntegralDetailBean childIntegralData;

    public ReviewResultBean() {

    }

    public IntegralDetailBean getChildIntegralData() {
        return childIntegralData;
    }

    public void setChildIntegralData(IntegralDetailBean childIntegralData) {
        this.childIntegralData = childIntegralData;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Builds instances through this class's Parcel constructor, so unparcelling yields a
     * ReviewResultBean that carries the extra field.
     */
    public static final Parcelable.Creator<ReviewResultBean> CREATOR = new Parcelable.Creator<ReviewResultBean>() {
        @Override
        public ReviewResultBean createFromParcel(Parcel in) {
            return new ReviewResultBean(in);
        }

        @Override
        public ReviewResultBean[] newArray(int size) {
            return new ReviewResultBean[size];
        }
    };


    @Override
    public void writeToParcel(android.os.Parcel parcel, int i) {
        super.writeToParcel(parcel, i);
        parcel.writeParcelable(childIntegralData, i);
    }

    /**
     * The parent constructor must consume its own fields first, because they come before
     * childIntegralData in the parcel; reading this field earlier would misalign every read.
     */
    public ReviewResultBean(android.os.Parcel parcel) {
        super(parcel);
        childIntegralData = parcel.readParcelable(IntegralDetailBean.class.getClassLoader());
    }
}
