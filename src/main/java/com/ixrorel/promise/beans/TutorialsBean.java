/*
 * Describes one subject entry with its ids, name, type, introduction, progress status, attached
 * images, videos and audio clips, its times and its author. Gson maps it from JSON, and it moves
 * between Android components as a Parcelable. writeToParcel and the Parcel constructor share one
 * order over all fourteen fields, writing the three media lists as typed lists and the author as a
 * nested Parcelable. SubjectStatus holds named int codes 0 to 3 for progress states.
 */
package com.ixrorel.promise.beans;

import android.os.Parcel;
import android.os.Parcelable;

import com.ixrorel.promise.beans.media.AudioBean;
import com.ixrorel.promise.beans.media.ImageBean;
import com.ixrorel.promise.beans.media.VideoBean;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;

import com.google.gson.annotations.SerializedName;

public class TutorialsBean implements Parcelable {

    @SerializedName("subjectId")
    public String subjectId;
    @SerializedName("groupId")
    public String groupId;
    @SerializedName("userId")
    public String userId;
    @SerializedName("subjectName")
    public String subjectName;
    @SerializedName("subjectType")
    public int subjectType;
    @SerializedName("introduce")
    public String introduce;
    @SerializedName("subjectStatus")
    public int subjectStatus;// 学科攻克状态

    /**
     * Declared as ArrayList so each list can be assigned straight from createTypedArrayList, which
     * returns an ArrayList. Each element type must supply the CREATOR named in the Parcel
     * constructor.
     */
    @SerializedName("imgs")
    public ArrayList<ImageBean> imgs;
    @SerializedName("videos")
    public ArrayList<VideoBean> videos;
    @SerializedName("audios")
    public ArrayList<AudioBean> audios;

    /**
     * The three times are plain longs, stored and parceled without any conversion.
     */
    @SerializedName("beginTime")
    public long beginTime;
    @SerializedName("endTime")
    public long endTime;
    @SerializedName("createTime")
    public long createTime;
    /**
     * Gson maps the userResponse object here, and it is parceled as a nested Parcelable.
     */
    @SerializedName("userResponse")
    public AuthorBean userResponse;

    public TutorialsBean() {

    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(subjectId);
        dest.writeString(groupId);
        dest.writeString(userId);
        dest.writeString(subjectName);
        dest.writeInt(subjectType);
        dest.writeString(introduce);
        dest.writeInt(subjectStatus);
        // Each list is written as a count followed by its elements, with -1 for a null list, so
        // null and empty lists stay distinct after reading.
        dest.writeTypedList(imgs);
        dest.writeTypedList(videos);
        dest.writeTypedList(audios);
        dest.writeLong(beginTime);
        dest.writeLong(endTime);
        dest.writeLong(createTime);
        // writeParcelable stores the class name before the data so readParcelable can find the
        // matching CREATOR, and null is carried as null.
        dest.writeParcelable(userResponse, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<TutorialsBean> CREATOR = new Creator<TutorialsBean>() {
        @Override
        public TutorialsBean createFromParcel(Parcel in) {
            return new TutorialsBean(in);
        }

        @Override
        public TutorialsBean[] newArray(int size) {
            return new TutorialsBean[size];
        }
    };

    public ArrayList<ImageBean> getImgs() {
        return imgs;
    }

    public int getSubjectStatus() {
        return subjectStatus;
    }

    public String getSubjectName() {
        return subjectName;
    }

    public int getSubjectType() {
        return subjectType;
    }

    public String getUserId() {
        return userId;
    }

    public ArrayList<VideoBean> getVideos() {
        return videos;
    }

    public ArrayList<AudioBean> getAudios() {
        return audios;
    }

    public void setUserResponse(AuthorBean userResponse) {
        this.userResponse = userResponse;
    }

    public void setBeginTime(long beginTime) {
        this.beginTime = beginTime;
    }

    public AuthorBean getUserResponse() {
        return userResponse;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public void setIntroduce(String introduce) {
        this.introduce = introduce;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public long getBeginTime() {
        return beginTime;
    }

    public void setSubjectId(String subjectId) {
        this.subjectId = subjectId;
    }

    public void setImgs(ArrayList<ImageBean> imgs) {
        this.imgs = imgs;
    }

    public void setSubjectStatus(int subjectStatus) {
        this.subjectStatus = subjectStatus;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setSubjectName(String subjectName) {
        this.subjectName = subjectName;
    }

    public String getIntroduce() {
        return introduce;
    }

    public void setSubjectType(int subjectType) {
        this.subjectType = subjectType;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setVideos(ArrayList<VideoBean> videos) {
        this.videos = videos;
    }

    public void setAudios(ArrayList<AudioBean> audios) {
        this.audios = audios;
    }

    public long getEndTime() {
        return endTime;
    }

    public String getGroupId() {
        return groupId;
    }

    public String getSubjectId() {
        return subjectId;
    }

    public TutorialsBean(Parcel in) {
        subjectId = in.readString();
        groupId = in.readString();
        userId = in.readString();
        subjectName = in.readString();
        subjectType = in.readInt();
        introduce = in.readString();
        subjectStatus = in.readInt();
        // Each list is rebuilt with its element type's CREATOR, matching the element types written
        // above.
        imgs = in.createTypedArrayList(ImageBean.CREATOR);
        videos = in.createTypedArrayList(VideoBean.CREATOR);
        audios = in.createTypedArrayList(AudioBean.CREATOR);
        beginTime = in.readLong();
        endTime = in.readLong();
        createTime = in.readLong();
        // AuthorBean's class loader is passed so the stored class name can be resolved.
        userResponse = in.readParcelable(AuthorBean.class.getClassLoader());
    }

    /**
     * SOURCE retention keeps this annotation out of compiled classes. The constants inside are
     * implicitly public static final ints that code can still use, such as
     * SubjectStatus.statusThird for 3.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface SubjectStatus {
        int statusNone = 0;// 未开始
        int statusFirst = 1;// 进行中
        int statusSecond = 2;// 攻克中
        int statusThird = 3;// 已攻克
    }

}
