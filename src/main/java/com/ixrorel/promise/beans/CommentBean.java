/*
 * Holds a single comment: ids for the comment itself, its content, its parent and its user; the
 * text; the creation time; a dig count with the hasDig flag; a reply count; and the author and the
 * replied-to author as nested AuthorBean objects. Gson fills it from the SerializedName keys.
 * writeToParcel and the Parcel constructor copy the eleven fields in one shared order and nest
 * each AuthorBean with writeParcelable.
 */
package com.ixrorel.promise.beans;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class CommentBean implements Parcelable {

    @SerializedName("commentId")
    public String commentId;
    @SerializedName("contentId")
    public String contentId;
    @SerializedName("parentId")
    public String parentId;
    @SerializedName("userId")
    public String userId;
    @SerializedName("content")
    public String content;
    @SerializedName("createTime")
    public long createTime;
    @SerializedName("digCount")
    public long digCount;
    @SerializedName("hasDig")
    public boolean hasDig;
    @SerializedName("replayCount")
    public int replayCount;

    @SerializedName("author")
    public AuthorBean author;

    @SerializedName("toAuthor")
    public AuthorBean toAuthor;


    public CommentBean() {
    }

    public int getReplayCount() {
        return replayCount;
    }

    public AuthorBean getToAuthor() {
        return toAuthor;
    }

    public String getUserId() {
        return userId;
    }

    public boolean isHasDig() {
        return hasDig;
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

    public void setCommentId(String id) {
        this.commentId = id;
    }

    public AuthorBean getAuthor() {
        return author;
    }

    public void setHasDig(boolean hasDig) {
        this.hasDig = hasDig;
    }

    public void setDigCount(long digCount) {
        this.digCount = digCount;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    public void setReplayCount(int replayCount) {
        this.replayCount = replayCount;
    }

    public String getContent() {
        return content;
    }

    public void setToAuthor(AuthorBean toAuthor) {
        this.toAuthor = toAuthor;
    }

    public void setUserId(String userId) {
        this.userId = userId;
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

    public long getDigCount() {
        return digCount;
    }

    public String getParentId() {
        return parentId;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The five strings come first in declaration order, followed by two longs. Every read in
        // the Parcel constructor must use the same type at the same position.
        dest.writeString(this.commentId);
        dest.writeString(this.contentId);
        dest.writeString(this.parentId);
        dest.writeString(this.userId);
        dest.writeString(this.content);
        dest.writeLong(this.createTime);
        dest.writeLong(this.digCount);
        // hasDig is stored as a single byte, 1 for true and 0 for false. The constructor treats
        // any nonzero byte as true, so a value written as 1 comes back as true.
        dest.writeByte(this.hasDig ? (byte) 1 : (byte) 0);
        dest.writeInt(this.replayCount);
        // Each AuthorBean is written with its class name and restored through AuthorBean's own
        // CREATOR, so its subclass fields survive. A null author or toAuthor is kept as null.
        dest.writeParcelable(this.author, flags);
        dest.writeParcelable(this.toAuthor, flags);
    }

    public CommentBean(Parcel in) {
        this.commentId = in.readString();
        this.contentId = in.readString();
        this.parentId = in.readString();
        this.userId = in.readString();
        this.content = in.readString();
        this.createTime = in.readLong();
        this.digCount = in.readLong();
        this.hasDig = in.readByte() != 0;
        this.replayCount = in.readInt();
        // author is read before toAuthor, matching the write order. Swapping the two reads would
        // quietly exchange the comment's writer and the user it answers.
        this.author = in.readParcelable(AuthorBean.class.getClassLoader());
        this.toAuthor = in.readParcelable(AuthorBean.class.getClassLoader());
    }

    public static final Creator<CommentBean> CREATOR = new Creator<CommentBean>() {
        @Override
        public CommentBean createFromParcel(Parcel source) {
            return new CommentBean(source);
        }

        @Override
        public CommentBean[] newArray(int size) {
            return new CommentBean[size];
        }
    };
}
