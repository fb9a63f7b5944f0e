/*
 * Describes one advertisement: an id, a cover image, a media URL and link, a type code, an md5
 * string, a duration, and a begin and end time. Gson fills these from the SerializedName keys.
 * writeToParcel and the Parcel constructor list the nine fields in one identical order with
 * matching types (string, parcelable, int, long), because a Parcel stores values by position
 * without names.
 */
package com.ixrorel.promise.beans;

import android.os.Parcel;
import android.os.Parcelable;

import com.ixrorel.promise.library.bean.CoverBean;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import com.google.gson.annotations.SerializedName;

public class AdvertisingBean implements Parcelable {


    // 广告类型
    @Retention(RetentionPolicy.SOURCE)
    public @interface AdvertisingType {
        int TYPE_IMAGE = 1;
        int TYPE_VIDEO = 2;
        int TYPE_LINK = 3;
    }

    @SerializedName("advertId")
    public String advertId;

    @SerializedName("img")
    public CoverBean img;

    @SerializedName("mediaUrl")
    public String mediaUrl;

    @SerializedName("type")
    public int type;

    @SerializedName("md5")
    public String md5;

    @SerializedName("duration")
    public long duration;

    @SerializedName("beginTime")
    public long beginTime;

    @SerializedName("endTime")
    public long endTime;

    @SerializedName("url")
    public String url;

    public AdvertisingBean() {
    }

    public int getType() {
        return type;
    }

    public String getMediaUrl() {
        return mediaUrl;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setImg(CoverBean img) {
        this.img = img;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public void setAdvertId(String advertId) {
        this.advertId = advertId;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setBeginTime(long beginTime) {
        this.beginTime = beginTime;
    }

    public String getUrl() {
        return url;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setMediaUrl(String mediaUrl) {
        this.mediaUrl = mediaUrl;
    }

    /**
     * Returning 0 declares that the flattened form holds no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    public CoverBean getImg() {
        return img;
    }

    public long getEndTime() {
        return endTime;
    }

    public String getAdvertId() {
        return advertId;
    }

    public String getMd5() {
        return md5;
    }

    public long getDuration() {
        return duration;
    }

    public long getBeginTime() {
        return beginTime;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.advertId);
        // The cover is written with its class name. The constructor passes CoverBean's class
        // loader so the name can be resolved, and a null img comes back as null.
        dest.writeParcelable(this.img, flags);
        dest.writeString(this.mediaUrl);
        dest.writeInt(this.type);
        dest.writeString(this.md5);
        // duration, beginTime and endTime are each written with writeLong and read with readLong
        // in this order. Changing any of them to an int on one side would misalign every value
        // read after it, including url.
        dest.writeLong(this.duration);
        dest.writeLong(this.beginTime);
        dest.writeLong(this.endTime);
        dest.writeString(this.url);
    }

    public AdvertisingBean(Parcel in) {
        this.advertId = in.readString();
        this.img = in.readParcelable(CoverBean.class.getClassLoader());
        this.mediaUrl = in.readString();
        this.type = in.readInt();
        this.md5 = in.readString();
        this.duration = in.readLong();
        this.beginTime = in.readLong();
        this.endTime = in.readLong();
        // url is the last value written, so new fields must be appended after it on both sides.
        this.url = in.readString();
    }

    public static final Creator<AdvertisingBean> CREATOR = new Creator<AdvertisingBean>() {
        @Override
        public AdvertisingBean createFromParcel(Parcel source) {
            return new AdvertisingBean(source);
        }

        @Override
        public AdvertisingBean[] newArray(int size) {
            return new AdvertisingBean[size];
        }
    };
}
