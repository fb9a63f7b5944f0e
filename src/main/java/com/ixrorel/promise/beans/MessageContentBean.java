/*
 * Holds the body of a message, with an id, text and a CoverBean. Gson reads it from MessageBean's
 * JSON content key, and MessageBean nests it in its Parcel. The Parcel constructor reads
 * contentId, text and cover in the same order writeToParcel writes them.
 */
package com.ixrorel.promise.beans;

import android.os.Parcel;
import android.os.Parcelable;

import com.ixrorel.promise.library.bean.CoverBean;

import com.google.gson.annotations.SerializedName;

public class MessageContentBean implements Parcelable {
    @SerializedName("contentId")
    public String contentId;
    @SerializedName("text")
    public String text;
    @SerializedName("cover")
    public CoverBean cover;

    public void setContentId(String contentId) {
        this.contentId = contentId;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getContentId() {
        return contentId;
    }

    public CoverBean getCover() {
        return cover;
    }

    public String getText() {
        return text;
    }

    public MessageContentBean() {
    }

    /**
     * The two strings come before cover here, as in writeToParcel. CoverBean's class loader is
     * passed so the nested class can be found, and a null cover comes back null.
     */
    public MessageContentBean(Parcel in) {
        contentId = in.readString();
        text = in.readString();
        cover = in.readParcelable(CoverBean.class.getClassLoader());
    }

    /**
     * MessageBean's readParcelable finds this CREATOR by reflection, so it must stay public,
     * static and keep its name.
     */
    public static final Creator<MessageContentBean> CREATOR = new Creator<MessageContentBean>() {
        @Override
        public MessageContentBean createFromParcel(Parcel in) {
            return new MessageContentBean(in);
        }

        @Override
        public MessageContentBean[] newArray(int size) {
            return new MessageContentBean[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(contentId);
        dest.writeString(text);
        // cover is written last to match the read order of the constructor.
        dest.writeParcelable(cover, flags);
    }

    public void setCover(CoverBean cover) {
        this.cover = cover;
    }
}
