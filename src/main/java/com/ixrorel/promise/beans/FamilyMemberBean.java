/*
 * Represents a family member or invitation entry: an avatar CoverBean, user name and id, two
 * relation strings, a user type auth string, and invite content, status, id and time, plus title,
 * string type and an int position. Gson fills all of these from JSON. For Parcelable transport it
 * writes the avatar first, then the remaining fields in declaration order ending with inviteTime,
 * and the Parcel constructor reads them back the same way through CREATOR.
 */
package com.ixrorel.promise.beans;

import android.os.Parcel;
import android.os.Parcelable;

import com.ixrorel.promise.library.bean.CoverBean;

import com.google.gson.annotations.SerializedName;

public class FamilyMemberBean implements Parcelable {
    @SerializedName("avatars")
    public CoverBean avatars;
    @SerializedName("userName")
    public String userName;
    @SerializedName("familyRelation")
    public String familyRelation;
    /**
     * familyRelation and relationShip come from separate JSON keys and are held separately;
     * nothing here derives one from the other.
     */
    @SerializedName("relationShip")
    public String relationShip;
    @SerializedName("userTypeAuth")
    public String userTypeAuth;
    @SerializedName("userId")
    public String userId;
    @SerializedName("inviteContent")
    public String inviteContent;
    @SerializedName("inviteStatus")
    public int inviteStatus;

    @SerializedName("title")
    public String title;
    /**
     * type is a String here, unlike the int type in the diary beans, so it is parceled with
     * writeString and readString.
     */
    @SerializedName("type")
    public String type;
    @SerializedName("authInviteId")
    public String authInviteId;
    @SerializedName("positionId")
    public int positionId;
    @SerializedName("inviteTime")
    public long inviteTime;

    /**
     * All strings and avatars stay null, and the numbers stay 0, until Gson or the setters assign
     * them.
     */
    public FamilyMemberBean() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // The avatar is written first, together with its class name, so a null avatars value
        // round-trips as null. The constructor must also call readParcelable first.
        parcel.writeParcelable(this.avatars, i);
        parcel.writeString(this.userName);
        parcel.writeString(this.familyRelation);
        parcel.writeString(this.relationShip);
        parcel.writeString(this.userTypeAuth);
        parcel.writeString(this.userId);
        parcel.writeString(this.inviteContent);
        // inviteStatus and positionId are the only ints and inviteTime is the only long. Each must
        // be read with the matching readInt or readLong at the same position, or the values after
        // it shift.
        parcel.writeInt(this.inviteStatus);
        parcel.writeString(this.title);
        parcel.writeString(this.type);
        parcel.writeString(this.authInviteId);
        parcel.writeInt(this.positionId);
        parcel.writeLong(this.inviteTime);
    }

    /**
     * Reads all thirteen values in the order writeToParcel wrote them.
     */
    public FamilyMemberBean(Parcel in) {
        // The CoverBean class loader resolves the class name stored with the avatar.
        this.avatars = in.readParcelable(CoverBean.class.getClassLoader());
        this.userName = in.readString();
        this.familyRelation = in.readString();
        this.relationShip = in.readString();
        this.userTypeAuth = in.readString();
        this.userId = in.readString();
        this.inviteContent = in.readString();
        this.inviteStatus = in.readInt();
        this.title = in.readString();
        this.type = in.readString();
        this.authInviteId = in.readString();
        this.positionId = in.readInt();
        this.inviteTime = in.readLong();
    }

    /**
     * Unparceling finds this field by name to build members through the Parcel constructor;
     * newArray returns an array of nulls.
     */
    public static final Creator<FamilyMemberBean> CREATOR = new Creator<FamilyMemberBean>() {
        @Override
        public FamilyMemberBean createFromParcel(Parcel source) {
            return new FamilyMemberBean(source);
        }

        @Override
        public FamilyMemberBean[] newArray(int size) {
            return new FamilyMemberBean[size];
        }
    };

    /**
     * These accessors return or assign fields directly, with no copying or null checks.
     */
    public String getType() {
        return this.type;
    }

    public String getFamilyRelation() {
        return this.familyRelation;
    }

    public String getRelationShip() {
        return this.relationShip;
    }

    public int getPositionId() {
        return this.positionId;
    }

    public String getTitle() {
        return this.title;
    }

    public String getUserId() {
        return this.userId;
    }

    public void setAuthInviteId(String authInviteId) {
        this.authInviteId = authInviteId;
    }

    public void setAvatars(CoverBean avatars) {
        this.avatars = avatars;
    }

    public void setInviteContent(String inviteContent) {
        this.inviteContent = inviteContent;
    }

    public String getAuthInviteId() {
        return this.authInviteId;
    }

    public void setInviteStatus(int inviteStatus) {
        this.inviteStatus = inviteStatus;
    }

    public void setInviteTime(long inviteTime) {
        this.inviteTime = inviteTime;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setUserTypeAuth(String userTypeAuth) {
        this.userTypeAuth = userTypeAuth;
    }

    public CoverBean getAvatars() {
        return this.avatars;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setFamilyRelation(String familyRelation) {
        this.familyRelation = familyRelation;
    }

    public void setRelationShip(String relationShip) {
        this.relationShip = relationShip;
    }

    public String getInviteContent() {
        return this.inviteContent;
    }

    public void setPositionId(int positionId) {
        this.positionId = positionId;
    }

    public int getInviteStatus() {
        return this.inviteStatus;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public long getInviteTime() {
        return this.inviteTime;
    }

    public String getUserName() {
        return this.userName;
    }

    public String getUserTypeAuth() {
        return this.userTypeAuth;
    }
}
