/*
 * Holds one child's ranking entry for a task. It pairs score, attended days and attendance count
 * with a rank for each, and adds the child's details and a selected flag. Gson fills it from JSON,
 * where three fields also accept a shorter alternate key. The Parcel constructor and writeToParcel
 * share one fixed field order.
 */
package com.ixrorel.promise.beans.task;

import android.os.Parcel;
import android.os.Parcelable;

import com.ixrorel.promise.library.bean.ChildDetailBean;
import com.google.gson.annotations.SerializedName;

/**
 * The alternate names let Gson accept either key when reading. For example, both "taskScore" and
 * "score" fill taskScore, and output always uses the primary name. selected has no annotation, so
 * Gson maps it by its field name.
 */
public class TaskRankingChildBean implements Parcelable {
    /**
     * 任务分数
     */
    @SerializedName(value = "taskScore", alternate = "score")
    public long taskScore;
    /**
     * 积分排名
     */
    @SerializedName(value = "scoreRank", alternate = "rank")
    public int scoreRank;
    /**
     * 参与天数
     */
    @SerializedName("attendDay")
    public int attendDay;
    /**
     * 天数排名
     */
    @SerializedName("attendDayRank")
    public int attendDayRank;
    /**
     * 参与次数
     */
    @SerializedName("attendance")
    public int attendance;
    /**
     * 参与次数排名
     */
    @SerializedName("attendanceRank")
    public int attendanceRank;
    /**
     * 儿童信息
     */
    @SerializedName(value = "childResponse", alternate = "child")
    public ChildDetailBean childResponse;
    /**
     * 是否选中
     */
    public boolean selected;

    /**
     * All counts and ranks start at 0, childResponse starts null and selected starts false.
     */
    public TaskRankingChildBean() {

    }

    /**
     * createFromParcel hands off to the Parcel constructor. newArray only allocates an array of
     * the requested length and leaves its slots null.
     */
    public static final Creator<TaskRankingChildBean> CREATOR = new Creator<TaskRankingChildBean>() {
        @Override
        public TaskRankingChildBean createFromParcel(Parcel parcel) {
            return new TaskRankingChildBean(parcel);
        }

        @Override
        public TaskRankingChildBean[] newArray(int i) {
            return new TaskRankingChildBean[i];
        }
    };

    /**
     * taskScore is a long and is read with readLong to match writeLong. The five ints that follow
     * must keep the same order as in writeToParcel, or scores and ranks would swap fields.
     */
    public TaskRankingChildBean(Parcel parcel) {
        taskScore = parcel.readLong();
        scoreRank = parcel.readInt();
        attendDay = parcel.readInt();
        attendDayRank = parcel.readInt();
        attendance = parcel.readInt();
        attendanceRank = parcel.readInt();
        // The child details are rebuilt through ChildDetailBean's Creator, found with its class
        // loader. If none was written, the result is null.
        childResponse = parcel.readParcelable(ChildDetailBean.class.getClassLoader());
        // Any nonzero byte means selected. The writer emits only 1 or 0.
        selected = parcel.readByte() != 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order here defines the Parcel layout that the constructor reads back: long, five
     * ints, nested child, flag byte. Change both places together.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeLong(taskScore);
        parcel.writeInt(scoreRank);
        parcel.writeInt(attendDay);
        parcel.writeInt(attendDayRank);
        parcel.writeInt(attendance);
        parcel.writeInt(attendanceRank);
        // The flags argument is forwarded so the nested child receives the same write flags as
        // this object.
        parcel.writeParcelable(childResponse, i);
        parcel.writeByte((byte) (selected ? 1 : 0));
    }

    public long getTaskScore() {
        return taskScore;
    }

    public int getAttendDay() {
        return attendDay;
    }

    public int getAttendDayRank() {
        return attendDayRank;
    }

    public int getAttendance() {
        return attendance;
    }

    public int getAttendanceRank() {
        return attendanceRank;
    }

    public int getScoreRank() {
        return scoreRank;
    }

    public ChildDetailBean getChildResponse() {
        return childResponse;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setTaskScore(long taskScore) {
        this.taskScore = taskScore;
    }

    public void setAttendance(int attendance) {
        this.attendance = attendance;
    }

    public void setAttendanceRank(int attendanceRank) {
        this.attendanceRank = attendanceRank;
    }

    public void setChildResponse(ChildDetailBean childResponse) {
        this.childResponse = childResponse;
    }

    public void setAttendDay(int attendDay) {
        this.attendDay = attendDay;
    }

    public void setAttendDayRank(int attendDayRank) {
        this.attendDayRank = attendDayRank;
    }

    public void setScoreRank(int scoreRank) {
        this.scoreRank = scoreRank;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
