/*
 * Holds one day's diary summary: a day timestamp, an in amount, an out amount, a list of
 * DiaryIconBean entries and a list of user-uploaded CoverBean entries. Gson fills it from JSON. As
 * a Parcelable it writes the three scalars first and then the two lists, and the Parcel
 * constructor reads them back in that order.
 */
package com.ixrorel.promise.beans;

import android.os.Parcel;
import android.os.Parcelable;

import com.ixrorel.promise.library.bean.CoverBean;

import java.util.List;

import com.google.gson.annotations.SerializedName;

public class DiaryDayBean implements Parcelable {

    @SerializedName("dayTime")
    public long dayTime;
    @SerializedName("inAmount")
    public int inAmount;
    @SerializedName("outAmount")
    public int outAmount;
    /**
     * The JSON key is icon, but it maps to a list field named icons.
     */
    @SerializedName("icon")
    public List<DiaryIconBean> icons;
    @SerializedName("userUploadCovers")
    public List<CoverBean> userUploadCovers;

    /**
     * Without the icon or userUploadCovers keys in the JSON, the lists stay null, so callers of
     * getIcons and getUserUploadCovers must handle null.
     */
    public DiaryDayBean() {
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeLong(this.dayTime);
        parcel.writeInt(this.inAmount);
        parcel.writeInt(this.outAmount);
        // writeTypedList writes -1 for a null list, or otherwise the count followed by each
        // element through that element's own writeToParcel.
        parcel.writeTypedList(this.icons);
        parcel.writeTypedList(this.userUploadCovers);
    }

    public DiaryDayBean(Parcel in) {
        this.dayTime = in.readLong();
        this.inAmount = in.readInt();
        this.outAmount = in.readInt();
        // createTypedArrayList returns null when a null list was written, and otherwise a new
        // ArrayList. Each list must be rebuilt with the CREATOR of its own element type and in the
        // same order as written, icons before covers.
        this.icons = in.createTypedArrayList(DiaryIconBean.CREATOR);
        this.userUploadCovers = in.createTypedArrayList(CoverBean.CREATOR);
    }

    public static final Creator<DiaryDayBean> CREATOR = new Creator<DiaryDayBean>() {
        @Override
        public DiaryDayBean createFromParcel(Parcel source) {
            return new DiaryDayBean(source);
        }

        @Override
        public DiaryDayBean[] newArray(int size) {
            return new DiaryDayBean[size];
        }
    };

    public void setOutAmount(int outAmount) {
        this.outAmount = outAmount;
    }

    public void setDayTime(long dayTime) {
        this.dayTime = dayTime;
    }

    public void setUserUploadCovers(List<CoverBean> userUploadCovers) {
        this.userUploadCovers = userUploadCovers;
    }

    public List<DiaryIconBean> getIcons() {
        return this.icons;
    }

    public int getInAmount() {
        return this.inAmount;
    }

    public int getOutAmount() {
        return this.outAmount;
    }

    public long getDayTime() {
        return this.dayTime;
    }

    public List<CoverBean> getUserUploadCovers() {
        return this.userUploadCovers;
    }

    public void setIcons(List<DiaryIconBean> icons) {
        this.icons = icons;
    }

    public void setInAmount(int inAmount) {
        this.inAmount = inAmount;
    }
}
