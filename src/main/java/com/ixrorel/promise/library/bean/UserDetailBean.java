package com.ixrorel.promise.library.bean;

import android.os.Parcel;

import com.google.gson.annotations.SerializedName;

/**
 * A user with the account id; MemberBean adds the login data.
 */
public class UserDetailBean extends UserBean {
    @SerializedName("userId")
    public String userId;

    /**
     * A teacher's account (the main screen shows its own tab icons).
     */
    @SerializedName("teacher")
    public boolean teacher;

    public UserDetailBean() {
    }

    public UserDetailBean(Parcel in) {
        super(in);
        this.userId = in.readString();
        this.teacher = in.readByte() != 0;
    }

    /**
     * Parent fields first, then userId: the order UserDetailBean(Parcel) reads.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(this.userId);
        dest.writeByte(this.teacher ? (byte) 1 : (byte) 0);
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public boolean isTeacher() {
        return teacher;
    }
}
