/*
 * Describes one task for the child given by childId. It holds reward, punish and frequency values,
 * times, a cover, color settings, a record, tags and an optional activity. Gson fills it from
 * JSON, and Android components pass it to each other as a Parcelable. The Parcel constructor reads
 * all twenty-two fields in the order writeToParcel writes them. CoverBean, Background,
 * AppraisalBean and TaskActiveBean are nested as Parcelables, and the tags go as a typed list.
 * Equality and hashing depend on taskId alone, so copies of a task that differ only in selection
 * or position count as one element in sets and maps.
 */
package com.ixrorel.promise.beans.task;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Nullable;

import com.ixrorel.promise.library.bean.CoverBean;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class TaskBean implements Parcelable {

    /**
     * 任务ID
     */
    @SerializedName("taskId")
    public String taskId;
    /**
     * 儿童ID
     */
    @SerializedName("childId")
    public String childId;
    /**
     * 任务名称
     */
    @SerializedName("name")
    public String name;
    /**
     * 完成内容
     */
    @SerializedName("finishContent")
    public String finishContent;
    /**
     * 图标
     */
    @SerializedName("covers")
    public CoverBean covers;
    /**
     * 背景颜色信息
     */
    @SerializedName("colorSetting")
    public Background colorSetting;
    /**
     * 奖励值
     */
    @SerializedName("rewardValue")
    public int rewardValue;
    /**
     * 惩罚值
     */
    @SerializedName("punishValue")
    public int punishValue;
    /**
     * 频率值
     */
    @SerializedName("frequencyValue")
    public int frequencyValue;
    /**
     * 任务时间
     */
    @SerializedName("taskTime")
    public long taskTime;
    /**
     * 任务记录
     */
    @SerializedName("record")
    public AppraisalBean record;
    /**
     * 使用次数
     */
    @SerializedName("useCount")
    public int useCount;
    /**
     * 创建用户ID
     */
    @SerializedName("createUserId")
    public long createUserId;
    /**
     * 任务记录天数
     */
    @SerializedName("taskRecordDay")
    public int taskRecordDay;
    /**
     * 提醒时间
     */
    @SerializedName("remindTime")
    public long remindTime;
    /**
     * 任务自己排名
     */
    @SerializedName("taskRecordRank")
    public int taskRecordRank;
    /**
     * 资源是否必须上传
     */
    @SerializedName("uploadResource")
    public int uploadResource;
    /**
     * 任务类型
     */
    @SerializedName("taskType")
    public int taskType;
    /**
     * 标签
     */
    @SerializedName("taskTags")
    public List<TaskTagBean> taskTags;
    /**
     * 任务活动
     */
    @SerializedName("activity")
    public TaskActiveBean activity;
    /**
     * 是否被选中
     */
    public boolean selected;
    /**
     * 位置，默认-1
     */
    public int position = -1;

    /**
     * position starts at -1 from its initializer and selected starts false. Every other field
     * keeps its Java default until it is set or filled from JSON.
     */
    public TaskBean() {

    }

    public static final Creator<TaskBean> CREATOR = new Creator<TaskBean>() {
        @Override
        public TaskBean createFromParcel(Parcel parcel) {
            return new TaskBean(parcel);
        }

        @Override
        public TaskBean[] newArray(int i) {
            return new TaskBean[i];
        }
    };

    /**
     * Each read must follow the sequence in writeToParcel step for step. Inserting or removing a
     * field on only one side shifts every later value into the wrong field.
     */
    public TaskBean(Parcel parcel) {
        taskId = parcel.readString();
        childId = parcel.readString();
        name = parcel.readString();
        finishContent = parcel.readString();
        // readParcelable reads the class name that writeParcelable stored and finds its Creator
        // through the given class loader. A null written on the other side comes back as null.
        covers = parcel.readParcelable(CoverBean.class.getClassLoader());
        colorSetting = parcel.readParcelable(Background.class.getClassLoader());
        rewardValue = parcel.readInt();
        punishValue = parcel.readInt();
        frequencyValue = parcel.readInt();
        taskTime = parcel.readLong();
        // A task with no record was written as null and is restored as null, so callers must still
        // check getRecord for null after unparceling.
        record = parcel.readParcelable(AppraisalBean.class.getClassLoader());
        useCount = parcel.readInt();
        createUserId = parcel.readLong();
        taskRecordDay = parcel.readInt();
        remindTime = parcel.readLong();
        taskRecordRank = parcel.readInt();
        uploadResource = parcel.readInt();
        taskType = parcel.readInt();
        // This pairs with writeTypedList and builds each element through TaskTagBean.CREATOR. A
        // null list comes back as null, and an empty list comes back as an empty ArrayList.
        taskTags = parcel.createTypedArrayList(TaskTagBean.CREATOR);
        // The nested activity loses its process value on the way through, because TaskActiveBean
        // does not write that field to the Parcel.
        activity = parcel.readParcelable(TaskActiveBean.class.getClassLoader());
        // The boolean travels as one byte, and any nonzero value reads as true. For example,
        // written 1 reads true and written 0 reads false.
        selected = parcel.readByte() != 0;
        // position is the last value both written and read, so an unset -1 survives the round trip
        // unchanged.
        position = parcel.readInt();
    }

    @Override
    public boolean equals(@Nullable Object obj) {
        if (this == obj) {
            return true;
        }
        // instanceof is false for a null argument, so equals(null) returns false before taskId is
        // touched.
        if (!(obj instanceof TaskBean)) {
            return false;
        }
        // Only taskId decides equality. For example, two beans with taskId "a" and positions 0 and
        // 3 are equal, even if their names or selection differ.
        return this.taskId.equals(((TaskBean) obj).taskId);
    }

    /**
     * This agrees with equals, so equal ids give equal hashes. A null taskId hashes to 0.
     */
    @Override
    public int hashCode() {
        return taskId == null ? 0 : taskId.hashCode();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The flags argument is passed on to every nested writeParcelable call, so the same write
     * flags reach the cover, color setting, record and activity.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(taskId);
        parcel.writeString(childId);
        parcel.writeString(name);
        parcel.writeString(finishContent);
        parcel.writeParcelable(covers, i);
        parcel.writeParcelable(colorSetting, i);
        parcel.writeInt(rewardValue);
        parcel.writeInt(punishValue);
        parcel.writeInt(frequencyValue);
        parcel.writeLong(taskTime);
        parcel.writeParcelable(record, i);
        parcel.writeInt(useCount);
        parcel.writeLong(createUserId);
        parcel.writeInt(taskRecordDay);
        parcel.writeLong(remindTime);
        parcel.writeInt(taskRecordRank);
        parcel.writeInt(uploadResource);
        parcel.writeInt(taskType);
        parcel.writeTypedList(taskTags);
        parcel.writeParcelable(activity, i);
        // Encodes selected as 1 or 0, the form the Parcel constructor decodes with its nonzero
        // check.
        parcel.writeByte((byte) (selected ? 1 : 0));
        parcel.writeInt(position);
    }

    public Background getColorSetting() {
        return colorSetting;
    }

    public boolean isSelected() {
        return selected;
    }

    public String getChildId() {
        return childId;
    }

    public int getFrequencyValue() {
        return frequencyValue;
    }

    public int getPunishValue() {
        return punishValue;
    }

    public int getRewardValue() {
        return rewardValue;
    }

    public int getUseCount() {
        return useCount;
    }

    public CoverBean getCovers() {
        return covers;
    }

    public int getUploadResource() {
        return uploadResource;
    }

    public AppraisalBean getRecord() {
        return record;
    }

    public long getCreateUserId() {
        return createUserId;
    }

    public long getRemindTime() {
        return remindTime;
    }

    public String getFinishContent() {
        return finishContent;
    }

    public String getName() {
        return name;
    }

    public String getTaskId() {
        return taskId;
    }

    public long getTaskTime() {
        return taskTime;
    }

    public void setFrequencyValue(int frequencyValue) {
        this.frequencyValue = frequencyValue;
    }

    public int getTaskRecordDay() {
        return taskRecordDay;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public int getTaskRecordRank() {
        return taskRecordRank;
    }

    public int getPosition() {
        return position;
    }

    public void setChildId(String childId) {
        this.childId = childId;
    }

    public void setColorSetting(Background colorSetting) {
        this.colorSetting = colorSetting;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setFinishContent(String finishContent) {
        this.finishContent = finishContent;
    }

    public void setRecord(AppraisalBean record) {
        this.record = record;
    }

    public void setUploadResource(int uploadResource) {
        this.uploadResource = uploadResource;
    }

    public void setCovers(CoverBean covers) {
        this.covers = covers;
    }

    public void setCreateUserId(long createUserId) {
        this.createUserId = createUserId;
    }

    public void setUseCount(int useCount) {
        this.useCount = useCount;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    public void setTaskType(int taskType) {
        this.taskType = taskType;
    }

    public int getTaskType() {
        return taskType;
    }

    public void setPunishValue(int punishValue) {
        this.punishValue = punishValue;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setRemindTime(long remindTime) {
        this.remindTime = remindTime;
    }

    public void setTaskRecordDay(int taskRecordDay) {
        this.taskRecordDay = taskRecordDay;
    }

    public void setRewardValue(int rewardValue) {
        this.rewardValue = rewardValue;
    }

    public void setTaskRecordRank(int taskRecordRank) {
        this.taskRecordRank = taskRecordRank;
    }

    public void setTaskTags(List<TaskTagBean> taskTags) {
        this.taskTags = taskTags;
    }

    public void setTaskTime(long taskTime) {
        this.taskTime = taskTime;
    }

    public List<TaskTagBean> getTaskTags() {
        return taskTags;
    }

    public void setActivity(TaskActiveBean activity) {
        this.activity = activity;
    }

    public TaskActiveBean getActivity() {
        return activity;
    }
}
