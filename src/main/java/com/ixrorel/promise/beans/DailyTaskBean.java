package com.ixrorel.promise.beans;

import android.os.Parcel;
import android.os.Parcelable;

import ni.c_2;

/**
 * Task record whose fields map to the keys named in each c_2 annotation. It also travels as a
 * Parcelable, so the write and read order below must stay identical.
 */
public class DailyTaskBean implements Parcelable {
    @c_2("taskId")
    public long taskId;
    @c_2("type")
    public int taskType;
    @c_2("name")
    public String name;
    @c_2("desc")
    public String description;
    @c_2("giveVal")
    public int giveValue;
    @c_2("icon")
    public String icon;
    @c_2("finishCount")
    public int finishCount;
    @c_2("ext")
    public String ext;
    @c_2("score")
    public int score;
    @c_2("schemeUrl")
    public String schemeUrl;
    @c_2("taskProcess")
    public int taskProcess;
    @c_2("status")
    public int status;
    @c_2("isGive")
    public int isGive;
    @c_2("updateTime")
    public long updateTime;
    @c_2("createTime")
    public long createTime;
    @c_2("giveTime")
    public long giveTime;
    @c_2("btnName")
    public String btnName;
    @c_2("iconConfig")
    public IconConfigBean iconConfig;
    @c_2("isAutoGive")
    public int isAutoGive;
    @c_2("recordId")
    public String recordId;

    public DailyTaskBean() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeLong(this.taskId);
        parcel.writeInt(this.taskType);
        parcel.writeString(this.name);
        parcel.writeString(this.description);
        parcel.writeInt(this.giveValue);
        parcel.writeString(this.icon);
        parcel.writeInt(this.finishCount);
        parcel.writeString(this.ext);
        parcel.writeInt(this.score);
        parcel.writeString(this.schemeUrl);
        parcel.writeInt(this.taskProcess);
        parcel.writeInt(this.status);
        parcel.writeInt(this.isGive);
        parcel.writeLong(this.updateTime);
        parcel.writeLong(this.createTime);
        parcel.writeLong(this.giveTime);
        parcel.writeString(this.btnName);
        parcel.writeInt(this.isAutoGive);
        parcel.writeString(this.recordId);
        // writeParcelable stores the class name ahead of the content. A null iconConfig is
        // accepted and reads back as null.
        parcel.writeParcelable(this.iconConfig, i);
    }

    /**
     * Mirrors writeToParcel field by field. taskId and the three times are longs and must be read
     * with readLong, because an int read would shift every following field.
     */
    public DailyTaskBean(Parcel in) {
        this.taskId = in.readLong();
        this.taskType = in.readInt();
        this.name = in.readString();
        this.description = in.readString();
        this.giveValue = in.readInt();
        this.icon = in.readString();
        this.finishCount = in.readInt();
        this.ext = in.readString();
        this.score = in.readInt();
        this.schemeUrl = in.readString();
        this.taskProcess = in.readInt();
        this.status = in.readInt();
        this.isGive = in.readInt();
        this.updateTime = in.readLong();
        this.createTime = in.readLong();
        this.giveTime = in.readLong();
        this.btnName = in.readString();
        this.isAutoGive = in.readInt();
        this.recordId = in.readString();
        // The class loader lets the Parcel resolve IconConfigBean when it rebuilds the nested
        // object.
        this.iconConfig = in.readParcelable(IconConfigBean.class.getClassLoader());
    }

    /**
     * Parcelable requires this static field. The system looks it up by name to rebuild instances.
     */
    public static final Creator<DailyTaskBean> CREATOR = new Creator<DailyTaskBean>() {
        @Override
        public DailyTaskBean createFromParcel(Parcel source) {
            return new DailyTaskBean(source);
        }

        @Override
        public DailyTaskBean[] newArray(int size) {
            return new DailyTaskBean[size];
        }
    };

    public String getIcon() {
        return this.icon;
    }

    public IconConfigBean getIconConfig() {
        return this.iconConfig;
    }

    public int getIsAutoGive() {
        return this.isAutoGive;
    }

    public int getIsGive() {
        return this.isGive;
    }

    public String getName() {
        return this.name;
    }

    public String getRecordId() {
        return this.recordId;
    }

    public String getSchemeUrl() {
        return this.schemeUrl;
    }

    public int getScore() {
        return this.score;
    }

    public int getStatus() {
        return this.status;
    }

    public String getBtnName() {
        return this.btnName;
    }

    public long getTaskId() {
        return this.taskId;
    }

    public int getTaskProcess() {
        return this.taskProcess;
    }

    public int getTaskType() {
        return this.taskType;
    }

    public long getUpdateTime() {
        return this.updateTime;
    }

    public long getCreateTime() {
        return this.createTime;
    }

    public void setBtnName(String btnName) {
        this.btnName = btnName;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDescription() {
        return this.description;
    }

    public void setExt(String ext) {
        this.ext = ext;
    }

    public String getExt() {
        return this.ext;
    }

    public void setFinishCount(int finishCount) {
        this.finishCount = finishCount;
    }

    public void setGiveTime(long giveTime) {
        this.giveTime = giveTime;
    }

    public void setGiveValue(int giveValue) {
        this.giveValue = giveValue;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public int getFinishCount() {
        return this.finishCount;
    }

    public void setIconConfig(IconConfigBean iconConfig) {
        this.iconConfig = iconConfig;
    }

    public void setIsAutoGive(int isAutoGive) {
        this.isAutoGive = isAutoGive;
    }

    public void setIsGive(int isGive) {
        this.isGive = isGive;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getGiveTime() {
        return this.giveTime;
    }

    public void setRecordId(String recordId) {
        this.recordId = recordId;
    }

    public void setSchemeUrl(String schemeUrl) {
        this.schemeUrl = schemeUrl;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setTaskId(long taskId) {
        this.taskId = taskId;
    }

    public void setTaskProcess(int taskProcess) {
        this.taskProcess = taskProcess;
    }

    public void setTaskType(int taskType) {
        this.taskType = taskType;
    }

    public int getGiveValue() {
        return this.giveValue;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }
}
