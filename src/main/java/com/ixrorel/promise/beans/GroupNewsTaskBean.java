/*
 * Holds the task details of a group feed entry. Gson reads it from that entry's ext object, and
 * GroupNewsBean nests it in its Parcel. Four fields go through the Parcel in the order taskId,
 * taskName, icon, score, and the Parcel constructor reads them back in that order.
 */
package com.ixrorel.promise.beans;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class GroupNewsTaskBean implements Parcelable {


    @SerializedName("taskId")
    public String taskId;
    @SerializedName("taskName")
    public String taskName;
    @SerializedName("icon")
    public String icon;
    /**
     * When the JSON has no score key, this stays 0 from the no-arg constructor.
     */
    @SerializedName("score")
    public int score;

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    public void setTaskName(String taskName) {
        this.taskName = taskName;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public String getIcon() {
        return icon;
    }

    public String getTaskId() {
        return taskId;
    }

    public String getTaskName() {
        return taskName;
    }

    public int getScore() {
        return score;
    }

    public GroupNewsTaskBean() {
    }

    /**
     * Must read in the same order writeToParcel writes: three strings, then the int score.
     */
    public GroupNewsTaskBean(Parcel in) {
        taskId = in.readString();
        taskName = in.readString();
        icon = in.readString();
        score = in.readInt();
    }

    /**
     * Android rebuilds this nested bean through this CREATOR when GroupNewsBean calls
     * readParcelable.
     */
    public static final Creator<GroupNewsTaskBean> CREATOR = new Creator<GroupNewsTaskBean>() {
        @Override
        public GroupNewsTaskBean createFromParcel(Parcel in) {
            return new GroupNewsTaskBean(in);
        }

        @Override
        public GroupNewsTaskBean[] newArray(int size) {
            return new GroupNewsTaskBean[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(taskId);
        dest.writeString(taskName);
        dest.writeString(icon);
        dest.writeInt(score);
    }
}
