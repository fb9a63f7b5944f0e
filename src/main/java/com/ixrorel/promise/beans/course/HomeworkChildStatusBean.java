/*
 * Per-child homework status pairing a record id with a record time, an essence int and the child's
 * details. Gson fills it from JSON, and it is parceled as a string, a long, an int and a nested
 * ChildBean, in that order.
 */
package com.ixrorel.promise.beans.course;

import android.os.Parcel;
import android.os.Parcelable;

import com.ixrorel.promise.library.bean.ChildBean;

import com.google.gson.annotations.SerializedName;

public class HomeworkChildStatusBean implements Parcelable {

    @SerializedName("homeworkRecordId")
    public String homeworkRecordId;
    @SerializedName("recordTime")
    public long recordTime;
    @SerializedName("essence")
    public int essence;
    @SerializedName("childResponse")
    public ChildBean childResponse;

    public HomeworkChildStatusBean() {
    }

    /**
     * Reads in writeToParcel's order. childResponse goes through readParcelable with ChildBean's
     * class loader so the stored class name can be resolved, and it comes back null if it was
     * written as null.
     */
    public HomeworkChildStatusBean(Parcel in) {
        homeworkRecordId = in.readString();
        recordTime = in.readLong();
        essence = in.readInt();
        childResponse = in.readParcelable(ChildBean.class.getClassLoader());
    }

    public static final Creator<HomeworkChildStatusBean> CREATOR = new Creator<HomeworkChildStatusBean>() {
        @Override
        public HomeworkChildStatusBean createFromParcel(Parcel in) {
            return new HomeworkChildStatusBean(in);
        }

        @Override
        public HomeworkChildStatusBean[] newArray(int size) {
            return new HomeworkChildStatusBean[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the nested child last with writeParcelable, which records its class name ahead of its
     * data. The constructor relies on this exact order.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(homeworkRecordId);
        dest.writeLong(recordTime);
        dest.writeInt(essence);
        dest.writeParcelable(childResponse, flags);
    }

    public void setHomeworkRecordId(String homeworkRecordId) {
        this.homeworkRecordId = homeworkRecordId;
    }

    public ChildBean getChildResponse() {
        return childResponse;
    }

    public int getEssence() {
        return essence;
    }

    public long getRecordTime() {
        return recordTime;
    }

    public String getHomeworkRecordId() {
        return homeworkRecordId;
    }

    public void setChildResponse(ChildBean childResponse) {
        this.childResponse = childResponse;
    }

    public void setEssence(int essence) {
        this.essence = essence;
    }

    public void setRecordTime(long recordTime) {
        this.recordTime = recordTime;
    }
}
