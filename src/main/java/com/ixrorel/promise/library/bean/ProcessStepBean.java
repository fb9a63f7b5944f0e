/*
 * Holds a step number and the time it was signed, read from JSON by Gson and passed between
 * Android components as a Parcelable. writeToParcel and the Parcel constructor must keep the same
 * order: the long signTime, then the int step.
 */
package com.ixrorel.promise.library.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class ProcessStepBean implements Parcelable {
    @SerializedName("signTime")
    public long signTime;
    @SerializedName("step")
    public int step;

    public ProcessStepBean() {
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.signTime);
        dest.writeInt(this.step);
    }

    /**
     * signTime is read with readLong before step is read with readInt. Because the two widths
     * differ, swapping the order would misread both values.
     */
    public ProcessStepBean(Parcel in) {
        this.signTime = in.readLong();
        this.step = in.readInt();
    }

    public long getSignTime() {
        return signTime;
    }

    public static final Creator<ProcessStepBean> CREATOR = new Creator<ProcessStepBean>() {
        @Override
        public ProcessStepBean createFromParcel(Parcel source) {
            return new ProcessStepBean(source);
        }

        @Override
        public ProcessStepBean[] newArray(int size) {
            return new ProcessStepBean[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    public int getStep() {
        return step;
    }

    public void setSignTime(long signTime) {
        this.signTime = signTime;
    }

    public void setStep(int step) {
        this.step = step;
    }
}
