/*
 * Holds one comment: its ids, text, author, creation and view times, plus a local commentType that
 * marks it as a normal or a system entry. Gson fills the annotated fields from JSON. commentType
 * carries @Expose with serialize and deserialize set to false, and the constructors set it. equals
 * and hashCode rest on commentId alone, so hash-based collections treat two beans with the same id
 * as one. Parcel writing and reading follow one fixed field order.
 */
package com.ixrorel.promise.beans;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Nullable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class LiveCommentBean implements Parcelable {
    /**
     * Each constructor overwrites this initial value: the no-argument one sets TYPE_SYSTEM, the
     * author one sets TYPE_NORMAL, and the Parcel one sets whatever int was parcelled.
     */
    @Expose(serialize = false, deserialize = false)
    @CommentType
    public int commentType = CommentType.TYPE_NORMAL;

    @SerializedName("author")
    public AuthorBean author;

    @SerializedName("commentId")
    public String commentId;

    @SerializedName("content")
    public String content;

    @SerializedName("contentId")
    public String contentId;

    @SerializedName("createTime")
    public long createTime;

    @SerializedName("userId")
    public String userId;

    @SerializedName("viewTime")
    public long viewTime;


    public AuthorBean getAuthor() {
        return author;
    }

    public String getContent() {
        return content;
    }

    public String getContentId() {
        return contentId;
    }

    public long getCreateTime() {
        return createTime;
    }

    public String getCommentId() {
        return commentId;
    }

    @CommentType
    public int getCommentType() {
        return commentType;
    }

    /**
     * Two comments are equal when their non-null commentId strings are equal; author, content and
     * times are ignored. An object that is not a LiveCommentBean, including null, is never equal.
     */
    @Override
    public boolean equals(@Nullable Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof LiveCommentBean)) {
            return false;
        }
        return this.commentId != null && this.commentId.equals(((LiveCommentBean) obj).getCommentId());
    }

    @Override
    public int hashCode() {
        return commentId == null ? 0 : commentId.hashCode();
    }

    public String getUserId() {
        return userId;
    }

    public long getViewTime() {
        return viewTime;
    }

    public void setAuthor(AuthorBean author) {
        this.author = author;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setContentId(String contentId) {
        this.contentId = contentId;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public void setCommentId(String commentId) {
        this.commentId = commentId;
    }

    public void setCommentType(@CommentType int commentType) {
        this.commentType = commentType;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setViewTime(long viewTime) {
        this.viewTime = viewTime;
    }

    /**
     * Marks ints that are expected to hold one of these two constants: TYPE_NORMAL, which is 0, or
     * TYPE_SYSTEM, which is 1.
     */
    public @interface CommentType {
        /// 普通类型
        int TYPE_NORMAL = 0x00;
        /// 系统类型
        int TYPE_SYSTEM = 0x01;
    }

    /**
     * Leaves author and every other field null or 0, and marks the comment TYPE_SYSTEM.
     */
    public LiveCommentBean() {
        this.commentType = CommentType.TYPE_SYSTEM;
    }

    /**
     * Builds a TYPE_NORMAL comment tied to the given author; the ids, text and times stay null or
     * 0 until their setters are called.
     */
    public LiveCommentBean(AuthorBean author) {
        this.author = author;
        this.commentType = CommentType.TYPE_NORMAL;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // commentType is written last, so a copy rebuilt from the parcel keeps its type.
        dest.writeString(this.commentId);
        dest.writeString(this.contentId);
        dest.writeString(this.userId);
        dest.writeString(this.content);
        dest.writeLong(this.createTime);
        dest.writeLong(this.viewTime);
        // writeParcelable records the author's class name before its fields, so the reader needs
        // AuthorBean's class loader. A null author comes back as null.
        dest.writeParcelable(this.author, flags);
        dest.writeInt(this.commentType);
    }

    /**
     * Reads strictly in the write order. A new field must go in at the same position in both
     * methods, or every later read shifts and takes the wrong value.
     */
    public LiveCommentBean(Parcel in) {
        this.commentId = in.readString();
        this.contentId = in.readString();
        this.userId = in.readString();
        this.content = in.readString();
        this.createTime = in.readLong();
        this.viewTime = in.readLong();
        this.author = in.readParcelable(AuthorBean.class.getClassLoader());
        this.commentType = in.readInt();
    }

    public static final Parcelable.Creator<LiveCommentBean> CREATOR = new Parcelable.Creator<LiveCommentBean>() {
        @Override
        public LiveCommentBean createFromParcel(Parcel source) {
            return new LiveCommentBean(source);
        }

        @Override
        public LiveCommentBean[] newArray(int size) {
            return new LiveCommentBean[size];
        }
    };
}
