/*
 * Holds one teacher review with its ids, text, an AuthorBean and an extension object, filled by
 * Gson and passed through a Parcel. The four strings are written first and the two nested objects
 * last, each with its class name, and the Parcel constructor reads them back in that order.
 * GroupNewsBean rebuilds lists of these reviews through CREATOR.
 */
package com.ixrorel.promise.beans.group;

import android.os.Parcel;
import android.os.Parcelable;

import com.ixrorel.promise.beans.AuthorBean;

import com.google.gson.annotations.SerializedName;

/**
 * Description：评论
 */

public class TeacherReviewsBean implements Parcelable {

    @SerializedName("commentId")
    public String commentId;

    @SerializedName("contentId")
    public String contentId;

    @SerializedName("userId")
    public String userId;

    @SerializedName("content")
    public String content;

    @SerializedName("author")
    public AuthorBean author;

    @SerializedName("ext")
    public TeacherReviewsExtBean ext;


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.commentId);
        dest.writeString(this.contentId);
        dest.writeString(this.userId);
        dest.writeString(this.content);
        // author and ext are written with writeParcelable, so each one carries its class name and
        // may be null. The reader needs a class loader for each.
        dest.writeParcelable(this.author, flags);
        dest.writeParcelable(this.ext, flags);
    }

    public TeacherReviewsBean() {
    }

    /**
     * The four strings must be read before the two nested objects, mirroring writeToParcel. The
     * AuthorBean and TeacherReviewsExtBean class loaders resolve the stored class names.
     */
    public TeacherReviewsBean(Parcel in) {
        this.commentId = in.readString();
        this.contentId = in.readString();
        this.userId = in.readString();
        this.content = in.readString();
        this.author = in.readParcelable(AuthorBean.class.getClassLoader());
        this.ext = in.readParcelable(TeacherReviewsExtBean.class.getClassLoader());
    }

    /**
     * GroupNewsBean's createTypedArrayList calls this CREATOR once for each list element, because
     * typed lists store no class names.
     */
    public static final Parcelable.Creator<TeacherReviewsBean> CREATOR = new Parcelable.Creator<TeacherReviewsBean>() {
        @Override
        public TeacherReviewsBean createFromParcel(Parcel source) {
            return new TeacherReviewsBean(source);
        }

        @Override
        public TeacherReviewsBean[] newArray(int size) {
            return new TeacherReviewsBean[size];
        }
    };

    public void setContent(String content) {
        this.content = content;
    }

    public void setContentId(String contentId) {
        this.contentId = contentId;
    }

    public void setExt(TeacherReviewsExtBean ext) {
        this.ext = ext;
    }

    public void setCommentId(String commentId) {
        this.commentId = commentId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public AuthorBean getAuthor() {
        return author;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getContent() {
        return content;
    }

    public String getContentId() {
        return contentId;
    }

    public TeacherReviewsExtBean getExt() {
        return ext;
    }

    public String getCommentId() {
        return commentId;
    }

    public String getUserId() {
        return userId;
    }

    public void setAuthor(AuthorBean author) {
        this.author = author;
    }
}
