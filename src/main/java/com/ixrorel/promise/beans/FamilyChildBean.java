/*
 * Extends ChildDetailBean with two ints, isNewApply and familyCount, read from JSON and appended
 * after the parent's data when parceled.
 */
package com.ixrorel.promise.beans;

import android.os.Parcel;
import android.os.Parcelable;

import com.ixrorel.promise.library.bean.ChildDetailBean;

import com.google.gson.annotations.SerializedName;

/**
 * 儿童信息
 */
public class FamilyChildBean extends ChildDetailBean {
    @SerializedName("isNewApply")
    public int isNewApply;
    @SerializedName("familyCount")
    public int familyCount;

    public FamilyChildBean() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // The parent's data must be written first, because the Parcel constructor calls super(in)
        // before reading the two ints. Writing the ints first would shift every value the parent
        // reads.
        super.writeToParcel(parcel, i);
        parcel.writeInt(this.isNewApply);
        parcel.writeInt(this.familyCount);
    }

    public FamilyChildBean(Parcel in) {
        super(in);
        this.isNewApply = in.readInt();
        this.familyCount = in.readInt();
    }

    /**
     * Unparceling looks up CREATOR on the class whose name was stored, so this field makes a
     * parcel of this type come back as a FamilyChildBean, including the two extra ints.
     */
    public static final Parcelable.Creator<FamilyChildBean> CREATOR = new Parcelable.Creator<FamilyChildBean>() {
        @Override
        public FamilyChildBean createFromParcel(Parcel source) {
            return new FamilyChildBean(source);
        }

        @Override
        public FamilyChildBean[] newArray(int size) {
            return new FamilyChildBean[size];
        }
    };

    public int getFamilyCount() {
        return this.familyCount;
    }

    public int getIsNewApply() {
        return this.isNewApply;
    }

    public void setFamilyCount(int familyCount) {
        this.familyCount = familyCount;
    }

    public void setIsNewApply(int isNewApply) {
        this.isNewApply = isNewApply;
    }
}
