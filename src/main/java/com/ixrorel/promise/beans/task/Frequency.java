/*
 * Holds a default value and a maximum from the JSON keys "default" and "max", and parcels both as
 * ints in that order. The field cannot be named default because that word is a Java keyword, so
 * the SerializedName annotation maps the JSON key to defaultValue.
 */
package com.ixrorel.promise.beans.task;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * 任务的频率
 */
public class Frequency implements Parcelable {
    /**
     * 默认值
     */
    @SerializedName("default")
    public int defaultValue;

    @SerializedName("max")
    public int max;

    public Frequency() {

    }

    public int getMax() {
        return max;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public int getDefaultValue() {
        return defaultValue;
    }

    public void setMax(int max) {
        this.max = max;
    }

    public void setDefaultValue(int defaultValue) {
        this.defaultValue = defaultValue;
    }

    public static final Creator<Frequency> CREATOR = new Creator<Frequency>() {
        @Override
        public Frequency createFromParcel(Parcel in) {
            return new Frequency(in);
        }

        @Override
        public Frequency[] newArray(int size) {
            return new Frequency[size];
        }
    };


    /**
     * Writes defaultValue before max. The Parcel constructor reads in the same order, so swapping
     * either side would swap the two values.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(defaultValue);
        parcel.writeInt(max);
    }

    public Frequency(Parcel parcel) {
        defaultValue = parcel.readInt();
        max = parcel.readInt();
    }
}
