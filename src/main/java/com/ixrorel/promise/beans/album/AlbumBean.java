/*
 * Groups the moments of one album entry under a single dateTime value. It moves them through an
 * Android Parcel as a long followed by a typed list of MomentBean.
 */
package com.ixrorel.promise.beans.album;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

import com.google.gson.annotations.SerializedName;

public class AlbumBean implements Parcelable {
    @SerializedName("dateTime")
    public long dateTime;
    @SerializedName("data")
    public List<MomentBean> data;

    public AlbumBean() {

    }

    public AlbumBean(Parcel in) {
        dateTime = in.readLong();
        // createTypedArrayList pairs with writeTypedList, and each element is rebuilt with
        // MomentBean.CREATOR. A list written as null comes back as null rather than as an empty
        // list.
        data = in.createTypedArrayList(MomentBean.CREATOR);
    }

    public static final Creator<AlbumBean> CREATOR = new Creator<AlbumBean>() {
        @Override
        public AlbumBean createFromParcel(Parcel in) {
            return new AlbumBean(in);
        }

        @Override
        public AlbumBean[] newArray(int size) {
            return new AlbumBean[size];
        }
    };

    public List<MomentBean> getData() {
        return data;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        dest.writeLong(dateTime);
        dest.writeTypedList(data);
    }

    public long getDateTime() {
        return dateTime;
    }

    public void setData(List<MomentBean> data) {
        this.data = data;
    }

    public void setDateTime(long dateTime) {
        this.dateTime = dateTime;
    }

}
