/*
 * Holds one group feed entry as Gson fills it from JSON and as Android passes it between
 * components inside a Parcel. Gson maps JSON keys to fields through @SerializedName. writeToParcel
 * and the Parcel constructor carry the same sixteen fields in one fixed order. The child and task
 * beans are nested as Parcelables, and the image, video, digList and comment lists as typed lists.
 * Any field added or moved must change at the same position in both the writer and the reader, or
 * every later value is read from the wrong place.
 */
package com.ixrorel.promise.beans;

import android.os.Parcel;
import android.os.Parcelable;

import com.ixrorel.promise.beans.task.AppraisalImageBean;
import com.ixrorel.promise.beans.task.AppraisalVideoBean;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class GroupNewsBean implements Parcelable {
    @SerializedName("momentId")
    public String momentId;
    @SerializedName("userId")
    public String userId;
    @SerializedName("childId")
    public String childId;
    @SerializedName("childResponse")
    public GroupNewsChildBean childResponse;
    /**
     * Gson fills this field from the JSON key ext, not task, so the annotation value rather than
     * the field name decides parsing.
     */
    @SerializedName("ext")
    public GroupNewsTaskBean task;
    @SerializedName("content")
    public String content;
    @SerializedName("imgs")
    public ArrayList<AppraisalImageBean> images;
    @SerializedName("videos")
    public ArrayList<AppraisalVideoBean> videos;
    /**
     * digCount is a value of its own, and nothing here derives it from the size of digList;
     * commentCount and commentList are kept apart the same way.
     */
    @SerializedName("digCount")
    public int digCount;
    @SerializedName("digList")
    public List<AuthorBean> digList;
    @SerializedName("commentCount")
    public int commentCount;
    @SerializedName("commentList")
    public List<CommentBean> commentList;
    @SerializedName("shareCount")
    public int shareCount;
    @SerializedName("shareLink")
    public String shareLink;
    /**
     * A Parcel has no boolean slot here, so this is carried as a single byte.
     */
    @SerializedName("hasDig")
    public boolean hasDig;
    @SerializedName("createTime")
    public long createTime;

    /**
     * Gson and callers use this to make an empty entry, with object fields null and numbers 0.
     */
    public GroupNewsBean() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them, from momentId to createTime.
     * Reading one out of place shifts every value after it.
     */
    public GroupNewsBean(Parcel in) {
        momentId = in.readString();
        userId = in.readString();
        childId = in.readString();
        // readParcelable needs the bean's own class loader to find its class by the name that
        // writeParcelable stored. A null child written out comes back as null.
        childResponse = in.readParcelable(GroupNewsChildBean.class.getClassLoader());
        task = in.readParcelable(GroupNewsTaskBean.class.getClassLoader());
        content = in.readString();
        // createTypedArrayList returns null when writeTypedList was given null, so each list here
        // may be null after unparceling, just as when the JSON lacks the key.
        images = in.createTypedArrayList(AppraisalImageBean.CREATOR);
        videos = in.createTypedArrayList(AppraisalVideoBean.CREATOR);
        digCount = in.readInt();
        digList = in.createTypedArrayList(AuthorBean.CREATOR);
        commentCount = in.readInt();
        commentList = in.createTypedArrayList(CommentBean.CREATOR);
        shareCount = in.readInt();
        shareLink = in.readString();
        // Any non-zero byte reads as true, while writeToParcel only writes 1 or 0.
        hasDig = in.readByte() != 0;
        createTime = in.readLong();
    }

    public String getMomentId() {
        return momentId;
    }

    public ArrayList<AppraisalImageBean> getImages() {
        return images;
    }

    public int getDigCount() {
        return digCount;
    }

    public List<AuthorBean> getDigList() {
        return digList;
    }

    public int getShareCount() {
        return shareCount;
    }

    public String getShareLink() {
        return shareLink;
    }

    public GroupNewsTaskBean getTask() {
        return task;
    }

    public String getUserId() {
        return userId;
    }

    public ArrayList<AppraisalVideoBean> getVideos() {
        return videos;
    }

    public boolean getHasDig() {
        return hasDig;
    }

    public void setChildId(String childId) {
        this.childId = childId;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setMomentId(String momentId) {
        this.momentId = momentId;
    }

    public void setShareLink(String shareLink) {
        this.shareLink = shareLink;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setCommentCount(int commentCount) {
        this.commentCount = commentCount;
    }

    public void setDigCount(int digCount) {
        this.digCount = digCount;
    }

    public void setShareCount(int shareCount) {
        this.shareCount = shareCount;
    }

    public GroupNewsChildBean getChildResponse() {
        return childResponse;
    }

    public String getChildId() {
        return childId;
    }

    public int getCommentCount() {
        return commentCount;
    }

    public List<CommentBean> getCommentList() {
        return commentList;
    }

    public String getContent() {
        return content;
    }

    public long getCreateTime() {
        return createTime;
    }

    /**
     * Android rebuilds a Parcelable through this public static CREATOR field, so it must keep that
     * name. newArray returns an array whose slots are all null.
     */
    public static final Creator<GroupNewsBean> CREATOR = new Creator<GroupNewsBean>() {
        @Override
        public GroupNewsBean createFromParcel(Parcel in) {
            return new GroupNewsBean(in);
        }

        @Override
        public GroupNewsBean[] newArray(int size) {
            return new GroupNewsBean[size];
        }
    };

    /**
     * Returning 0 states that the written content holds no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(momentId);
        dest.writeString(userId);
        dest.writeString(childId);
        // writeParcelable stores the class name before the bean's fields, which is what
        // readParcelable uses to locate the matching CREATOR.
        dest.writeParcelable(childResponse, flags);
        dest.writeParcelable(task, flags);
        dest.writeString(content);
        // writeTypedList writes the element count and then each element, or -1 alone for a null
        // list.
        dest.writeTypedList(images);
        dest.writeTypedList(videos);
        dest.writeInt(digCount);
        dest.writeTypedList(digList);
        dest.writeInt(commentCount);
        dest.writeTypedList(commentList);
        dest.writeInt(shareCount);
        dest.writeString(shareLink);
        dest.writeByte((byte) (hasDig ? 1 : 0));
        dest.writeLong(createTime);
    }

    public void setChildResponse(GroupNewsChildBean childResponse) {
        this.childResponse = childResponse;
    }

    public void setVideos(ArrayList<AppraisalVideoBean> videos) {
        this.videos = videos;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public void setTask(GroupNewsTaskBean task) {
        this.task = task;
    }

    /**
     * This replaces the list only; digCount is left unchanged.
     */
    public void setDigList(List<AuthorBean> digList) {
        this.digList = digList;
    }

    public void setImages(ArrayList<AppraisalImageBean> images) {
        this.images = images;
    }

    public void setHasDig(boolean hasDig) {
        this.hasDig = hasDig;
    }

    /**
     * This replaces the list only; commentCount is left unchanged.
     */
    public void setCommentList(List<CommentBean> commentList) {
        this.commentList = commentList;
    }
}
