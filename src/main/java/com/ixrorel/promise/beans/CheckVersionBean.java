/*
 * Describes an app update record: ids, an isForce value held as an int, a title, a version string,
 * a creation time, a message, a download URL, a channel, an md5 sum, and a free extra string. Gson
 * maps the JSON keys, and some keys differ from the field names in case, such as appid for appId
 * and createtime for createTime. The Parcelable methods copy all eleven fields by position.
 */
package com.ixrorel.promise.beans;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class CheckVersionBean implements Parcelable {

    @SerializedName("id")
    public int id;
    /**
     * The annotation, not the field name, decides which JSON key is matched. Renaming the field is
     * harmless, but changing the lowercase string would stop appId from being filled; the same
     * holds for createtime below.
     */
    @SerializedName("appid")
    public int appId;
    /**
     * isForce is kept as the int received and is parcelled with writeInt, so its numeric value
     * passes through unchanged.
     */
    @SerializedName("isForce")
    public int isForce;
    @SerializedName("title")
    public String title;
    @SerializedName("version")
    public String version;
    @SerializedName("createtime")
    public long createTime;
    @SerializedName("message")
    public String message;
    @SerializedName("downloadUrl")
    public String downloadUrl;
    @SerializedName("channel")
    public String channel;
    @SerializedName("md5Sum")
    public String md5Sum;
    /**
     * extra is the only field without a SerializedName annotation. It is filled through setExtra and still
     * travels in the parcel as the last string.
     */
    public String extra;

    /**
     * extra stays null until setExtra is called, and it is then written to the parcel as a null
     * string.
     */
    public CheckVersionBean() {

    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public void setAppId(int appId) {
        this.appId = appId;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public void setIsForce(int isForce) {
        this.isForce = isForce;
    }

    public String getExtra() {
        return extra;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setMd5Sum(String md5Sum) {
        this.md5Sum = md5Sum;
    }

    public String getMessage() {
        return message;
    }

    public String getTitle() {
        return title;
    }

    public int getAppId() {
        return appId;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getChannel() {
        return channel;
    }

    public long getCreateTime() {
        return createTime;
    }

    public int getIsForce() {
        return isForce;
    }

    public int getId() {
        return id;
    }

    public String getMd5Sum() {
        return md5Sum;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public String getVersion() {
        return version;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Values are written as three ints, two strings, one long and then five strings, with
        // extra last. The Parcel constructor reads them in exactly this order, and the single long
        // in the middle must stay a long on both sides.
        dest.writeInt(this.id);
        dest.writeInt(this.appId);
        dest.writeInt(this.isForce);
        dest.writeString(this.title);
        dest.writeString(this.version);
        dest.writeLong(this.createTime);
        dest.writeString(this.message);
        dest.writeString(this.downloadUrl);
        dest.writeString(this.channel);
        dest.writeString(this.md5Sum);
        dest.writeString(this.extra);
    }

    public CheckVersionBean(Parcel in) {
        this.id = in.readInt();
        this.appId = in.readInt();
        this.isForce = in.readInt();
        this.title = in.readString();
        this.version = in.readString();
        this.createTime = in.readLong();
        this.message = in.readString();
        this.downloadUrl = in.readString();
        this.channel = in.readString();
        this.md5Sum = in.readString();
        this.extra = in.readString();
    }

    /**
     * createFromParcel delegates to the Parcel constructor, and newArray only allocates an array
     * of nulls of the requested size.
     */
    public static final Creator<CheckVersionBean> CREATOR = new Creator<CheckVersionBean>() {
        @Override
        public CheckVersionBean createFromParcel(Parcel source) {
            return new CheckVersionBean(source);
        }

        @Override
        public CheckVersionBean[] newArray(int size) {
            return new CheckVersionBean[size];
        }
    };
}
