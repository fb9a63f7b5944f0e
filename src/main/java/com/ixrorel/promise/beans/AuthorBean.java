/*
 * Extends the shared user record with a relation string, content and follow counts, and a remark.
 * CommentBean uses this type both for a comment's writer and for the user the comment answers.
 * Gson fills the fields from their SerializedName keys. Parceling hands the parent's fields to
 * UserBean first and then appends the four subclass fields.
 */
package com.ixrorel.promise.beans;

import android.os.Parcel;

import com.ixrorel.promise.library.bean.UserBean;

import com.google.gson.annotations.SerializedName;

/**
 * Parcel layout is the UserBean fields followed by userRelation, contentCount, followCount, remark.
 */
public class AuthorBean extends UserBean {

    @SerializedName("userRelation")
    public String userRelation;
    @SerializedName("contentCount")
    public int contentCount;
    @SerializedName("followCount")
    public int followCount;
    @SerializedName("remark")
    public String remark;

    public AuthorBean() {
    }


    public int getContentCount() {
        return contentCount;
    }

    public int getFollowCount() {
        return followCount;
    }

    public String getUserRelation() {
        return userRelation;
    }

    public String getRemark() {
        return remark;
    }

    public void setContentCount(int contentCount) {
        this.contentCount = contentCount;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public void setFollowCount(int followCount) {
        this.followCount = followCount;
    }

    public void setUserRelation(String userRelation) {
        this.userRelation = userRelation;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This call must stay first to match super(in) in the Parcel constructor. Otherwise every
        // value the parent reads back would come from subclass data.
        super.writeToParcel(dest, flags);
        dest.writeString(this.userRelation);
        dest.writeInt(this.contentCount);
        dest.writeInt(this.followCount);
        dest.writeString(this.remark);
    }

    public AuthorBean(Parcel in) {
        super(in);
        this.userRelation = in.readString();
        this.contentCount = in.readInt();
        this.followCount = in.readInt();
        // remark is the last value in the parcel, so any new field must be appended after it in
        // both writeToParcel and this constructor.
        this.remark = in.readString();
    }

    /**
     * The platform finds CREATOR through the class name recorded in a parcel, so this field lets
     * CommentBean's authors come back as AuthorBean and not as the parent type.
     */
    public static final Creator<AuthorBean> CREATOR = new Creator<AuthorBean>() {
        @Override
        public AuthorBean createFromParcel(Parcel source) {
            return new AuthorBean(source);
        }

        @Override
        public AuthorBean[] newArray(int size) {
            return new AuthorBean[size];
        }
    };
}
