/*
 * Homework record model carrying ids for the resource, record, moment, group, teacher and child,
 * plus a name, summary, display name, resource type, correction status, audio, image and video
 * lists, and a creation time. Gson fills it from JSON through the @SerializedName keys. The Parcel
 * constructor and writeToParcel move all fifteen fields in one shared order, with the three media
 * lists sent as typed lists. The CorrectStatus constants give names to the four correctStatus
 * values 0 to 3.
 */
package com.ixrorel.promise.beans.course;

import android.os.Parcel;
import android.os.Parcelable;

import com.ixrorel.promise.beans.media.AudioBean;
import com.ixrorel.promise.beans.media.ImageBean;
import com.ixrorel.promise.beans.media.VideoBean;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.List;

import com.google.gson.annotations.SerializedName;

/**
 * 作业bean类
 */
public class HomeworkBean implements Parcelable {

    /**
     * Source-retention annotation whose constants name the correction states: 0 unsubmitted, 1
     * pending, 2 corrected and 3 returned. It is not kept at runtime, so the annotated field stays
     * a plain int and accepts any value.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface CorrectStatus {
        int STATUS_UNSUBMITTED = 0;
        int STATUS_PENDING = 1;
        int STATUS_CORRECTED = 2;
        int STATUS_RETURNED = 3;
    }

    @SerializedName("resourceId")
    public String resourceId;
    @SerializedName("homeworkRecordId")
    public String homeworkRecordId;
    @SerializedName("momentId")
    public String momentId;
    @SerializedName("groupId")
    public String groupId;
    @SerializedName("name")
    public String name;
    @SerializedName("summary")
    public String summary;
    @SerializedName("resourceType")
    public int resourceType;
    /**
     * Holds one of the CorrectStatus values. Neither Gson nor setCorrectStatus checks the range,
     * so a server value such as 5 is stored and parceled unchanged.
     */
    @SerializedName("correctStatus")
    public int correctStatus;
    @SerializedName("teacherId")
    public String teacherId;
    @SerializedName("displayName")
    public String displayName;
    /**
     * Media attachments are kept in a separate list per kind. Gson leaves a list null when its key
     * is absent, so getAudios, getImgs and getVideos may return null.
     */
    @SerializedName("audios")
    public List<AudioBean> audios;
    @SerializedName("imgs")
    public List<ImageBean> imgs;
    @SerializedName("videos")
    public List<VideoBean> videos;
    @SerializedName("createTime")
    public long createTime;
    @SerializedName("childId")
    public String childId;

    public HomeworkBean() {
    }

    /**
     * Reads the fields in the exact order writeToParcel writes them. The media lists use each
     * type's CREATOR, so they round-trip without class names, and a null list comes back as null
     * rather than empty.
     */
    public HomeworkBean(Parcel in) {
        resourceId = in.readString();
        homeworkRecordId = in.readString();
        momentId = in.readString();
        groupId = in.readString();
        name = in.readString();
        summary = in.readString();
        resourceType = in.readInt();
        correctStatus = in.readInt();
        teacherId = in.readString();
        displayName = in.readString();
        audios = in.createTypedArrayList(AudioBean.CREATOR);
        imgs = in.createTypedArrayList(ImageBean.CREATOR);
        videos = in.createTypedArrayList(VideoBean.CREATOR);
        createTime = in.readLong();
        childId = in.readString();
    }

    public static final Creator<HomeworkBean> CREATOR = new Creator<HomeworkBean>() {
        @Override
        public HomeworkBean createFromParcel(Parcel in) {
            return new HomeworkBean(in);
        }

        @Override
        public HomeworkBean[] newArray(int size) {
            return new HomeworkBean[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Must keep the Parcel constructor's field order: six strings, two ints, two strings, three
     * typed lists, a long and a final string. Inserting a field in only one of the two places
     * makes every later read land on the wrong value.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(resourceId);
        dest.writeString(homeworkRecordId);
        dest.writeString(momentId);
        dest.writeString(groupId);
        dest.writeString(name);
        dest.writeString(summary);
        dest.writeInt(resourceType);
        dest.writeInt(correctStatus);
        dest.writeString(this.teacherId);
        dest.writeString(displayName);
        dest.writeTypedList(audios);
        dest.writeTypedList(imgs);
        dest.writeTypedList(videos);
        dest.writeLong(createTime);
        dest.writeString(childId);
    }

    public int getCorrectStatus() {
        return correctStatus;
    }

    public String getHomeworkRecordId() {
        return homeworkRecordId;
    }

    public String getSummary() {
        return summary;
    }

    public String getTeacherId() {
        return teacherId;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getName() {
        return name;
    }

    public int getResourceType() {
        return resourceType;
    }

    public List<VideoBean> getVideos() {
        return videos;
    }

    public void setAudios(List<AudioBean> audios) {
        this.audios = audios;
    }

    public List<AudioBean> getAudios() {
        return audios;
    }

    public void setChildId(String childId) {
        this.childId = childId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public void setResourceId(String resourceId) {
        this.resourceId = resourceId;
    }

    public String getChildId() {
        return childId;
    }

    public void setImgs(List<ImageBean> imgs) {
        this.imgs = imgs;
    }

    public void setMomentId(String momentId) {
        this.momentId = momentId;
    }

    public void setCorrectStatus(int correctStatus) {
        this.correctStatus = correctStatus;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setHomeworkRecordId(String homeworkRecordId) {
        this.homeworkRecordId = homeworkRecordId;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public void setTeacherId(String teacherId) {
        this.teacherId = teacherId;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getResourceId() {
        return resourceId;
    }

    public void setResourceType(int resourceType) {
        this.resourceType = resourceType;
    }

    public void setVideos(List<VideoBean> videos) {
        this.videos = videos;
    }

    public List<ImageBean> getImgs() {
        return imgs;
    }

    public String getMomentId() {
        return momentId;
    }

}
