/*
 * Holds five on/off switches named award, moment, rank, taskCard and task, which Gson sets from
 * JSON booleans and which are parcelled as one byte each. writeToParcel writes the bytes in the
 * order rank, taskCard, moment, task, award rather than in declaration order, and the Parcel
 * constructor must read the same sequence.
 */
package com.ixrorel.promise.beans;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class ModuleConfigBean implements Parcelable {
    @SerializedName("awardSwitch")
    public boolean awardSwitch;
    @SerializedName("momentSwitch")
    public boolean momentSwitch;
    @SerializedName("rankSwitch")
    public boolean rankSwitch;
    @SerializedName("taskCardSwitch")
    public boolean taskCardSwitch;
    @SerializedName("taskSwitch")
    public boolean taskSwitch;

    public void setRankSwitch(boolean rankSwitch) {
        this.rankSwitch = rankSwitch;
    }

    public void setTaskCardSwitch(boolean taskCardSwitch) {
        this.taskCardSwitch = taskCardSwitch;
    }

    public void setTaskSwitch(boolean taskSwitch) {
        this.taskSwitch = taskSwitch;
    }

    public boolean isAwardSwitch() {
        return awardSwitch;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public boolean isMomentSwitch() {
        return momentSwitch;
    }

    public boolean isRankSwitch() {
        return rankSwitch;
    }

    public boolean isTaskCardSwitch() {
        return taskCardSwitch;
    }

    public boolean isTaskSwitch() {
        return taskSwitch;
    }

    public void setAwardSwitch(boolean awardSwitch) {
        this.awardSwitch = awardSwitch;
    }

    public void setMomentSwitch(boolean momentSwitch) {
        this.momentSwitch = momentSwitch;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Each flag becomes 1 or 0. All five are single bytes, so if the writer and reader
        // disagree on order, switches are swapped without any error.
        dest.writeByte(this.rankSwitch ? (byte) 1 : (byte) 0);
        dest.writeByte(this.taskCardSwitch ? (byte) 1 : (byte) 0);
        dest.writeByte(this.momentSwitch ? (byte) 1 : (byte) 0);
        dest.writeByte(this.taskSwitch ? (byte) 1 : (byte) 0);
        dest.writeByte(this.awardSwitch ? (byte) 1 : (byte) 0);
    }

    public ModuleConfigBean(Parcel in) {
        // Any nonzero byte counts as true. Example: the bytes 1, 0, 0, 1, 1 give rank on, taskCard
        // off, moment off, task on and award on.
        this.rankSwitch = in.readByte() != 0;
        this.taskCardSwitch = in.readByte() != 0;
        this.momentSwitch = in.readByte() != 0;
        this.taskSwitch = in.readByte() != 0;
        this.awardSwitch = in.readByte() != 0;
    }

    public static final Parcelable.Creator<ModuleConfigBean> CREATOR = new Parcelable.Creator<ModuleConfigBean>() {
        @Override
        public ModuleConfigBean createFromParcel(Parcel source) {
            return new ModuleConfigBean(source);
        }

        @Override
        public ModuleConfigBean[] newArray(int size) {
            return new ModuleConfigBean[size];
        }
    };
}
