/*
 * Adds, to TaskBean's fields, the list of children who have finished the task. Gson fills that
 * list from "finishChildren". In a Parcel the parent's fields come first and the list follows. The
 * constructor and writeToParcel keep that order, and CREATOR rebuilds the bean as a HobbyTaskBean.
 */
package com.ixrorel.promise.beans.hobby;

import android.os.Parcel;

import com.google.gson.annotations.SerializedName;
import com.ixrorel.promise.beans.task.TaskBean;
import com.ixrorel.promise.library.bean.ChildDetailBean;

import java.util.List;

/**
 * A group's task of the day: the task and the children who have done it today.
 */
public class HobbyTaskBean extends TaskBean {
    @SerializedName("finishChildren")
    public List<ChildDetailBean> finishChildren;

    public HobbyTaskBean() {
    }

    public HobbyTaskBean(Parcel in) {
        // The parent wrote its fields first, so they must be read first. Reading the list earlier
        // would misread the whole Parcel.
        super(in);
        // A null list written by writeTypedList reads back as null, not as an empty list.
        finishChildren = in.createTypedArrayList(ChildDetailBean.CREATOR);
    }

    public List<ChildDetailBean> getFinishChildren() {
        return finishChildren;
    }

    public void setFinishChildren(List<ChildDetailBean> finishChildren) {
        this.finishChildren = finishChildren;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        super.writeToParcel(parcel, i);
        parcel.writeTypedList(finishChildren);
    }

    public static final Creator<HobbyTaskBean> CREATOR = new Creator<HobbyTaskBean>() {
        @Override
        public HobbyTaskBean createFromParcel(Parcel in) {
            return new HobbyTaskBean(in);
        }

        @Override
        public HobbyTaskBean[] newArray(int size) {
            return new HobbyTaskBean[size];
        }
    };
}
