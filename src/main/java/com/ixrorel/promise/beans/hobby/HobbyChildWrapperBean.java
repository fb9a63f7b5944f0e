/*
 * Bundles a child's details, a member record, a role name, an int type and a child flag. Gson
 * fills them from the keys in @SerializedName, and they are carried through Parcels. The
 * constructor and writeToParcel move the five fields in one shared order: nested beans go with
 * their class names, and the flag goes as a byte.
 */
package com.ixrorel.promise.beans.hobby;

import android.os.Parcel;
import android.os.Parcelable;

import com.ixrorel.promise.library.bean.ChildDetailBean;
import com.ixrorel.promise.library.bean.MemberBean;

import com.google.gson.annotations.SerializedName;

public class HobbyChildWrapperBean implements Parcelable {

    public HobbyChildWrapperBean() {

    }

    public static final Creator<HobbyChildWrapperBean> CREATOR = new Creator<HobbyChildWrapperBean>() {
        @Override
        public HobbyChildWrapperBean createFromParcel(Parcel in) {
            return new HobbyChildWrapperBean(in);
        }

        @Override
        public HobbyChildWrapperBean[] newArray(int size) {
            return new HobbyChildWrapperBean[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Mapped from "childResponse". It may be null, and a null value survives a Parcel round trip.
     */
    @SerializedName("childResponse")
    public ChildDetailBean childResponse;
    @SerializedName("memberResponse")
    public MemberBean memberResponse;
    @SerializedName("roleName")
    public String roleName;
    /**
     * Stored as a plain int; no values are checked here.
     */
    @SerializedName("type")
    public int type;
    /**
     * Mapped from the JSON key "isChild", while the field is named child.
     */
    @SerializedName("isChild")
    public boolean child;

    /**
     * Reads childResponse, memberResponse, roleName, type and child in the order writeToParcel writes them.
     * Both nested beans are read with their own class loaders.
     */
    public HobbyChildWrapperBean(Parcel in) {
        this.childResponse = in.readParcelable(ChildDetailBean.class.getClassLoader());
        this.memberResponse = in.readParcelable(MemberBean.class.getClassLoader());
        this.roleName = in.readString();
        this.type = in.readInt();
        // Any nonzero byte reads as true.
        this.child = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // writeParcelable records each bean's class name, so the constructor must pass a class
        // loader that can find that class.
        parcel.writeParcelable(this.childResponse, i);
        parcel.writeParcelable(this.memberResponse, i);
        parcel.writeString(this.roleName);
        parcel.writeInt(this.type);
        // true becomes 1 and false becomes 0, in one byte, matching the read in the constructor.
        parcel.writeByte((byte) (this.child ? 1 : 0));
    }

    public void setMemberResponse(MemberBean memberResponse) {
        this.memberResponse = memberResponse;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public void setType(int type) {
        this.type = type;
    }

    public ChildDetailBean getChildResponse() {
        return childResponse;
    }

    public MemberBean getMemberResponse() {
        return memberResponse;
    }

    public String getRoleName() {
        return roleName;
    }

    public int getType() {
        return type;
    }

    public boolean isChild() {
        return child;
    }

    public void setChild(boolean child) {
        this.child = child;
    }

    public void setChildResponse(ChildDetailBean childResponse) {
        this.childResponse = childResponse;
    }
}
