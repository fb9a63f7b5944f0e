/*
 * Extends the user detail bean with login-session data: tokens, account flags, mobile number,
 * timestamps, and nested role, onboarding-step and evaluation objects read from the login JSON.
 * Gson fills it through the @SerializedName keys. When the Gson instance honors @Expose, the
 * serialize and deserialize flags decide which fields cross in each direction. Parcelling is a
 * separate path: the superclass writes its fields first, this class appends its own scalar fields,
 * and the Parcel constructor reads them back in the same order, so the two methods must change
 * together.
 */
package com.ixrorel.promise.library.bean;

import android.os.Parcel;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class MemberBean extends UserDetailBean {
    @Expose(serialize = false)
    @SerializedName("accessToken")
    public String accessToken;
    @Expose
    @SerializedName("isNewUser")
    public boolean newUser;
    @Expose
    @SerializedName("isBindMobile")
    public boolean bindMobile;
    @Expose
    @SerializedName("mobile")
    public String mobile;
    @Expose
    @SerializedName("updateTime")
    public long updateTime;
    @Expose
    @SerializedName("createTime")
    public long createTime;
    @Expose
    @SerializedName("thirdPartyType")
    public String thirdPartyType;
    /**
     * The JSON key is the lower-case "refreshtoken", not the field's spelling. Gson matches keys
     * exactly, so a response that used "refreshToken" would leave this field null.
     */
    @Expose(serialize = false)
    @SerializedName("refreshtoken")
    public String refreshToken;

    @Expose(deserialize = false, serialize = false)
    public boolean privateStatus;

    /**
     * Excluded from JSON in the same way as privateStatus.
     */
    @Expose(deserialize = false, serialize = false)
    public boolean businessHasPasswd;

    @Expose
    @SerializedName("businessUser")
    public boolean businessUser;

    /**
     * Parts of the login answer that route a user through onboarding: the user's role
     * (userInfo.userType "3", auth.userType 1), the onboarding step reached, and the evaluation type
     * handed to EvaluationIndexActivity. Read by the login, child-creation and evaluation screens.
     */
    @Expose
    @SerializedName("userInfo")
    public UserInfo userInfo;
    @Expose
    @SerializedName("auth")
    public Auth auth;
    @Expose
    @SerializedName("status")
    public Status status;
    @Expose
    @SerializedName("evaluation")
    public Evaluation evaluation;

    public MemberBean() {
    }

    public UserInfo getUserInfo() {
        return userInfo;
    }

    public Auth getAuth() {
        return auth;
    }

    public Status getStatus() {
        return status;
    }

    public Evaluation getEvaluation() {
        return evaluation;
    }

    public static class UserInfo {
        @Expose
        @SerializedName("userType")
        public String userType;

        public String getUserType() {
            return userType;
        }
    }

    public static class Auth {
        @Expose
        @SerializedName("userType")
        public int userType;

        public int getUserType() {
            return userType;
        }
    }

    public static class Status {
        @Expose
        @SerializedName("stepInfo")
        public StepInfo stepInfo;

        public StepInfo getStepInfo() {
            return stepInfo;
        }
    }

    public static class StepInfo {
        /**
         * Declared as Integer, so step is null when the key is absent or null in the JSON.
         * Unboxing getStep() into an int would then throw NullPointerException.
         */
        @Expose
        @SerializedName("step")
        public Integer step;

        public Integer getStep() {
            return step;
        }
    }

    public static class Evaluation {
        @Expose
        @SerializedName("type")
        public int type;

        public int getType() {
            return type;
        }
    }

    /**
     * Only scalar fields go through the Parcel. userInfo, auth, status and evaluation are not
     * written, so a copy rebuilt by CREATOR has them null.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The superclass fields must come first because the Parcel constructor calls super(in)
        // before reading anything of its own.
        super.writeToParcel(dest, flags);
        dest.writeString(this.thirdPartyType);
        // Each boolean takes one byte, 1 for true and 0 for false, and the constructor reads it
        // back as "!= 0".
        dest.writeByte(newUser ? (byte) 1 : (byte) 0);
        dest.writeByte(bindMobile ? (byte) 1 : (byte) 0);
        dest.writeString(this.accessToken);
        dest.writeString(this.refreshToken);
        dest.writeLong(this.updateTime);
        dest.writeLong(this.createTime);
        dest.writeString(this.mobile);
        dest.writeByte(businessUser ? (byte) 1 : (byte) 0);
        dest.writeByte(privateStatus ? (byte) 1 : (byte) 0);
        dest.writeByte(businessHasPasswd ? (byte) 1 : (byte) 0);

    }

    public MemberBean(Parcel in) {
        super(in);
        this.thirdPartyType = in.readString();
        newUser = in.readByte() != 0;
        bindMobile = in.readByte() != 0;
        this.accessToken = in.readString();
        this.refreshToken = in.readString();
        this.updateTime = in.readLong();
        this.createTime = in.readLong();
        this.mobile = in.readString();
        businessUser = in.readByte() != 0;
        privateStatus = in.readByte() != 0;
        businessHasPasswd = in.readByte() != 0;
    }


    /**
     * The platform looks up CREATOR on the concrete class. This one makes unparceling produce a
     * MemberBean that carries both the superclass fields and the fields of this class.
     */
    public static final Creator<MemberBean> CREATOR = new Creator<MemberBean>() {
        @Override
        public MemberBean createFromParcel(Parcel source) {
            return new MemberBean(source);
        }

        @Override
        public MemberBean[] newArray(int size) {
            return new MemberBean[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public long getCreateTime() {
        return createTime;
    }

    public String getMobile() {
        return mobile;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public String getThirdPartyType() {
        return thirdPartyType;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public boolean isBindMobile() {
        return bindMobile;
    }

    public boolean isBusinessHasPasswd() {
        return businessHasPasswd;
    }

    public boolean isBusinessUser() {
        return businessUser;
    }

    public boolean isNewUser() {
        return newUser;
    }

    public boolean isPrivateStatus() {
        return privateStatus;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public void setBindMobile(boolean bindMobile) {
        this.bindMobile = bindMobile;
    }

    public void setBusinessHasPasswd(boolean businessHasPasswd) {
        this.businessHasPasswd = businessHasPasswd;
    }

    public void setBusinessUser(boolean businessUser) {
        this.businessUser = businessUser;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setNewUser(boolean newUser) {
        this.newUser = newUser;
    }

    public void setPrivateStatus(boolean privateStatus) {
        this.privateStatus = privateStatus;
    }

    public void setRefreshToken(String refreshToken) {
        this.refreshToken = refreshToken;
    }

    public void setThirdPartyType(String thirdPartyType) {
        this.thirdPartyType = thirdPartyType;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }
}
