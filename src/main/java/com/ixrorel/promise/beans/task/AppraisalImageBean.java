/*
 * Holds one image attached to a work review: its URL, pixel width and height, and a CoverBean.
 * Gson fills it through the @SerializedName keys, and it moves between Android components as a
 * Parcelable. When Gson honours @Expose, cover is read from the "images" key but left out of
 * serialized JSON, while the other three fields go both ways.
 */
package com.ixrorel.promise.beans.task;

import android.os.Parcel;
import android.os.Parcelable;

import com.ixrorel.promise.library.bean.CoverBean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * 作品评论图片
 */
public class AppraisalImageBean implements Parcelable {

    /**
     * 图片地址
     */
    @Expose
    @SerializedName("image")
    public String image;
    /**
     * 图片宽
     */
    @Expose
    @SerializedName("w")
    public int width;
    /**
     * 图片长
     */
    @Expose
    @SerializedName("h")
    public int height;
    /**
     * 封面
     */
    @Expose(serialize = false)
    @SerializedName("images")
    public CoverBean cover;

    public AppraisalImageBean() {
    }

    /**
     * Reads the fields in the order writeToParcel writes them (image, cover, width, height);
     * changing the order on one side only would put the wrong values into these fields.
     */
    public AppraisalImageBean(Parcel in) {
        image = in.readString();
        cover = in.readParcelable(CoverBean.class.getClassLoader());
        width = in.readInt();
        height = in.readInt();
    }

    /**
     * Leaves width and height at 0 and cover null until they are set.
     */
    public AppraisalImageBean(String image) {
        this.image = image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public int getHeight() {
        return height;
    }

    public int getWidth() {
        return width;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public CoverBean getCover() {
        return cover;
    }

    public void setCover(CoverBean cover) {
        this.cover = cover;
    }

    public String getImage() {
        return image;
    }

    public static final Creator<AppraisalImageBean> CREATOR = new Creator<AppraisalImageBean>() {
        @Override
        public AppraisalImageBean createFromParcel(Parcel in) {
            return new AppraisalImageBean(in);
        }

        @Override
        public AppraisalImageBean[] newArray(int size) {
            return new AppraisalImageBean[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order defines the Parcel layout that the Parcel constructor reads back.
        dest.writeString(image);
        dest.writeParcelable(cover, flags);
        dest.writeInt(width);
        dest.writeInt(height);
    }
}
