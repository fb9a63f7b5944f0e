package com.ixrorel.promise.library.bean;

import android.os.Parcel;

import com.google.gson.annotations.SerializedName;

/**
 * A user with the account id; MemberBean adds the login data.
 */
public class UserDetailBean extends UserBean {
    @SerializedName("userId")
    public String userId;

    public UserDetailBean() {
    }

    public UserDetailBean(Parcel in) {
        super(in);
        this.userId = in.readString();
    }

    /**
     * Parent fields first, then userId: the order UserDetailBean(Parcel) reads.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(this.userId);
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
