/*
 * Describes a task. Gson fills it from JSON and, when Expose is honoured, writes back only a
 * subset of fields. Android moves it between components as a Parcelable, and equals and hashCode
 * make taskId its identity in collections. OptionBean fields hold each adjustable setting with its
 * range, and Background holds the colour setting. writeToParcel and the Parcel constructor move
 * scalars, nested Parcelables and flags in one fixed order. Of the client-only flags, selected and
 * modified go through the parcel; added and disabled do not, so they reset to false after a round
 * trip.
 */
package com.ixrorel.promise.beans.task;

import android.os.Parcel;
import android.os.Parcelable;

import com.ixrorel.promise.library.bean.CoverBean;

import androidx.annotation.Nullable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class DefaultTaskBean implements Parcelable {
    /**
     * Expose takes effect only on a Gson built with excludeFieldsWithoutExposeAnnotation. Under
     * such a Gson, fields marked serialize = false (covers, colorSetting, taskType, useCount) are
     * read from JSON but never written back, and fields with both flags false are skipped in both
     * directions. Without that option, Gson handles these fields regardless of the annotation.
     */
    @Expose
    @SerializedName("taskId")
    public String taskId;
    @Expose
    @SerializedName("name")
    public String name;
    @Expose
    @SerializedName("content")
    public String content;

    @Expose(serialize = false)
    //封面
    @SerializedName("covers")
    public CoverBean covers;
    @Expose
    @SerializedName("coverImgName")
    public String coverImgName;
    @Expose
    @SerializedName("weight")
    public int weight;
    @Expose(serialize = false)
    @SerializedName("colorSetting")
    public Background colorSetting;
    @Expose(serialize = false)
    @SerializedName("taskType")
    public int taskType;
    @Expose
    @SerializedName("categoryId")
    public int categoryId;
    @Expose
    @SerializedName("reward")
    public OptionBean reward;
    @Expose
    @SerializedName("punish")
    public OptionBean punish;
    @Expose
    @SerializedName("durationRequire")
    public OptionBean durationRequire;
    @Expose
    @SerializedName("timeRequire")
    public OptionBean timeRequire;
    @Expose
    @SerializedName("quantityRequire")
    public OptionBean quantityRequire;

    @Expose
    @SerializedName("frequency")
    public OptionBean frequency;

    /**
     * writeIntArray records null as -1 and createIntArray turns that back into null, so a missing
     * week list stays null after parcelling.
     */
    @Expose
    @SerializedName("weekList")
    public int[] weekList;
    /**
     * Starts at -1. Because the class has a no-argument constructor, Gson runs this initializer,
     * so a JSON object without "remindTime" leaves -1 rather than 0.
     */
    @Expose
    @SerializedName("remindTime")
    public int remindTime = -1;
    @Expose
    @SerializedName("uploadResource")
    public int uploadResource;

    /**
     * 使用次数
     */
    @Expose(serialize = false)
    @SerializedName("useCount")
    public int useCount;

    /**
     * 额外数据
     */
    @Expose(serialize = false, deserialize = false)
    public String extra;

    /**
     * 仅在客户端使用，不参与序列化
     */
    @Expose(serialize = false, deserialize = false)
    public boolean selected;

    /**
     * 仅在客户端使用，不参与序列化
     */
    @Expose(serialize = false, deserialize = false)
    public boolean modified;
    /**
     * Already in the child's list: the search page ignores clicks on it.
     */
    @Expose(serialize = false, deserialize = false)
    public boolean added;
    /**
     * Shown under a disable layer in the market and not selectable there.
     */
    @Expose(serialize = false, deserialize = false)
    public boolean disabled;

    public DefaultTaskBean() {
    }

    public String getContent() {
        return content;
    }

    public CoverBean getCovers() {
        return covers;
    }

    public int getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
    }

    public void setCoverImgName(String coverImgName) {
        this.coverImgName = coverImgName;
    }

    public String getCoverImgName() {
        return coverImgName;
    }

    public String getName() {
        return name;
    }

    public void setCovers(CoverBean covers) {
        this.covers = covers;
    }

    public void setName(String name) {
        this.name = name;
    }

    public OptionBean getQuantityRequire() {
        return quantityRequire;
    }

    public int getUseCount() {
        return useCount;
    }

    public void setQuantityRequire(OptionBean quantityRequire) {
        this.quantityRequire = quantityRequire;
    }

    public String getTaskId() {
        return taskId;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public boolean isSelected() {
        return selected;
    }

    public boolean isModified() {
        return modified;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setModified(boolean modified) {
        this.modified = modified;
    }

    public boolean isAdded() {
        return added;
    }

    public void setAdded(boolean added) {
        this.added = added;
    }

    public boolean isDisabled() {
        return disabled;
    }

    public void setDurationRequire(OptionBean durationRequire) {
        this.durationRequire = durationRequire;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public String getExtra() {
        return extra;
    }

    public void setUseCount(int useCount) {
        this.useCount = useCount;
    }

    public int getUploadResource() {
        return uploadResource;
    }

    public void setFrequency(OptionBean frequency) {
        this.frequency = frequency;
    }

    public OptionBean getDurationRequire() {
        return durationRequire;
    }

    public void setTimeRequire(OptionBean timeRequire) {
        this.timeRequire = timeRequire;
    }

    public void setUploadResource(int uploadResource) {
        this.uploadResource = uploadResource;
    }

    public OptionBean getFrequency() {
        return frequency;
    }

    public OptionBean getTimeRequire() {
        return timeRequire;
    }

    public void setPunish(OptionBean punish) {
        this.punish = punish;
    }

    public void setReward(OptionBean reward) {
        this.reward = reward;
    }

    public OptionBean getPunish() {
        return punish;
    }

    public OptionBean getReward() {
        return reward;
    }

    public void setColorSetting(Background colorSetting) {
        this.colorSetting = colorSetting;
    }

    public Background getColorSetting() {
        return colorSetting;
    }

    public void setTaskType(int taskType) {
        this.taskType = taskType;
    }

    public int getTaskType() {
        return taskType;
    }

    /**
     * Rebuilds instances through the Parcel constructor; newArray only allocates an array of
     * nulls.
     */
    public static final Creator<DefaultTaskBean> CREATOR = new Creator<DefaultTaskBean>() {
        @Override
        public DefaultTaskBean createFromParcel(Parcel in) {
            return new DefaultTaskBean(in);
        }

        @Override
        public DefaultTaskBean[] newArray(int size) {
            return new DefaultTaskBean[size];
        }
    };

    public void setRemindTime(int remindTime) {
        this.remindTime = remindTime;
    }

    public int getRemindTime() {
        return remindTime;
    }

    public void setWeekList(int[] weekList) {
        this.weekList = weekList;
    }

    public int[] getWeekList() {
        return weekList;
    }

    public void setWeight(int weight) {
        this.weight = weight;
    }

    public int getWeight() {
        return weight;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Every OptionBean and Background goes through writeParcelable, which accepts null, so any
     * option may be absent. extra is written here even though Gson skips it under Expose. Booleans
     * travel as one byte each: 1 for true, 0 for false.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(taskId);
        parcel.writeString(name);
        parcel.writeString(content);
        parcel.writeParcelable(covers, i);
        parcel.writeString(coverImgName);
        parcel.writeInt(weight);
        parcel.writeParcelable(colorSetting, i);
        parcel.writeInt(taskType);
        parcel.writeInt(categoryId);
        parcel.writeParcelable(reward, i);
        parcel.writeParcelable(punish, i);
        parcel.writeParcelable(durationRequire, i);
        parcel.writeParcelable(timeRequire, i);
        parcel.writeParcelable(quantityRequire, i);
        parcel.writeParcelable(frequency, i);
        parcel.writeIntArray(weekList);
        parcel.writeInt(remindTime);
        parcel.writeInt(uploadResource);
        parcel.writeInt(useCount);
        parcel.writeString(extra);
        parcel.writeByte((byte) (selected ? 1 : 0));
        parcel.writeByte((byte) (modified ? 1 : 0));
    }

    /**
     * Mirrors writeToParcel field for field; a new field must go in at the same position in both
     * methods, or every later read shifts. added and disabled are not read, so a copy has them
     * false even if the original had them set. Any non-zero byte reads as true.
     */
    public DefaultTaskBean(Parcel parcel) {
        taskId = parcel.readString();
        name = parcel.readString();
        content = parcel.readString();
        covers = parcel.readParcelable(CoverBean.class.getClassLoader());
        coverImgName = parcel.readString();
        weight = parcel.readInt();
        colorSetting = parcel.readParcelable(Background.class.getClassLoader());
        taskType = parcel.readInt();
        categoryId = parcel.readInt();
        reward = parcel.readParcelable(OptionBean.class.getClassLoader());
        punish = parcel.readParcelable(OptionBean.class.getClassLoader());
        durationRequire = parcel.readParcelable(OptionBean.class.getClassLoader());
        timeRequire = parcel.readParcelable(OptionBean.class.getClassLoader());
        quantityRequire = parcel.readParcelable(OptionBean.class.getClassLoader());
        frequency = parcel.readParcelable(OptionBean.class.getClassLoader());
        weekList = parcel.createIntArray();
        remindTime = parcel.readInt();
        uploadResource = parcel.readInt();
        useCount = parcel.readInt();
        extra = parcel.readString();
        selected = parcel.readByte() != 0;
        modified = parcel.readByte() != 0;
    }

    /**
     * Equality depends only on taskId, so a copy rebuilt from a parcel or JSON with a different
     * name or flags still matches the original, and List.contains or remove will find it. A bean
     * whose taskId is null equals only itself.
     */
    @Override
    public boolean equals(@Nullable Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof DefaultTaskBean)) return false;
        return taskId != null && taskId.equals(((DefaultTaskBean) obj).taskId);
    }

    /**
     * Consistent with equals: equal beans share a taskId and therefore a hash, and every bean with
     * a null taskId hashes to 0.
     */
    @Override
    public int hashCode() {
        return taskId == null ? 0 : taskId.hashCode();
    }
}
