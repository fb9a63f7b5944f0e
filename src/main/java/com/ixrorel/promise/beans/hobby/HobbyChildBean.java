/*
 * Extends ChildBean with an int member status taken from "memberStatus". It is appended after the
 * parent's Parcel data.
 */
package com.ixrorel.promise.beans.hobby;

import android.os.Parcel;

import com.ixrorel.promise.library.bean.ChildBean;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import com.google.gson.annotations.SerializedName;

public class HobbyChildBean extends ChildBean {

    /**
     * This annotation has source-only retention, so it is gone after compiling. The three
     * constants are plain ints 0, 1 and 2. memberStatus itself is not marked with the annotation,
     * so any int may be stored in it.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface MemberStatus {
        int INACTIVE = 0;
        int ACTIVE = 1;
        int PENDING = 2;
    }

    @SerializedName("memberStatus")
    public int memberStatus;

    public HobbyChildBean(){

    }

    public HobbyChildBean(Parcel in) {
        // ChildBean's fields must be read first so that memberStatus is read from the right
        // position, matching writeToParcel.
        super(in);
        memberStatus = in.readInt();
    }

    public int getMemberStatus() {
        return memberStatus;
    }

    public void setMemberStatus(int memberStatus) {
        this.memberStatus = memberStatus;
    }

    public static final Creator<HobbyChildBean> CREATOR = new Creator<HobbyChildBean>() {
        @Override
        public HobbyChildBean createFromParcel(Parcel in) {
            return new HobbyChildBean(in);
        }

        @Override
        public HobbyChildBean[] newArray(int size) {
            return new HobbyChildBean[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        super.writeToParcel(parcel, i);
        parcel.writeInt(memberStatus);
    }
}
