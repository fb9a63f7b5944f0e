/*
 * Full course detail that extends CourseBean with seat counts, tips, configuration text, open,
 * start and end times, lesson and trial lesson lists, teachers, image content and a media object.
 * Gson fills it from JSON through the @SerializedName keys. For Parcel transfer, the parent's
 * twelve fields come first, then this class's fields in the order writeToParcel emits them, and
 * the constructor reads them back in that same order. The lesson and teacher lists go through
 * writeList/readList, while the image list uses the typed-list calls, so each write must stay
 * paired with its matching read.
 */
package com.ixrorel.promise.beans.course;

import android.os.Parcel;
import android.os.Parcelable;

import com.ixrorel.promise.beans.media.ImageBean;
import com.ixrorel.promise.beans.task.MediaBean;

import java.util.ArrayList;
import java.util.List;

import com.google.gson.annotations.SerializedName;

/**
 * 课程详情实体类
 */
public class CourseDetailBean extends CourseBean {

    @SerializedName("number")
    public int number;
    @SerializedName("surplusNumber")
    public int surplusNumber;
    @SerializedName("tips")
    public String tips;
    @SerializedName("configure")
    public String configure;
    @SerializedName("openTime")
    public long openTime;
    @SerializedName("startTime")
    public long startTime;
    @SerializedName("endTime")
    public long endTime;
    @SerializedName("courseContentList")
    public List<LessonBean> courseContentList;
    @SerializedName("auditionCourseContentList")
    public List<LessonBean> auditionCourseContentList;
    @SerializedName("groupCourseTeacherResponses")
    public List<TeacherBean> groupCourseTeacherResponses;
    @SerializedName("content")
    public List<ImageBean> content;
    @SerializedName("mediaMap")
    public MediaBean mediaMap;

    public CourseDetailBean() {
        super();
    }

    /**
     * super(in) consumes CourseBean's fields before any of these are read. Without that first
     * call, every value below would be read from the parent's offsets.
     */
    public CourseDetailBean(Parcel in) {
        super(in);
        number = in.readInt();
        surplusNumber = in.readInt();
        tips = in.readString();
        configure = in.readString();
        this.openTime = in.readLong();
        this.startTime = in.readLong();
        this.endTime = in.readLong();
        // The three lists are created before reading because readList appends into a list supplied
        // by the caller instead of returning a new one. As a result, these three lists are never
        // null after unparceling.
        this.courseContentList = new ArrayList<>();
        this.auditionCourseContentList = new ArrayList<>();
        this.groupCourseTeacherResponses = new ArrayList<>();
        // The element classes' own loaders are passed so readList can resolve the concrete
        // Parcelable classes recorded by writeList.
        in.readList(courseContentList, LessonBean.class.getClassLoader());
        in.readList(auditionCourseContentList, LessonBean.class.getClassLoader());
        in.readList(groupCourseTeacherResponses, TeacherBean.class.getClassLoader());
        // createTypedArrayList pairs with writeTypedList and uses ImageBean.CREATOR directly, so
        // no class names are stored for this list. A null list written there is read back as null.
        this.content = in.createTypedArrayList(ImageBean.CREATOR);
        this.mediaMap = in.readParcelable(MediaBean.class.getClassLoader());
    }

    public static final Parcelable.Creator<CourseDetailBean> CREATOR = new
            Parcelable.Creator<CourseDetailBean>() {
        @Override
        public CourseDetailBean createFromParcel(Parcel source) {
            return new CourseDetailBean(source);
        }

        @Override
        public CourseDetailBean[] newArray(int size) {
            return new CourseDetailBean[size];
        }
    };

    /**
     * Calls the parent first, then writes number, surplusNumber, tips, configure, the three times,
     * the three untyped lists, the typed image list and mediaMap. The Parcel constructor reads
     * them in this exact sequence.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(this.number);
        dest.writeInt(this.surplusNumber);
        dest.writeString(this.tips);
        dest.writeString(this.configure);
        dest.writeLong(this.openTime);
        dest.writeLong(this.startTime);
        dest.writeLong(this.endTime);
        dest.writeList(courseContentList);
        dest.writeList(auditionCourseContentList);
        dest.writeList(groupCourseTeacherResponses);
        dest.writeTypedList(content);
        dest.writeParcelable(mediaMap, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public int getNumber() {
        return number;
    }

    public int getSurplusNumber() {
        return surplusNumber;
    }

    public String getTips() {
        return tips;
    }

    public String getConfigure() {
        return configure;
    }

    public long getOpenTime() {
        return openTime;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public List<LessonBean> getCourseContentList() {
        return courseContentList;
    }

    public List<LessonBean> getAuditionCourseContentList() {
        return auditionCourseContentList;
    }

    public List<TeacherBean> getGroupCourseTeacherResponses() {
        return groupCourseTeacherResponses;
    }

    public List<ImageBean> getContent() {
        return content;
    }

    public MediaBean getMediaMap() {
        return mediaMap;
    }

    public void setCourseContentList(List<LessonBean> courseContentList) {
        this.courseContentList = courseContentList;
    }

    public void setConfigure(String configure) {
        this.configure = configure;
    }

    public void setContent(List<ImageBean> content) {
        this.content = content;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public void setMediaMap(MediaBean mediaMap) {
        this.mediaMap = mediaMap;
    }

    public void setNumber(int number) {
        this.number = number;
    }

    public void setOpenTime(long openTime) {
        this.openTime = openTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setSurplusNumber(int surplusNumber) {
        this.surplusNumber = surplusNumber;
    }

    public void setGroupCourseTeacherResponses(List<TeacherBean> groupCourseTeacherResponses) {
        this.groupCourseTeacherResponses = groupCourseTeacherResponses;
    }

    public void setTips(String tips) {
        this.tips = tips;
    }

    public void setAuditionCourseContentList(List<LessonBean> auditionCourseContentList) {
        this.auditionCourseContentList = auditionCourseContentList;
    }
}
