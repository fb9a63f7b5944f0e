package com.ixrorel.promise.library.bean;

import com.google.gson.annotations.SerializedName;

/**
 * 儿童统计: how many check-ins the child has uploaded.
 */
public class ChildStatisticsBean {

    @SerializedName("uploadCount")
    public int uploadCount;

    public int getUploadCount() {
        return uploadCount;
    }

    public void setUploadCount(int uploadCount) {
        this.uploadCount = uploadCount;
    }
}
