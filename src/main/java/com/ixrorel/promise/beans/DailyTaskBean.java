/*
 * Holds one task record that Gson fills from JSON and that can be sent through an Android Parcel.
 * writeToParcel flattens the fields into the parcel, and the Parcel constructor, reached through
 * CREATOR, reads them back in the same sequence, ending with the nested IconConfigBean. The
 * getters and setters only read and assign the public fields, so callers can also use the fields
 * directly and get the same values.
 */
package com.ixrorel.promise.beans;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * Task record whose fields map to the keys named in each SerializedName annotation. It also travels as a
 * Parcelable, so the write and read order below must stay identical.
 */
public class DailyTaskBean implements Parcelable {
    @SerializedName("taskId")
    public long taskId;
    /**
     * Several Java names differ from their JSON keys: taskType comes from type, description from
     * desc and giveValue from giveVal. Renaming a field leaves the JSON mapping unchanged, but
     * editing an annotation changes which key is read.
     */
    @SerializedName("type")
    public int taskType;
    @SerializedName("name")
    public String name;
    @SerializedName("desc")
    public String description;
    @SerializedName("giveVal")
    public int giveValue;
    @SerializedName("icon")
    public String icon;
    @SerializedName("finishCount")
    public int finishCount;
    @SerializedName("ext")
    public String ext;
    @SerializedName("score")
    public int score;
    @SerializedName("schemeUrl")
    public String schemeUrl;
    @SerializedName("taskProcess")
    public int taskProcess;
    @SerializedName("status")
    public int status;
    @SerializedName("isGive")
    public int isGive;
    @SerializedName("updateTime")
    public long updateTime;
    @SerializedName("createTime")
    public long createTime;
    @SerializedName("giveTime")
    public long giveTime;
    @SerializedName("btnName")
    public String btnName;
    /**
     * iconConfig is declared here but written last in the parcel, after recordId. Parcel order
     * follows writeToParcel, not declaration order, so a new field must go at the same position in
     * both writeToParcel and the Parcel constructor.
     */
    @SerializedName("iconConfig")
    public IconConfigBean iconConfig;
    @SerializedName("isAutoGive")
    public int isAutoGive;
    @SerializedName("recordId")
    public String recordId;

    /**
     * Leaves numbers at 0 and strings and iconConfig at null until Gson or the setters assign
     * them; any key missing from the JSON keeps that default.
     */
    public DailyTaskBean() {
    }

    @Override
    public int describeContents() {
        // Returns 0 because no field holds a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // Strings are written with writeString, which records a null value as a null marker, so
        // name, description and the other strings can read back as null.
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
        // writeParcelable stores the class name before the nested data, so a null iconConfig is
        // recorded as null and reads back as null.
        parcel.writeParcelable(this.iconConfig, i);
    }

    /**
     * Must read the same value types in the same sequence that writeToParcel writes. If one
     * readLong were replaced by readInt, that value would be cut short and every later field would
     * come from the wrong place in the stream, with no error raised.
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
        // The IconConfigBean class loader lets the stored class name be resolved when the parcel
        // is read in another component.
        this.iconConfig = in.readParcelable(IconConfigBean.class.getClassLoader());
    }

    /**
     * Android looks this field up by the name CREATOR when unparceling, so it must stay public,
     * static and final; newArray only allocates an array of nulls of the requested size.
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

    /**
     * The accessors below return or assign the fields as they are, with no copying, defaults or
     * null checks.
     */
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
