/*
 * Extends the hobby group bean with a list of moments taken from the "momentList" JSON key. That
 * list is appended after the parent's data in each Parcel.
 */
package com.ixrorel.promise.beans.hobby;

import android.os.Parcel;

import com.ixrorel.promise.beans.group.GroupNewsBean;

import java.util.List;

import com.google.gson.annotations.SerializedName;

public class FeedRecommendHobbyBean extends HobbyBean {

    @SerializedName("momentList")
    public List<GroupNewsBean> moments;

    /**
     * The parent constructor must read all HobbyBean fields first, so the stream is positioned at
     * the moments list, mirroring writeToParcel below.
     */
    public FeedRecommendHobbyBean(Parcel in) {
        super(in);
        this.moments = in.createTypedArrayList(GroupNewsBean.CREATOR);
    }

    public static final Creator<FeedRecommendHobbyBean> CREATOR = new Creator<FeedRecommendHobbyBean>() {
        @Override
        public FeedRecommendHobbyBean createFromParcel(Parcel in) {
            return new FeedRecommendHobbyBean(in);
        }

        @Override
        public FeedRecommendHobbyBean[] newArray(int size) {
            return new FeedRecommendHobbyBean[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // Parent fields go out first, then moments. This is the position the constructor expects
        // the list in.
        super.writeToParcel(parcel, i);
        parcel.writeTypedList(moments);
    }

    public List<GroupNewsBean> getMoments() {
        return moments;
    }

    public void setMoments(List<GroupNewsBean> moments) {
        this.moments = moments;
    }
}
