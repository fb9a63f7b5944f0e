/*
 * Describes a user's public profile (id, name, avatar, sex, birthday, fan count and a flag),
 * filled by Gson and moved between Android components as a Parcelable. Identity is the displayId
 * alone: equals and hashCode both use it, so collections treat two beans with the same id as one
 * user even when their other fields differ.
 */
package com.ixrorel.promise.library.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import androidx.annotation.Nullable;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class UserBean implements Parcelable {
    @Expose
    @SerializedName("displayId")
    public String displayId;
    /**
     * alternate lets Gson also fill displayName from a "name" key, and avatar below from an
     * "avatars" key. If both spellings appear in one object, the last one read wins.
     */
    @Expose
    @SerializedName(value = "displayName", alternate = {"name"})
    public String displayName;
    @Expose
    @SerializedName(value = "avatar", alternate = {"avatars"})
    public CoverBean avatar;
    @Expose
    @SerializedName("sex")
    public int sex;
    @Expose
    @SerializedName("birthday")
    public long birthday;
    @SerializedName("fansCount")
    public int fansCount;
    @Expose
    @SerializedName("hasFlow")
    public boolean hasFlow;

    public UserBean() {
    }

    @Override
    public boolean equals(@Nullable Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj instanceof UserBean) {
            // A bean with a null displayId equals only itself. For example, two beans that both
            // lack an id are unequal even when every other field matches.
            return displayId != null && displayId.equals(((UserBean) obj).getDisplayId());
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Falls back to the identity hash when displayId is null. This stays consistent with
        // equals, because such a bean equals only itself.
        return displayId != null ? displayId.hashCode() : super.hashCode();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.displayId);
        dest.writeString(this.displayName);
        dest.writeParcelable(this.avatar, flags);
        // birthday is written before sex, the reverse of the declaration order. The Parcel
        // constructor reads in this same order, so the two methods must change together.
        dest.writeLong(this.birthday);
        dest.writeInt(this.sex);
        dest.writeInt(this.fansCount);
        dest.writeByte(hasFlow ? (byte) 1 : (byte) 0);
    }

    public UserBean(Parcel in) {
        this.displayId = in.readString();
        this.displayName = in.readString();
        // CoverBean's class loader is passed so the nested Parcelable class can be resolved. A
        // null avatar comes back as null.
        this.avatar = in.readParcelable(CoverBean.class.getClassLoader());
        this.birthday = in.readLong();
        this.sex = in.readInt();
        this.fansCount = in.readInt();
        hasFlow = in.readByte() != 0;
    }

    public static final Creator<UserBean> CREATOR = new Creator<UserBean>() {
        @Override
        public UserBean createFromParcel(Parcel source) {
            return new UserBean(source);
        }

        @Override
        public UserBean[] newArray(int size) {
            return new UserBean[size];
        }
    };

    public void setAvatar(CoverBean avatar) {
        this.avatar = avatar;
    }

    public void setBirthday(long birthday) {
        this.birthday = birthday;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public void setFansCount(int fansCount) {
        this.fansCount = fansCount;
    }

    public void setHasFlow(boolean hasFlow) {
        this.hasFlow = hasFlow;
    }

    public void setDisplayId(String displayId) {
        this.displayId = displayId;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public CoverBean getAvatar() {
        return avatar;
    }

    public long getBirthday() {
        return birthday;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getName() {
        return displayName;
    }

    public int getFansCount() {
        return fansCount;
    }

    public String getDisplayId() {
        return displayId;
    }
    public int getSex() {
        return sex;
    }

    public boolean isHasFlow() {
        return hasFlow;
    }

    /**
     * Kept only in source, so these constants for the sex field exist only at compile time. A sex
     * value left at its default of 0 matches SECRET.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface SexType {
        int SECRET = 0;
        int MALE = 1;
        int FEMALE = 2;
    }
}
