/*
 * Groups a list of child details from "list" with an int count from "count". The two are carried
 * through Parcels with the list first.
 */
package com.ixrorel.promise.beans.hobby;

import android.os.Parcel;
import android.os.Parcelable;

import com.ixrorel.promise.library.bean.ChildDetailBean;

import java.util.List;

import com.google.gson.annotations.SerializedName;

public class HobbyCreatorDayWrapperBean implements Parcelable {

    /**
     * Set by Gson from JSON or by setCount. Nothing here ties it to the size of list, so the two
     * may differ.
     */
    @SerializedName("count")
    public int count;
    @SerializedName("list")
    public List<ChildDetailBean> list;

    public HobbyCreatorDayWrapperBean() {

    }

    /**
     * The list comes first, then the count, which is the reverse of the field order, because
     * writeToParcel writes them that way. A null list is read back as null.
     */
    public HobbyCreatorDayWrapperBean(Parcel in) {
        list = in.createTypedArrayList(ChildDetailBean.CREATOR);
        count = in.readInt();
    }

    public static final Creator<HobbyCreatorDayWrapperBean> CREATOR = new Creator<HobbyCreatorDayWrapperBean>() {
        @Override
        public HobbyCreatorDayWrapperBean createFromParcel(Parcel in) {
            return new HobbyCreatorDayWrapperBean(in);
        }

        @Override
        public HobbyCreatorDayWrapperBean[] newArray(int size) {
            return new HobbyCreatorDayWrapperBean[size];
        }
    };

    public int getCount() {
        return count;
    }

    public List<ChildDetailBean> getList() {
        return list;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setList(List<ChildDetailBean> list) {
        this.list = list;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // Both values are written as given; count is not recomputed from list.
        parcel.writeTypedList(list);
        parcel.writeInt(count);
    }
}
