/*
 * Comment on a lesson: a CommentBean plus the JSON "ext" object mapped into extension, parceled
 * after the parent's fields.
 */
package com.ixrorel.promise.beans.course;

import android.os.Parcel;

import com.ixrorel.promise.beans.CommentBean;

import com.google.gson.annotations.SerializedName;

/**
 * 课程评论
 */
public class LessonCommentBean extends CommentBean {

    @SerializedName("ext")
    public LessonCommentExtBean extension;

    public LessonCommentBean() {
        super();
    }

    /**
     * The extension is read last with its own class loader, matching writeToParcel, which writes
     * it after the parent's fields. It comes back null if it was written as null.
     */
    public LessonCommentBean(Parcel in) {
        super(in);
        extension = in.readParcelable(LessonCommentExtBean.class.getClassLoader());
    }

    /**
     * Own CREATOR, so unparceling keeps the extension field.
     */
    public static final Creator<LessonCommentBean> CREATOR = new Creator<LessonCommentBean>() {
        @Override
        public LessonCommentBean createFromParcel(Parcel in) {
            return new LessonCommentBean(in);
        }

        @Override
        public LessonCommentBean[] newArray(int size) {
            return new LessonCommentBean[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeParcelable(extension, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public LessonCommentExtBean getExtension() {
        return extension;
    }

    public void setExtension(LessonCommentExtBean extension) {
        this.extension = extension;
    }
}
