/*
 * Holds a child's id, name, avatar, birthday, sex and border cover, filled by Gson from the
 * serialized names and passed between components as a Parcelable. writeToParcel and the Parcel
 * constructor must keep the same field order, because ChildDetailBean writes its own fields after
 * calling super and reads them after super(in). Equality and hashing use only childId.
 */
package com.ixrorel.promise.library.bean;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Nullable;

import com.google.gson.annotations.SerializedName;

/**
 * 孩子信息Bean
 */

public class ChildBean implements Parcelable {

    @SerializedName("childId")
    public String childId;

    @SerializedName("name")
    public String name;

    @SerializedName("avatars")
    public CoverBean avatars;

    @SerializedName("birthday")
    public long birthday;

    @SerializedName("sex")
    public int sex;

    @SerializedName("borderCovers")
    public CoverOriginalBean borderCovers;
    public ChildBean(){

    }

    public void setBirthday(long birthday) {
        this.birthday = birthday;
    }

    public void setBorderCovers(CoverOriginalBean borderCovers) {
        this.borderCovers = borderCovers;
    }

    public void setChildId(String childId) {
        this.childId = childId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public ChildBean(Parcel in) {
        childId = in.readString();
        name = in.readString();
        // Nested covers are rebuilt through their own CREATOR using the class loader; a null
        // written by writeParcelable reads back as null.
        avatars = in.readParcelable(CoverBean.class.getClassLoader());
        birthday = in.readLong();
        sex = in.readInt();
        borderCovers = in.readParcelable(CoverOriginalBean.class.getClassLoader());
    }

    public static final Creator<ChildBean> CREATOR = new Creator<ChildBean>() {
        @Override
        public ChildBean createFromParcel(Parcel in) {
            return new ChildBean(in);
        }

        @Override
        public ChildBean[] newArray(int size) {
            return new ChildBean[size];
        }
    };

    public CoverBean getAvatars() {
        return avatars;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Two beans are equal when they share a non-null childId; other fields are ignored, so a bean
     * fetched again with changed details still matches. The result is false whenever this bean's
     * childId is null.
     */
    @Override
    public boolean equals(@Nullable Object obj) {
        if (childId == null)
            return false;
        if (this == obj)
            return true;
        if (!(obj instanceof ChildBean))
            return false;
        return childId.equals(((ChildBean) obj).childId);
    }

    @Override
    public int hashCode() {
        // Returns 0 for a null childId, which keeps hashCode consistent with equals, since equals
        // compares only childId.
        return childId == null ? 0 : childId.hashCode();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order must match the Parcel constructor: childId, name, avatars, birthday, sex,
        // borderCovers.
        dest.writeString(childId);
        dest.writeString(name);
        dest.writeParcelable(avatars, flags);
        dest.writeLong(birthday);
        dest.writeInt(sex);
        dest.writeParcelable(borderCovers, flags);
    }

    public long getBirthday() {
        return birthday;
    }

    public CoverOriginalBean getBorderCovers() {
        return borderCovers;
    }

    public String getChildId() {
        return childId;
    }

    public String getName() {
        return name;
    }

    public int getSex() {
        return sex;
    }

    public void setAvatars(CoverBean avatars) {
        this.avatars = avatars;
    }

}
