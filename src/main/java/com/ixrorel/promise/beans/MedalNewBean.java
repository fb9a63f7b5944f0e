/*
 * Groups medals under a numeric groupId: a list of MedalBeans plus one separate MedalBean in
 * pendantResponse, filled by Gson from the keys "groupId", "list" and "pendantResponse".
 * Parcelling writes groupId, then the list, then the single medal, and the Parcel constructor
 * reads them back in that order. Nested values go through MedalBean's writeToParcel and CREATOR.
 */
package com.ixrorel.promise.beans;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

import com.google.gson.annotations.SerializedName;

public class MedalNewBean implements Parcelable {
    public static final Parcelable.Creator<MedalNewBean> CREATOR = new Parcelable.Creator<MedalNewBean>() {
        @Override
        public MedalNewBean createFromParcel(Parcel source) {
            return new MedalNewBean(source);
        }

        @Override
        public MedalNewBean[] newArray(int size) {
            return new MedalNewBean[size];
        }
    };
    @SerializedName("groupId")
    public long groupId;
    @SerializedName("list")
    public List<MedalBean> medalList;
    @SerializedName("pendantResponse")
    public MedalBean pendantResponse;

    /**
     * The only constructor takes a Parcel. Each nested MedalBean is rebuilt together with its own
     * child medals, and a null list or a null pendantResponse comes back as null.
     */
    public MedalNewBean(Parcel in) {
        this.groupId = in.readLong();
        this.medalList = in.createTypedArrayList(MedalBean.CREATOR);
        this.pendantResponse = in.readParcelable(MedalBean.class.getClassLoader());
    }

    public void setGroupId(long groupId) {
        this.groupId = groupId;
    }

    public void setMedalList(List<MedalBean> medalList) {
        this.medalList = medalList;
    }


    public void setPendantResponse(MedalBean pendantResponse) {
        this.pendantResponse = pendantResponse;
    }

    public long getGroupId() {
        return groupId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.groupId);
        dest.writeTypedList(this.medalList);
        dest.writeParcelable(this.pendantResponse, flags);
    }

    public List<MedalBean> getMedalList() {
        return medalList;
    }

    public MedalBean getPendantResponse() {
        return pendantResponse;
    }
}
