/*
 * Course category entry with an id, a display name and a selected flag. Gson fills it from JSON,
 * and it is parceled as two strings followed by one byte.
 */
package com.ixrorel.promise.beans.course;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * 课程
 */
public class CourseSortBean implements Parcelable {
    @SerializedName("categoryId")
    public String categoryId;
    @SerializedName("name")
    public String name;
    @SerializedName("selected")
    public boolean selected;

    public CourseSortBean() {
    }

    public CourseSortBean(Parcel in) {
        this.categoryId = in.readString();
        this.name = in.readString();
        // The flag travels as a byte. writeToParcel stores 1 for true and 0 for false, and any
        // nonzero byte reads back as true.
        this.selected = in.readByte() != 0;
    }

    public static final Creator<CourseSortBean> CREATOR = new Creator<CourseSortBean>() {
        @Override
        public CourseSortBean createFromParcel(Parcel source) {
            return new CourseSortBean(source);
        }

        @Override
        public CourseSortBean[] newArray(int size) {
            return new CourseSortBean[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.categoryId);
        dest.writeString(this.name);
        dest.writeByte(this.selected ? (byte) 1 : (byte) 0);
    }

    public String getCategoryId() {
        return categoryId;
    }

    public String getName() {
        return name;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * selected is plain mutable state. Nothing here clears the flag on other entries, so keeping a
     * single selection is left to the caller.
     */
    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
