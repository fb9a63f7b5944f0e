/*
 * A task tag with a name, an image string and a selected flag. Gson reads it from JSON, and
 * Android components pass it to each other as a Parcelable. Two tags are equal when their names
 * match, and the Parcel layout stores img before name.
 */
package com.ixrorel.promise.beans.task;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Nullable;

import com.google.gson.annotations.SerializedName;

/**
 * Only a Parcel constructor is declared, so Java supplies no no-argument constructor for this
 * class.
 */
public class TaskTagBean implements Parcelable {
    @SerializedName("name")
    public String name;
    @SerializedName("img")
    public String img;
    public boolean selected;

    /**
     * Reads img before name, the reverse of the field declarations but matching writeToParcel.
     * Changing the order on one side only would swap the two strings.
     */
    public TaskTagBean(Parcel parcel) {
        img = parcel.readString();
        name = parcel.readString();
        selected = parcel.readByte() != 0;
    }

    @Override
    public boolean equals(@Nullable Object obj) {
        if (this == obj) {
            return true;
        }
        // A null argument fails the instanceof check, so equals(null) returns false.
        if (!(obj instanceof TaskTagBean)) {
            return false;
        }
        // Only name decides equality. Tags named "a" with different img or selected values are
        // equal.
        return this.name.equals(((TaskTagBean) obj).name);
    }

    @Override
    public int hashCode() {
        // Matches equals by hashing the name alone. A null name hashes to 0.
        return name != null ? name.hashCode() : 0;
    }

    public static final Creator<TaskTagBean> CREATOR = new Creator<TaskTagBean>() {
        @Override
        public TaskTagBean createFromParcel(Parcel parcel) {
            return new TaskTagBean(parcel);
        }

        @Override
        public TaskTagBean[] newArray(int i) {
            return new TaskTagBean[i];
        }
    };

    public String getName() {
        return name;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes img, then name, then the flag as 1 or 0. This is the sequence the Parcel constructor
     * reads back.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(img);
        parcel.writeString(name);
        parcel.writeByte((byte) (selected ? 1 : 0));
    }
}
