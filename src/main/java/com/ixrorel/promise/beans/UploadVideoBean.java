/*
 * Holds the state of one video upload: the local file path, cover, title and description, the task
 * or exchange it belongs to, the upload status and progress, the RxJava Disposable of the running
 * work, and a review result. The Parcel constructor and writeToParcel move every field except
 * disposable through an Android Parcel in one fixed order. A copy rebuilt from a parcel therefore
 * has a null disposable and cannot dispose the work held by the original.
 */
package com.ixrorel.promise.beans;

import android.os.Parcel;
import android.os.Parcelable;

import com.ixrorel.promise.beans.task.ReviewResultBean;
import com.ixrorel.promise.beans.task.TaskBean;

import io.reactivex.rxjava3.disposables.Disposable;

public class UploadVideoBean implements Parcelable {

    public int uploadStatus;
    public TaskBean task;
    /**
     * Handle of the running RxJava subscription. It lives only in this object, because
     * writeToParcel skips it and the Parcel constructor never reads it.
     */
    public Disposable disposable;
    public int duration;
    public int progress;

    public String videoPath;
    public String coverUrl;
    public String title;
    public String description;
    /**
     * 0 = a task's review video, otherwise an exchange record's video (exchangeId).
     */
    public int type;
    /**
     * Has no setter, unlike most fields here, so callers assign exchangeId and type through the
     * public fields.
     */
    public String exchangeId;
    public ReviewResultBean reviewResult;

    public UploadVideoBean() {

    }

    /**
     * Reads in exactly the order writeToParcel writes: uploadStatus, task, duration, progress,
     * videoPath, coverUrl, title, description, type, exchangeId, reviewResult. The int and string
     * values carry no tags, so adding a field to one method and not the other shifts every later
     * value.
     */
    public UploadVideoBean(Parcel in) {
        uploadStatus = in.readInt();
        // The class loader lets the nested TaskBean be found and rebuilt, and a task written as
        // null by writeParcelable comes back as null.
        task = in.readParcelable(TaskBean.class.getClassLoader());
        duration = in.readInt();
        progress = in.readInt();
        videoPath = in.readString();
        coverUrl = in.readString();
        title = in.readString();
        description = in.readString();
        type = in.readInt();
        exchangeId = in.readString();
        reviewResult = in.readParcelable(ReviewResultBean.class.getClassLoader());
    }

    public static final Creator<UploadVideoBean> CREATOR = new Creator<UploadVideoBean>() {
        @Override
        public UploadVideoBean createFromParcel(Parcel in) {
            return new UploadVideoBean(in);
        }

        @Override
        public UploadVideoBean[] newArray(int size) {
            return new UploadVideoBean[size];
        }
    };

    public int getUploadStatus() {
        return uploadStatus;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public void setDisposable(Disposable disposable) {
        this.disposable = disposable;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setVideoPath(String videoPath) {
        this.videoPath = videoPath;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public void setTask(TaskBean task) {
        this.task = task;
    }

    public Disposable getDisposable() {
        return disposable;
    }

    public void setUploadStatus(int uploadStatus) {
        this.uploadStatus = uploadStatus;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        dest.writeInt(uploadStatus);
        dest.writeParcelable(task, flags);
        dest.writeInt(duration);
        dest.writeInt(progress);
        dest.writeString(videoPath);
        dest.writeString(coverUrl);
        dest.writeString(title);
        dest.writeString(description);
        dest.writeInt(type);
        dest.writeString(exchangeId);
        dest.writeParcelable(reviewResult, flags);
    }

    public String getDescription() {
        return description;
    }

    public String getTitle() {
        return title;
    }

    public String getVideoPath() {
        return videoPath;
    }

    public int getDuration() {
        return duration;
    }

    public int getProgress() {
        return progress;
    }

    public int getType() {
        return type;
    }

    public String getExchangeId() {
        return exchangeId;
    }

    public void setReviewResult(ReviewResultBean reviewResult) {
        this.reviewResult = reviewResult;
    }

    public TaskBean getTask() {
        return task;
    }

}
