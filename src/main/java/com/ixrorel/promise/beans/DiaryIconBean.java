/*
 * Pairs an int type with a single CoverBean, parsed from the JSON keys type and covers, and passed
 * as a Parcelable that writes the type and then the nested cover.
 */
package com.ixrorel.promise.beans;

import android.os.Parcel;
import android.os.Parcelable;

import com.ixrorel.promise.library.bean.CoverBean;

import com.google.gson.annotations.SerializedName;

public class DiaryIconBean implements Parcelable {

    // 类型
    @SerializedName("type")
    public int type;
    // 封面
    @SerializedName("covers")
    public CoverBean covers;

    /**
     * covers stays null until it is set, and a null cover survives parceling.
     */
    public DiaryIconBean() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(this.type);
        // writeParcelable stores the CoverBean class name before its data, so a null cover
        // round-trips as null.
        parcel.writeParcelable(this.covers, i);
    }

    public DiaryIconBean(Parcel in) {
        this.type = in.readInt();
        // The CoverBean class loader resolves that stored class name when the parcel is read.
        this.covers = in.readParcelable(CoverBean.class.getClassLoader());
    }

    public static final Creator<DiaryIconBean> CREATOR = new Creator<DiaryIconBean>() {
        @Override
        public DiaryIconBean createFromParcel(Parcel source) {
            return new DiaryIconBean(source);
        }

        @Override
        public DiaryIconBean[] newArray(int size) {
            return new DiaryIconBean[size];
        }
    };

    public CoverBean getCovers() {
        return this.covers;
    }

    public int getType() {
        return this.type;
    }

    public void setCovers(CoverBean covers) {
        this.covers = covers;
    }

    public void setType(int type) {
        this.type = type;
    }
}
