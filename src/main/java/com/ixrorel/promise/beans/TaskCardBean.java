/*
 * Carries a task card's total and finished task counts plus its list of daily tasks. Gson reads it
 * from JSON and it is passed as a Parcelable, with the two ints and then the typed list written
 * and read in the same order.
 */
package com.ixrorel.promise.beans;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

import com.google.gson.annotations.SerializedName;

/**
 * 任务卡数据结构
 */
public class TaskCardBean implements Parcelable {

    @SerializedName("total")
    public int total; // 任务总数
    @SerializedName("finishCount")
    public int finishCount; // 完成的任务数量
    /**
     * The JSON key differs from the field name. A null list round-trips through the Parcel as
     * null, and an empty list as empty.
     */
    @SerializedName("activityTaskListResponseList")
    public List<DailyTaskBean> dailyTasks;//每天的任务

    /**
     * This is the only constructor. It reads total, finishCount and then the list, mirroring
     * writeToParcel, so DailyTaskBean.CREATOR must read what DailyTaskBean writes.
     */
    public TaskCardBean(Parcel in) {
        total = in.readInt();
        finishCount = in.readInt();
        dailyTasks = in.createTypedArrayList(DailyTaskBean.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(total);
        dest.writeInt(finishCount);
        dest.writeTypedList(dailyTasks);
    }

    public List<DailyTaskBean> getDailyTasks() {
        return dailyTasks;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public int getFinishCount() {
        return finishCount;
    }

    public int getTotal() {
        return total;
    }

    public void setDailyTasks(List<DailyTaskBean> dailyTasks) {
        this.dailyTasks = dailyTasks;
    }

    public void setFinishCount(int finishCount) {
        this.finishCount = finishCount;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public static final Parcelable.Creator<TaskCardBean> CREATOR = new Parcelable.Creator<TaskCardBean>() {

        @Override
        public TaskCardBean createFromParcel(Parcel source) {
            return new TaskCardBean(source);
        }

        @Override
        public TaskCardBean[] newArray(int size) {
            return new TaskCardBean[size];
        }
    };

}
