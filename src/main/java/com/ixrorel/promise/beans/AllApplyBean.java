/*
 * Carries an unread count and an id, read from the JSON keys unReadNum and id, and parcelled as an
 * int followed by a string.
 */
package com.ixrorel.promise.beans;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class AllApplyBean implements Parcelable {


    @SerializedName("unReadNum")
    public int unReadNum;

    @SerializedName("id")
    public String id;

    /**
     * Reads the int and then the string, matching writeToParcel at the end of the class.
     * Reordering either side would decode the count's bytes as the id and break the parcel.
     */
    public AllApplyBean(Parcel in) {
        this.unReadNum = in.readInt();
        this.id = in.readString();
    }

    public static final Creator<AllApplyBean> CREATOR = new Creator<AllApplyBean>() {
        @Override
        public AllApplyBean createFromParcel(Parcel source) {
            return new AllApplyBean(source);
        }

        @Override
        public AllApplyBean[] newArray(int size) {
            return new AllApplyBean[size];
        }
    };

    public String getId() {
        return id;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public int getUnReadNum() {
        return unReadNum;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setUnReadNum(int unReadNum) {
        this.unReadNum = unReadNum;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.unReadNum);
        dest.writeString(this.id);
    }
}
