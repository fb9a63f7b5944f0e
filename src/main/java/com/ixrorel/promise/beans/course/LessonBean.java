/*
 * Lesson model extending UniversityFeedLiveBean with a live mode, start time, teacher name,
 * version, tips, watch progress, screen type and playback video. Gson fills it from JSON through
 * the @SerializedName keys. Parcel transfer writes the parent's fields first and then these eight
 * in a fixed order, which the Parcel constructor reads back. CourseDetailBean carries lists of it
 * through writeList/readList, which find this class's CREATOR when rebuilding each element.
 */
package com.ixrorel.promise.beans.course;

import android.os.Parcel;

import com.ixrorel.promise.beans.media.VideoBean;
import com.ixrorel.promise.beans.university.UniversityAuthorBean;
import com.ixrorel.promise.beans.university.UniversityFeedLiveBean;

import com.google.gson.annotations.SerializedName;

/**
 * 课时实体类
 */
public class LessonBean extends UniversityFeedLiveBean {

    /**
     * Constants 0, 1 and 2 for the liveMode field. They are declared short but assign directly to
     * the int field.
     */
    public @interface LiveMode {
        short MODE_NORMAL = 0;
        short MODE_LIVE = 1;
        short MODE_PLAYBACK = 2;
    }

    @SerializedName("liveMode")
    public int liveMode = LiveMode.MODE_LIVE; // 当前课程状态
    @SerializedName("startTime")
    public long startTime; // 课程开始时间
    @SerializedName("teacherName")
    public String teacherName; // 老师名字
    @SerializedName("version")
    public String version;
    @SerializedName("tips")
    public String tips;
    @SerializedName("watchProgress")
    public int watchProgress;
    @SerializedName("screenType")
    public int screenType; // 1、2 横屏课堂
    @SerializedName("playback")
    public VideoBean playback; // 回看视频

    public LessonBean() {
        super();
    }

    /**
     * super(in) must consume the parent's fields first. The eight values then follow
     * writeToParcel's order, ending with playback, which is read through VideoBean's class loader
     * and may be null.
     */
    public LessonBean(Parcel in) {
        super(in);
        liveMode = in.readInt();
        startTime = in.readLong();
        teacherName = in.readString();
        version = in.readString();
        tips = in.readString();
        watchProgress = in.readInt();
        screenType = in.readInt();
        playback = in.readParcelable(VideoBean.class.getClassLoader());
    }

    public static final Creator<LessonBean> CREATOR = new Creator<LessonBean>() {
        @Override
        public LessonBean createFromParcel(Parcel in) {
            return new LessonBean(in);
        }

        @Override
        public LessonBean[] newArray(int size) {
            return new LessonBean[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(liveMode);
        dest.writeLong(startTime);
        dest.writeString(teacherName);
        dest.writeString(version);
        dest.writeString(tips);
        dest.writeInt(watchProgress);
        dest.writeInt(screenType);
        dest.writeParcelable(playback, flags);
    }

    public int getWatchProgress() {
        return watchProgress;
    }

    public int getScreenType() {
        return screenType;
    }

    public VideoBean getPlayback() {
        return playback;
    }

    public int getLiveMode() {
        return liveMode;
    }

    public String getVersion() {
        return version;
    }

    public String getTips() {
        return tips;
    }

    public long getStartTime() {
        return startTime;
    }

    /**
     * Returns whatever the inherited getAuthor returns, not teacherName, so the teacher object and
     * the teacherName string are set independently.
     */
    public UniversityAuthorBean getTeacher() {
        return getAuthor();
    }

    public String getTeacherName() {
        return teacherName;
    }

    public void setWatchProgress(int watchProgress) {
        this.watchProgress = watchProgress;
    }

    public void setLiveMode(int liveMode) {
        this.liveMode = liveMode;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public void setTips(String tips) {
        this.tips = tips;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setTeacherName(String teacherName) {
        this.teacherName = teacherName;
    }

    @Override
    public int describeContents() {
        return 0;
    }

}
