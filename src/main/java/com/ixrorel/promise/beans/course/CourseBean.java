/*
 * Parcelable course summary holding ids, the organization, a cover, title, description, price,
 * lesson count, a scheme string, teaching mode and close time. Gson fills the public fields from
 * the JSON keys given by @SerializedName. The Parcel constructor and writeToParcel copy the same
 * twelve fields in one fixed order. CourseDetailBean and CourseRecommendBean extend this class and
 * append their own fields after these, so this base order is the prefix both subclasses depend on.
 */
package com.ixrorel.promise.beans.course;

import android.os.Parcel;
import android.os.Parcelable;

import com.ixrorel.promise.library.bean.CoverBean;

import com.google.gson.annotations.SerializedName;

/**
 * 课程信息
 */
public class CourseBean implements Parcelable {

    @SerializedName("courseId")
    public String courseId;
    @SerializedName("groupId")
    public String groupId;
    @SerializedName("organizationId")
    public String organizationId;
    @SerializedName("organizationName")
    public String organizationName;
    @SerializedName("cover")
    public CoverBean cover;
    @SerializedName("title")
    public String title;
    @SerializedName("describe")
    public String describe;
    @SerializedName("displayPrice")
    public int displayPrice;
    @SerializedName("courseCount")
    public int courseCount;
    @SerializedName("scheme")
    public String scheme;
    @SerializedName("teachingMode")
    public int teachingMode;
    @SerializedName("closeTime")
    public long closeTime;

    /**
     * Rebuilds a plain CourseBean. Each subclass declares its own CREATOR so that its extra fields
     * are read too.
     */
    public static final Creator<CourseBean> CREATOR = new Creator<CourseBean>() {
        @Override
        public CourseBean createFromParcel(Parcel source) {
            return new CourseBean(source);
        }

        @Override
        public CourseBean[] newArray(int size) {
            return new CourseBean[size];
        }
    };

    public CourseBean() {
    }

    /**
     * Field order mirrors writeToParcel exactly. The cover is read with CoverBean's class loader
     * because writeParcelable stores the concrete class name, which readParcelable must be able to
     * resolve. A null cover comes back as null.
     */
    public CourseBean(Parcel in) {
        this.courseId = in.readString();
        this.groupId = in.readString();
        this.organizationId = in.readString();
        this.organizationName = in.readString();
        this.cover = in.readParcelable(CoverBean.class.getClassLoader());
        this.title = in.readString();
        this.describe = in.readString();
        this.displayPrice = in.readInt();
        this.courseCount = in.readInt();
        this.scheme = in.readString();
        this.teachingMode = in.readInt();
        this.closeTime = in.readLong();
    }

    /**
     * Writes in the same sequence the Parcel constructor reads. Subclasses call this first and
     * then append their fields, so inserting a field here also shifts every subclass field.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.courseId);
        dest.writeString(this.groupId);
        dest.writeString(this.organizationId);
        dest.writeString(this.organizationName);
        dest.writeParcelable(this.cover, flags);
        dest.writeString(this.title);
        dest.writeString(this.describe);
        dest.writeInt(this.displayPrice);
        dest.writeInt(this.courseCount);
        dest.writeString(this.scheme);
        dest.writeInt(this.teachingMode);
        dest.writeLong(this.closeTime);
    }

    /**
     * Reports no special contents such as file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    public String getCourseId() {
        return courseId;
    }

    public String getGroupId() {
        return groupId;
    }

    public String getOrganizationId() {
        return organizationId;
    }

    public String getOrganizationName() {
        return organizationName;
    }

    public CoverBean getCover() {
        return cover;
    }

    public String getTitle() {
        return title;
    }

    public String getDescribe() {
        return describe;
    }

    public int getDisplayPrice() {
        return displayPrice;
    }

    public int getCourseCount() {
        return courseCount;
    }

    public String getScheme() {
        return scheme;
    }

    public int getTeachingMode() {
        return teachingMode;
    }

    public long getCloseTime() {
        return closeTime;
    }

    public void setCourseId(String courseId) {
        this.courseId = courseId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public void setOrganizationId(String organizationId) {
        this.organizationId = organizationId;
    }

    public void setOrganizationName(String organizationName) {
        this.organizationName = organizationName;
    }

    public void setCover(CoverBean cover) {
        this.cover = cover;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDescribe(String describe) {
        this.describe = describe;
    }

    public void setDisplayPrice(int displayPrice) {
        this.displayPrice = displayPrice;
    }

    public void setCourseCount(int courseCount) {
        this.courseCount = courseCount;
    }

    public void setScheme(String scheme) {
        this.scheme = scheme;
    }

    public void setTeachingMode(int teachingMode) {
        this.teachingMode = teachingMode;
    }

    public void setCloseTime(long closeTime) {
        this.closeTime = closeTime;
    }
}
