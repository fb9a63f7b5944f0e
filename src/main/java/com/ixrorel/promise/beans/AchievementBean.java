/*
 * Holds one achievement message that Gson fills from the JSON keys named in the SerializedName
 * annotations, and that Android can pass between components as a Parcelable. writeToParcel and the
 * Parcel constructor handle the same five fields in the same order. CREATOR is what the platform
 * looks up to rebuild an instance, so any new field has to be added to all three places together.
 */
package com.ixrorel.promise.beans;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class AchievementBean implements Parcelable {

    @SerializedName("messageId")
    public String messageId;

    @SerializedName("userId")
    public String userId;

    @SerializedName("status")
    public int status;

    @SerializedName("type")
    public int type;

    @SerializedName("content")
    public AchievementContentBean content;

    /**
     * Leaves every field at null or 0 until setters or deserialization fill it.
     */
    public AchievementBean() {
    }


    public String getMessageId() {
        return messageId;
    }

    public int getStatus() {
        return status;
    }

    public int getType() {
        return type;
    }

    public String getUserId() {
        return userId;
    }

    public AchievementContentBean getContent() {
        return content;
    }

    public void setContent(AchievementContentBean content) {
        this.content = content;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.messageId);
        dest.writeString(this.userId);
        dest.writeInt(this.status);
        dest.writeInt(this.type);
        // writeParcelable stores the content's class name before its fields, which is why the
        // reading side passes AchievementContentBean's class loader. A null content is written as
        // a null marker and comes back as null.
        dest.writeParcelable(this.content, flags);
    }

    public AchievementBean(Parcel in) {
        this.messageId = in.readString();
        this.userId = in.readString();
        this.status = in.readInt();
        this.type = in.readInt();
        // This must stay the last read because content is the last value written. A new field
        // added before it on only one side would be decoded from the wrong bytes.
        this.content = in.readParcelable(AchievementContentBean.class.getClassLoader());
    }

    public static final Creator<AchievementBean> CREATOR = new Creator<AchievementBean>() {
        @Override
        public AchievementBean createFromParcel(Parcel source) {
            return new AchievementBean(source);
        }

        @Override
        public AchievementBean[] newArray(int size) {
            return new AchievementBean[size];
        }
    };
}
