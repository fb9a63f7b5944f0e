/*
 * Course entry model that extends HobbyBean with a course title, teacher name, group type, start
 * time, content count, watch progress and teaching mode. Gson fills it from JSON through the
 * @SerializedName keys, or it is rebuilt from a Parcel. The Parcel constructor and writeToParcel
 * must move these seven fields in the same order, after the parent's own fields. CREATOR routes
 * unparceling through that constructor.
 */
package com.ixrorel.promise.beans.course;

import android.os.Parcel;

import com.ixrorel.promise.beans.hobby.HobbyBean;

import com.google.gson.annotations.SerializedName;

public class ClassBean extends HobbyBean {

    public ClassBean() {
    }

    /**
     * Reads the parent's fields first through super(in), then this class's fields in exactly the
     * order writeToParcel writes them. A new field must be added at the same position in both
     * methods; otherwise later values are read from the wrong offsets, for example a long read
     * where an int was written.
     */
    public ClassBean(Parcel in) {
        super(in);
        courseTitle = in.readString();
        teacherName = in.readString();
        groupType = in.readInt();
        startTime = in.readLong();
        totalContentCount = in.readInt();
        watchProgress = in.readInt();
        teachingMode = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(courseTitle);
        dest.writeString(teacherName);
        dest.writeInt(groupType);
        dest.writeLong(startTime);
        dest.writeInt(totalContentCount);
        dest.writeInt(watchProgress);
        dest.writeInt(teachingMode);
    }

    /**
     * Hides the parent's CREATOR, so unparceling a ClassBean yields this subclass with its extra
     * fields rather than a plain parent instance.
     */
    public static final Creator<ClassBean> CREATOR = new Creator<ClassBean>() {
        @Override
        public ClassBean createFromParcel(Parcel in) {
            return new ClassBean(in);
        }

        @Override
        public ClassBean[] newArray(int size) {
            return new ClassBean[size];
        }
    };

    @SerializedName("courseTitle")
    public String courseTitle;
    @SerializedName("teacherName")
    public String teacherName;
    @SerializedName("groupType")
    public int groupType;
    @SerializedName("startTime")
    public long startTime;
    @SerializedName("totalContentCount")
    public int totalContentCount;
    @SerializedName("watchProgress")
    public int watchProgress;
    @SerializedName("teachingMode")
    public int teachingMode;

    public int getWatchProgress() {
        return watchProgress;
    }

    public int getGroupType() {
        return groupType;
    }

    public long getStartTime() {
        return startTime;
    }

    public String getCourseTitle() {
        return courseTitle;
    }

    public String getTeacherName() {
        return teacherName;
    }

    public int getTeachingMode() {
        return teachingMode;
    }

    public int getTotalContentCount() {
        return totalContentCount;
    }

    public void setGroupType(int groupType) {
        this.groupType = groupType;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setCourseTitle(String courseTitle) {
        this.courseTitle = courseTitle;
    }

    public void setTeacherName(String teacherName) {
        this.teacherName = teacherName;
    }

    public void setTeachingMode(int teachingMode) {
        this.teachingMode = teachingMode;
    }

    public void setTotalContentCount(int totalContentCount) {
        this.totalContentCount = totalContentCount;
    }

    public void setWatchProgress(int watchProgress) {
        this.watchProgress = watchProgress;
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
