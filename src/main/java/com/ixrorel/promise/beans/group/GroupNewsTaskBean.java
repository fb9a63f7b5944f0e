/*
 * Holds a task id, name, icon, score and satisfied value from JSON, and parcels them as three
 * strings followed by two ints. writeToParcel and the Parcel constructor handle the fields in the
 * same order. CREATOR builds instances from a Parcel, for example when GroupNewsBean reads its ext
 * field through readParcelable.
 */
package com.ixrorel.promise.beans.group;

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

    @SerializedName("score")
    public int score;

    @SerializedName("satisfied")
    public int satisfied;


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The strings come before the ints on both sides. A new field must go in the same position
        // in the Parcel constructor, or score and satisfied would be read from the wrong bytes.
        dest.writeString(this.taskId);
        dest.writeString(this.taskName);
        dest.writeString(this.icon);
        dest.writeInt(this.score);
        dest.writeInt(this.satisfied);
    }

    /**
     * Gson builds instances through this constructor, so keys missing from the JSON leave their
     * fields null or 0.
     */
    public GroupNewsTaskBean() {
    }

    public GroupNewsTaskBean(Parcel in) {
        this.taskId = in.readString();
        this.taskName = in.readString();
        this.icon = in.readString();
        this.score = in.readInt();
        this.satisfied = in.readInt();
    }

    public static final Parcelable.Creator<GroupNewsTaskBean> CREATOR = new Parcelable.Creator<GroupNewsTaskBean>() {
        @Override
        public GroupNewsTaskBean createFromParcel(Parcel source) {
            return new GroupNewsTaskBean(source);
        }

        @Override
        public GroupNewsTaskBean[] newArray(int size) {
            return new GroupNewsTaskBean[size];
        }
    };


    public void setTaskName(String taskName) {
        this.taskName = taskName;
    }

    public void setSatisfied(int satisfied) {
        this.satisfied = satisfied;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public String getIcon() {
        return icon;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getTaskId() {
        return taskId;
    }

    public String getTaskName() {
        return taskName;
    }

    public int getSatisfied() {
        return satisfied;
    }

    public int getScore() {
        return score;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }
}
