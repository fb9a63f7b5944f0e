/*
 * Extends the shared user record with counts, a user type string, a list of children, and content,
 * author and organization text, all mapped from JSON keys by SerializedName. Parceling chains to
 * UserBean: writeToParcel calls super first and the Parcel constructor calls super(in) first. The
 * parent's values therefore sit at the front of the parcel, and the subclass values follow in the
 * order both methods share.
 */
package com.ixrorel.promise.beans;

import android.os.Parcel;

import com.ixrorel.promise.library.bean.ChildDetailBean;
import com.ixrorel.promise.library.bean.UserBean;

import java.util.List;

import com.google.gson.annotations.SerializedName;

/**
 * Parcel layout is the UserBean fields followed by contentCount, userType, childList, content,
 * authorName, organizationName, courseCount.
 */
public class AdultBean extends UserBean {

//    organizationName	机构名称	string
    @SerializedName("organizationName")
    public String organizationName;
//    courseCount	课程数量	int
    @SerializedName("courseCount")
    public int courseCount;

    @SerializedName("contentCount")
    public int contentCount;


    @SerializedName("userType")
    public String userType;


    @SerializedName("childList")
    public List<ChildDetailBean> childList;

    @SerializedName("content")
    public String content;

    @SerializedName("authorName")
    public String authorName;

    public AdultBean() {
    }


    public int getContentCount() {
        return contentCount;
    }

    public String getAuthorName() {
        return authorName;
    }

    public List<ChildDetailBean> getChildList() {
        return childList;
    }

    public String getContent() {
        return content;
    }

    /**
     * Returning 0 declares that the flattened form holds no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }


    public int getCourseCount() {
        return courseCount;
    }

    public String getOrganizationName() {
        return organizationName;
    }

    public String getUserType() {
        return userType;
    }

    public void setContentCount(int contentCount) {
        this.contentCount = contentCount;
    }

    public void setAuthorName(String authorName) {
        this.authorName = authorName;
    }

    public void setChildList(List<ChildDetailBean> childList) {
        this.childList = childList;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setCourseCount(int courseCount) {
        this.courseCount = courseCount;
    }

    public void setOrganizationName(String organizationName) {
        this.organizationName = organizationName;
    }

    public void setUserType(String userType) {
        this.userType = userType;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This call must stay first to mirror super(in) in the Parcel constructor. Writing
        // subclass fields before it would shift every value the parent reads back.
        super.writeToParcel(dest, flags);
        dest.writeInt(this.contentCount);
        dest.writeString(this.userType);
        // writeTypedList writes the list size and then each ChildDetailBean's fields, without
        // class names. A null list is written as size -1, and createTypedArrayList in the
        // constructor turns that back into null rather than an empty list.
        dest.writeTypedList(this.childList);
        dest.writeString(this.content);
        dest.writeString(this.authorName);
        dest.writeString(this.organizationName);
        dest.writeInt(this.courseCount);
    }

    public AdultBean(Parcel in) {
        super(in);
        this.contentCount = in.readInt();
        this.userType = in.readString();
        // The list is read with ChildDetailBean.CREATOR because typed lists carry no class names,
        // so the creator must match the element type that was written.
        this.childList = in.createTypedArrayList(ChildDetailBean.CREATOR);
        this.content = in.readString();
        this.authorName = in.readString();
        this.organizationName = in.readString();
        this.courseCount = in.readInt();
    }

    /**
     * The platform finds CREATOR through the class name recorded in a parcel, so this field is
     * what makes an AdultBean come back as an AdultBean, together with its extra fields.
     */
    public static final Creator<AdultBean> CREATOR = new Creator<AdultBean>() {
        @Override
        public AdultBean createFromParcel(Parcel source) {
            return new AdultBean(source);
        }

        @Override
        public AdultBean[] newArray(int size) {
            return new AdultBean[size];
        }
    };
}
