/*
 * Holds one message, with an id, title, author, content and two numbers, filled from JSON by Gson
 * and sent between Android components as a Parcel. writeToParcel and the Parcel constructor handle
 * the six fields in one shared order. AuthorBean and MessageContentBean are nested as their own
 * Parcelables, so changing one side without the other shifts every later read.
 */
package com.ixrorel.promise.beans;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class MessageBean implements Parcelable {
    @SerializedName("msgId")
    public String msgId;
    @SerializedName("title")
    public String title;
    @SerializedName("author")
    public AuthorBean author;
    @SerializedName("content")
    public MessageContentBean content;
    @SerializedName("createTime")
    public long createTime;
    @SerializedName("businessId")
    public int businessId;

    public MessageBean() {
    }

    /**
     * Reads msgId, title, author, content, createTime and businessId in that order, matching
     * writeToParcel. The nested beans use their own class loaders and come back null if they were
     * written as null.
     */
    public MessageBean(Parcel in) {
        msgId = in.readString();
        title = in.readString();
        author = in.readParcelable(AuthorBean.class.getClassLoader());
        content = in.readParcelable(MessageContentBean.class.getClassLoader());
        createTime = in.readLong();
        businessId = in.readInt();
    }

    /**
     * Android uses this public static CREATOR to rebuild messages from a Parcel. newArray gives an
     * array of null slots.
     */
    public static final Creator<MessageBean> CREATOR = new Creator<MessageBean>() {
        @Override
        public MessageBean createFromParcel(Parcel in) {
            return new MessageBean(in);
        }

        @Override
        public MessageBean[] newArray(int size) {
            return new MessageBean[size];
        }
    };

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public void setBusinessId(int businessId) {
        this.businessId = businessId;
    }

    public AuthorBean getAuthor() {
        return author;
    }

    public int getBusinessId() {
        return businessId;
    }

    public MessageContentBean getContent() {
        return content;
    }

    public long getCreateTime() {
        return createTime;
    }

    public String getMsgId() {
        return msgId;
    }

    public String getTitle() {
        return title;
    }

    public void setAuthor(AuthorBean author) {
        this.author = author;
    }

    public void setContent(MessageContentBean content) {
        this.content = content;
    }

    /**
     * Returning 0 states that the content holds no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(msgId);
        dest.writeString(title);
        // Each nested bean is written with its class name first, which readParcelable needs to
        // find that class's CREATOR.
        dest.writeParcelable(author, flags);
        dest.writeParcelable(content, flags);
        // createTime is written as a long and businessId as an int, and the constructor must read
        // them with the same widths.
        dest.writeLong(createTime);
        dest.writeInt(businessId);
    }
}
