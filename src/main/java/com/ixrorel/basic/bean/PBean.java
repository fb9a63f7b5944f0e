/*
 * Extends the device details with a cover path and a file path, both stored Base64-encoded from
 * their UTF-8 bytes and serialized under the keys cp and fp, and appends these two strings after
 * the parent's fields when written to or read from a Parcel.
 */
package com.ixrorel.basic.bean;

import android.os.Parcel;
import android.util.Base64;

import com.google.gson.annotations.SerializedName;

import java.nio.charset.StandardCharsets;

public class PBean extends DeviceBean {

    // 封面地址
    @SerializedName("cp")
    public String coverPath;
    // 文件地址
    @SerializedName("fp")
    public String filePath;

    public PBean() {
    }

    public String getCoverPath() {
        return coverPath;
    }

    /**
     * A null argument is ignored and leaves the previous value; getCoverPath returns the encoded
     * form, not the path itself.
     */
    public void setCoverPath(String coverPath) {
        if (coverPath == null) {
            return;
        }
        this.coverPath = Base64.encodeToString(coverPath.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        if (filePath == null) {
            return;
        }
        this.filePath = Base64.encodeToString(filePath.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Parent fields go first, so the Parcel constructor must call super(in) before reading
        // these two in the same order.
        super.writeToParcel(dest, flags);
        dest.writeString(this.coverPath);
        dest.writeString(this.filePath);
    }

    public PBean(Parcel in) {
        super(in);
        this.coverPath = in.readString();
        this.filePath = in.readString();
    }

    /**
     * Hides DeviceBean.CREATOR so unparcelling through PBean keeps the cover and file paths.
     */
    public static final Creator<PBean> CREATOR = new Creator<PBean>() {
        @Override
        public PBean createFromParcel(Parcel source) {
            return new PBean(source);
        }

        @Override
        public PBean[] newArray(int size) {
            return new PBean[size];
        }
    };
}
