/*
 * A thin subclass of AppraisalImageBean whose parcel reads and writes go through the parent. It
 * adds a size-taking constructor and its own CREATOR, so a Parcel round trip gives back an
 * ImageBean.
 */
package com.ixrorel.promise.beans.media;

import android.os.Parcel;

import com.ixrorel.promise.beans.task.AppraisalImageBean;

/**
 * 图片: the fields and parcel order of AppraisalImageBean.
 */
public class ImageBean extends AppraisalImageBean {

    public ImageBean() {
    }

    public ImageBean(Parcel in) {
        super(in);
    }

    public ImageBean(String image) {
        super(image);
    }

    /**
     * Sets the inherited width and height after the image, for example ImageBean(path, 1080, 720).
     */
    public ImageBean(String image, int width, int height) {
        super(image);
        this.width = width;
        this.height = height;
    }

    /**
     * Rebuilds an ImageBean, not the parent type, when it is read from a Parcel.
     */
    public static final Creator<ImageBean> CREATOR = new Creator<ImageBean>() {
        @Override
        public ImageBean createFromParcel(Parcel in) {
            return new ImageBean(in);
        }

        @Override
        public ImageBean[] newArray(int size) {
            return new ImageBean[size];
        }
    };
}
