/*
 * Carries a task result record: task, child and flow ids, result and score values, text, an author
 * object, attached image, video and audio lists, and tags. Gson fills it from JSON under the
 * SerializedName keys, and Android moves it between components as a Parcelable. The Parcel
 * constructor reads exactly what writeToParcel writes, in the same order: ids and scalars, the
 * author, the three media lists, then authType, satisfied and taskTags. The getters and setters
 * only return or replace fields; they neither copy lists nor check values.
 */
package com.ixrorel.promise.beans.task;

import android.os.Parcel;
import android.os.Parcelable;

import com.ixrorel.promise.beans.AuthorBean;
import com.ixrorel.promise.beans.media.AudioBean;
import com.ixrorel.promise.beans.media.ImageBean;
import com.ixrorel.promise.beans.media.VideoBean;

import java.util.List;

import com.google.gson.annotations.SerializedName;

public class AppraisalBean implements Parcelable {

    @SerializedName("flowId")
    public String flowId;
    @SerializedName("childId")
    public String childId;
    @SerializedName("taskId")
    public String taskId;
    @SerializedName("taskResult")
    public int taskResult;
    @SerializedName("times")
    public String times;
    @SerializedName("score")
    public int score;
    @SerializedName("content")
    public String content;
    @SerializedName("author")
    public AuthorBean author;

    @SerializedName("imgs")
    public List<ImageBean> imgs;
    @SerializedName("videos")
    public List<VideoBean> videos;
    @SerializedName("audios")
    public List<AudioBean> audios;
    @SerializedName("authType")
    public int authType;
    @SerializedName("satisfied")
    public int satisfied;
    @SerializedName("taskTags")
    public List<String> taskTags;

    public AppraisalBean() {
    }

    public void setAuthor(AuthorBean author) {
        this.author = author;
    }

    public void setAuthType(int authType) {
        this.authType = authType;
    }

    public void setChildId(String childId) {
        this.childId = childId;
    }

    public void setSatisfied(int satisfied) {
        this.satisfied = satisfied;
    }

    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    public AuthorBean getAuthor() {
        return author;
    }

    public int getAuthType() {
        return authType;
    }

    public String getChildId() {
        return childId;
    }

    public String getTaskId() {
        return taskId;
    }

    public int getSatisfied() {
        return satisfied;
    }

    public String getContent() {
        return content;
    }

    public void setTaskResult(int taskResult) {
        this.taskResult = taskResult;
    }

    public int getTaskResult() {
        return taskResult;
    }

    public String getFlowId() {
        return flowId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public List<String> getTaskTags() {
        return taskTags;
    }

    public String getTimes() {
        return times;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setFlowId(String flowId) {
        this.flowId = flowId;
    }

    public void setImgs(List<ImageBean> imgs) {
        this.imgs = imgs;
    }

    public void setTaskTags(List<String> taskTags) {
        this.taskTags = taskTags;
    }

    public void setTimes(String times) {
        this.times = times;
    }

    public void setVideos(List<VideoBean> videos) {
        this.videos = videos;
    }

    public void setAudios(List<AudioBean> audios) {
        this.audios = audios;
    }

    public List<ImageBean> getImgs() {
        return imgs;
    }

    public List<VideoBean> getVideos() {
        return videos;
    }

    /**
     * Rebuilds instances through the Parcel constructor; newArray only allocates an array of
     * nulls.
     */
    public static final Creator<AppraisalBean> CREATOR = new Creator<AppraisalBean>() {
        @Override
        public AppraisalBean createFromParcel(Parcel in) {
            return new AppraisalBean(in);
        }

        @Override
        public AppraisalBean[] newArray(int size) {
            return new AppraisalBean[size];
        }
    };


    /**
     * author goes through writeParcelable, which records null, so a missing author comes back as
     * null. The media lists use writeTypedList, which writes -1 for a null list and writes each
     * element through its own writeToParcel.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(flowId);
        parcel.writeString(childId);
        parcel.writeString(taskId);
        parcel.writeInt(taskResult);
        parcel.writeString(times);
        parcel.writeInt(score);
        parcel.writeString(content);
        parcel.writeParcelable(author, i);
        parcel.writeTypedList(imgs);
        parcel.writeTypedList(videos);
        parcel.writeTypedList(audios);
        parcel.writeInt(authType);
        parcel.writeInt(satisfied);
        parcel.writeStringList(taskTags);
    }


    /**
     * Mirrors writeToParcel field for field. If one method gained a field after times and the
     * other did not, score and every later field would read the wrong values.
     */
    public AppraisalBean(Parcel parcel) {
        flowId = parcel.readString();
        childId = parcel.readString();
        taskId = parcel.readString();
        taskResult = parcel.readInt();
        times = parcel.readString();
        score = parcel.readInt();
        content = parcel.readString();
        // The AuthorBean class loader lets the nested Parcelable's class be resolved.
        author = parcel.readParcelable(AuthorBean.class.getClassLoader());
        // Each element type's CREATOR rebuilds that list's entries. A recorded length of -1
        // returns null, so null lists stay null.
        imgs = parcel.createTypedArrayList(ImageBean.CREATOR);
        videos = parcel.createTypedArrayList(VideoBean.CREATOR);
        audios = parcel.createTypedArrayList(AudioBean.CREATOR);
        authType = parcel.readInt();
        satisfied = parcel.readInt();
        // createStringArrayList returns null for a list written as null, and a new ArrayList
        // otherwise.
        taskTags = parcel.createStringArrayList();
    }

    public List<AudioBean> getAudios() {
        return audios;
    }
}
