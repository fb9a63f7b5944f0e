/*
 * Extends UserBean with a role name, so the role name is read by Gson and also written to and read
 * from a Parcel.
 */
package com.ixrorel.promise.beans.course;

import android.os.Parcel;
import android.os.Parcelable;

import com.ixrorel.promise.library.bean.UserBean;

import com.google.gson.annotations.SerializedName;

public class TeacherBean extends UserBean {

    @SerializedName("roleName")
    public String roleName;

    public TeacherBean() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The superclass writes its fields first and roleName follows. The Parcel constructor
        // therefore calls super(in) before it reads roleName. Reversing either side would misread
        // every value.
        super.writeToParcel(dest, flags);
        dest.writeString(this.roleName);
    }

    public TeacherBean(Parcel in) {
        super(in);
        this.roleName = in.readString();
    }

    /**
     * readParcelable resolves the class name written for a TeacherBean to this CREATOR, so
     * unparcelling produces a TeacherBean with its roleName filled in.
     */
    public static final Parcelable.Creator<TeacherBean> CREATOR = new Parcelable.Creator<TeacherBean>() {
        @Override
        public TeacherBean createFromParcel(Parcel source) {
            return new TeacherBean(source);
        }

        @Override
        public TeacherBean[] newArray(int size) {
            return new TeacherBean[size];
        }
    };

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }
}
