/*
 * Carries two int counts, taskCount and recordCount, read from JSON keys of the same names and
 * passed as a Parcelable that writes taskCount and then recordCount.
 */
package com.ixrorel.promise.beans;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class DateTaskBean implements Parcelable {
    @SerializedName("taskCount")
    public int taskCount;
    @SerializedName("recordCount")
    public int recordCount;

    /**
     * Both counts start at 0 until Gson or a setter assigns them.
     */
    public DateTaskBean() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(this.taskCount);
        parcel.writeInt(this.recordCount);
    }

    /**
     * Reads the two ints in the order they were written. Swapping these lines would silently
     * exchange the counts, because both values are ints and the parcel cannot tell them apart.
     */
    public DateTaskBean(Parcel in) {
        this.taskCount = in.readInt();
        this.recordCount = in.readInt();
    }

    /**
     * Unparceling finds this field by name and uses it to build instances through the Parcel
     * constructor.
     */
    public static final Creator<DateTaskBean> CREATOR = new Creator<DateTaskBean>() {
        @Override
        public DateTaskBean createFromParcel(Parcel source) {
            return new DateTaskBean(source);
        }

        @Override
        public DateTaskBean[] newArray(int size) {
            return new DateTaskBean[size];
        }
    };

    public int getRecordCount() {
        return this.recordCount;
    }

    public int getTaskCount() {
        return this.taskCount;
    }

    public void setRecordCount(int recordCount) {
        this.recordCount = recordCount;
    }

    public void setTaskCount(int taskCount) {
        this.taskCount = taskCount;
    }
}
