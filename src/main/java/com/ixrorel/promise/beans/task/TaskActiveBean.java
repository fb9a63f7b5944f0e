/*
 * Holds one task activity entry that Gson fills from JSON and that Android components pass to each
 * other as a Parcelable. The Parcel constructor reads the six plain fields in the order
 * writeToParcel writes them, so a field added to one method must be added to the other at the same
 * position.
 */
package com.ixrorel.promise.beans.task;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import app.activity2.TaskProgress;

public class TaskActiveBean implements Parcelable {
    /**
     * 任务配置名
     */
    @SerializedName("configName")
    public String configName;
    /**
     * 积分
     */
    @SerializedName("score")
    public int score;
    /**
     * 任务活动name
     */
    @SerializedName("name")
    public String name;
    /**
     * 任务活动排名
     */
    @SerializedName("rank")
    public int rank;
    /**
     * 描述
     */
    @SerializedName("desc")
    public String desc;
    /**
     * 方案
     */
    @SerializedName("scheam")
    public String schema;
    /**
     * 活动进度，不写入Parcel
     */
    @SerializedName("process")
    public TaskProgress process;

    /**
     * Leaves every field at its Java default: score and rank are 0, and the strings and process
     * are null.
     */
    public TaskActiveBean() {

    }

    /**
     * The Parcelable contract needs this Creator. createFromParcel hands off to the Parcel
     * constructor, and newArray only allocates an empty array of the requested length.
     */
    public static final Creator<TaskActiveBean> CREATOR = new Creator<TaskActiveBean>() {
        @Override
        public TaskActiveBean createFromParcel(Parcel parcel) {
            return new TaskActiveBean(parcel);
        }

        @Override
        public TaskActiveBean[] newArray(int i) {
            return new TaskActiveBean[i];
        }
    };

    /**
     * The read order must match the write order exactly. A mismatch would put later values into
     * the wrong fields. process stays null here because the Parcel holds no slot for it.
     */
    public TaskActiveBean(Parcel parcel) {
        configName = parcel.readString();
        score = parcel.readInt();
        name = parcel.readString();
        rank = parcel.readInt();
        desc = parcel.readString();
        schema = parcel.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes three strings, two ints and three more strings in a fixed sequence. Null strings are
     * allowed, because writeString records a null and readString returns it. The flags argument is
     * unused because no nested Parcelable is written.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(configName);
        parcel.writeInt(score);
        parcel.writeString(name);
        parcel.writeInt(rank);
        parcel.writeString(desc);
        parcel.writeString(schema);
    }

    public String getConfigName() {
        return configName;
    }

    public int getScore() {
        return score;
    }

    public String getName() {
        return name;
    }

    public TaskProgress getProcess() {
        return process;
    }

    public int getRank() {
        return rank;
    }

    public String getDesc() {
        return desc;
    }

    public String getSchema() {
        return schema;
    }

    public void setConfigName(String configName) {
        this.configName = configName;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setProcess(TaskProgress process) {
        this.process = process;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setSchema(String schema) {
        this.schema = schema;
    }
}
