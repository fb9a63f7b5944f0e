/*
 * Holds a child id and a teacher flag that Gson fills from JSON, and carries both through an
 * Android Parcel. writeToParcel and the Parcel constructor handle the two values in the same
 * order.
 */
package com.ixrorel.promise.beans.course;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class LessonCommentExtBean implements Parcelable {

    @SerializedName(value = "childId")
    public String childId;

    @SerializedName(value = "isTeacher")
    public boolean isTeacher;

    public LessonCommentExtBean() {
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.childId);
        // The flag is sent as one byte, 1 or 0. The Parcel constructor reads a string and then a
        // byte, and treats any nonzero byte as true, so the two sides must keep this order.
        dest.writeByte(this.isTeacher ? (byte) 1 : (byte) 0);
    }

    public LessonCommentExtBean(Parcel in) {
        this.childId = in.readString();
        this.isTeacher = in.readByte() != 0;
    }

    /**
     * Android finds this public static field by name when it unparcels the object, so its name and
     * type must stay as they are.
     */
    public static final Creator<LessonCommentExtBean> CREATOR = new Creator<LessonCommentExtBean>() {
        @Override
        public LessonCommentExtBean createFromParcel(Parcel source) {
            return new LessonCommentExtBean(source);
        }

        @Override
        public LessonCommentExtBean[] newArray(int size) {
            return new LessonCommentExtBean[size];
        }
    };

    public String getChildId() {
        return childId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public boolean isTeacher() {
        return isTeacher;
    }

    public void setChildId(String childId) {
        this.childId = childId;
    }

    public void setTeacher(boolean teacher) {
        isTeacher = teacher;
    }
}
