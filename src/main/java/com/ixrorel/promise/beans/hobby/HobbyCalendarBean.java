/*
 * Pairs a long time with an int count and carries both through Parcels, time first.
 */
package com.ixrorel.promise.beans.hobby;

import android.os.Parcel;
import android.os.Parcelable;

public class HobbyCalendarBean implements Parcelable {

    public long time;
    public int count;

    public HobbyCalendarBean() {

    }

    /**
     * Reads in write order: the 8-byte time, then the count. Swapping the two reads would misread
     * both values.
     */
    public HobbyCalendarBean(Parcel in) {
        time = in.readLong();
        count = in.readInt();
    }

    public static final Creator<HobbyCalendarBean> CREATOR = new Creator<HobbyCalendarBean>() {
        @Override
        public HobbyCalendarBean createFromParcel(Parcel in) {
            return new HobbyCalendarBean(in);
        }

        @Override
        public HobbyCalendarBean[] newArray(int size) {
            return new HobbyCalendarBean[size];
        }
    };

    public long getTime() {
        return time;
    }

    public int getCount() {
        return count;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public void setCount(int count) {
        this.count = count;
    }
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // Must stay in the order the constructor reads.
        parcel.writeLong(time);
        parcel.writeInt(count);
    }
}
