/*
 * Homework submission modelled as a GroupNewsBean subtype. It adds homework record, homework,
 * group and teacher ids plus a correction status, and parcels them after the parent's fields. It
 * overrides the parent's status and moment-id accessors, so code working through GroupNewsBean
 * reads correctStatus as the status and homeworkRecordId as the moment id.
 */
package com.ixrorel.promise.beans.course;

import android.os.Parcel;

import com.ixrorel.promise.beans.group.GroupNewsBean;

import com.google.gson.annotations.SerializedName;

public class HomeworkSubmitBean extends GroupNewsBean {

    public HomeworkSubmitBean() {
    }

    /**
     * super(in) must run first so the parent's fields are consumed before these five values. The
     * five are read in the order writeToParcel appends them.
     */
    public HomeworkSubmitBean(Parcel in) {
        super(in);
        homeworkRecordId = in.readString();
        homeworkId = in.readString();
        groupId = in.readString();
        teacherId = in.readString();
        correctStatus = in.readInt();
    }

    public static final Creator<HomeworkSubmitBean> CREATOR = new Creator<HomeworkSubmitBean>() {
        @Override
        public HomeworkSubmitBean createFromParcel(Parcel in) {
            return new HomeworkSubmitBean(in);
        }

        @Override
        public HomeworkSubmitBean[] newArray(int size) {
            return new HomeworkSubmitBean[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(this.homeworkRecordId);
        dest.writeString(this.homeworkId);
        dest.writeString(this.groupId);
        dest.writeString(this.teacherId);
        dest.writeInt(this.correctStatus);
    }

    public String getGroupId() {
        return groupId;
    }

    public String getHomeworkId() {
        return homeworkId;
    }

    public String getTeacherId() {
        return teacherId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public void setHomeworkId(String homeworkId) {
        this.homeworkId = homeworkId;
    }

    public void setTeacherId(String teacherId) {
        this.teacherId = teacherId;
    }

    @SerializedName("homeworkRecordId")
    public String homeworkRecordId;
    @SerializedName("homeworkId")
    public String homeworkId;
    @SerializedName("groupId")
    public String groupId;
    @SerializedName("teacherId")
    public String teacherId;
    @SerializedName("correctStatus")
    public int correctStatus;

    @Override
    public int getStatus() {
        return correctStatus;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Stores the value as homeworkRecordId, so setMomentId and getMomentId round-trip through the
     * record id. For example, setMomentId("r1") makes getMomentId() return "r1".
     */
    @Override
    public void setMomentId(String homeworkRecordId) {
        this.homeworkRecordId = homeworkRecordId;
    }

    @Override
    public void setStatus(int status) {
        this.correctStatus = status;
    }

    @Override
    public String getMomentId() {
        return homeworkRecordId;
    }
}
