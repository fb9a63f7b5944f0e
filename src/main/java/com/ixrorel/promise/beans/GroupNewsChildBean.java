/*
 * Holds the child details attached to a group feed entry, filled from JSON by Gson and nested in
 * GroupNewsBean's Parcel as its childResponse. The Parcel constructor and writeToParcel carry five
 * fields in the same order, with the avatars CoverBean nested as its own Parcelable.
 */
package com.ixrorel.promise.beans;

import android.os.Parcel;
import android.os.Parcelable;

import com.ixrorel.promise.library.bean.CoverBean;

import com.google.gson.annotations.SerializedName;

public class GroupNewsChildBean implements Parcelable {


    @SerializedName("childId")
    public String childId;
    @SerializedName("name")
    public String name;
    @SerializedName("avatars")
    public CoverBean avatars;
    @SerializedName("userName")
    public String userName;
    @SerializedName("userRelation")
    public String userRelation;

    public GroupNewsChildBean() {
    }

    /**
     * The order childId, name, avatars, userName, userRelation must match writeToParcel exactly. A
     * swap would silently put one string into another field.
     */
    public GroupNewsChildBean(Parcel in) {
        childId = in.readString();
        name = in.readString();
        // CoverBean's class loader is passed so its class can be found by the stored name. A null
        // avatars value is read back as null.
        avatars = in.readParcelable(CoverBean.class.getClassLoader());
        userName = in.readString();
        userRelation = in.readString();
    }

    /**
     * GroupNewsBean's readParcelable locates this field by name, so it must stay public, static
     * and called CREATOR.
     */
    public static final Creator<GroupNewsChildBean> CREATOR = new Creator<GroupNewsChildBean>() {
        @Override
        public GroupNewsChildBean createFromParcel(Parcel in) {
            return new GroupNewsChildBean(in);
        }

        @Override
        public GroupNewsChildBean[] newArray(int size) {
            return new GroupNewsChildBean[size];
        }
    };

    public void setAvatars(CoverBean avatars) {
        this.avatars = avatars;
    }

    public void setChildId(String childId) {
        this.childId = childId;
    }

    public void setUserRelation(String userRelation) {
        this.userRelation = userRelation;
    }

    public void setName(String name) {
        this.name = name;
    }

    public CoverBean getAvatars() {
        return avatars;
    }

    public String getUserName() {
        return userName;
    }

    public String getChildId() {
        return childId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getUserRelation() {
        return userRelation;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(childId);
        dest.writeString(name);
        // The class name is written first so the nested CoverBean can be rebuilt by its own
        // CREATOR.
        dest.writeParcelable(avatars, flags);
        dest.writeString(userName);
        dest.writeString(userRelation);
    }

    public String getName() {
        return name;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }
}
