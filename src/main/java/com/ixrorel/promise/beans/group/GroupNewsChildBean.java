/*
 * Extends ChildBean with a user name, a user relation and a medal cover, and carries these three
 * through both Gson decoding and Android parcelling. Its parcel layout is the ChildBean layout
 * followed by the three added fields. writeToParcel writes them and the Parcel constructor reads
 * them back in the same order.
 */
package com.ixrorel.promise.beans.group;

import android.os.Parcel;
import android.os.Parcelable;

import com.ixrorel.promise.library.bean.ChildBean;
import com.ixrorel.promise.library.bean.CoverOriginalBean;

import com.google.gson.annotations.SerializedName;

public class GroupNewsChildBean extends ChildBean {

    @SerializedName("userName")
    public String userName;

    @SerializedName("userRelation")
    public String userRelation;

    @SerializedName("medalCovers")
    public CoverOriginalBean medalCovers;


    public GroupNewsChildBean() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The superclass must write first here, and its constructor must read first in the Parcel
        // constructor. The three added fields then follow in the same order on both sides.
        super.writeToParcel(dest, flags);
        dest.writeString(this.userName);
        dest.writeString(this.userRelation);
        dest.writeParcelable(this.medalCovers, flags);
    }

    public GroupNewsChildBean(Parcel in) {
        super(in);
        this.userName = in.readString();
        this.userRelation = in.readString();
        // medalCovers may be null. A null written by writeParcelable reads back as null.
        this.medalCovers = in.readParcelable(CoverOriginalBean.class.getClassLoader());
    }

    /**
     * GroupNewsBean reads this object with readParcelable, which finds this CREATOR through the
     * written class name. The result is therefore a GroupNewsChildBean rather than a plain
     * ChildBean.
     */
    public static final Parcelable.Creator<GroupNewsChildBean> CREATOR = new Parcelable.Creator<GroupNewsChildBean>() {
        @Override
        public GroupNewsChildBean createFromParcel(Parcel source) {
            return new GroupNewsChildBean(source);
        }

        @Override
        public GroupNewsChildBean[] newArray(int size) {
            return new GroupNewsChildBean[size];
        }
    };

    public String getUserName() {
        return userName;
    }

    public String getUserRelation() {
        return userRelation;
    }

    public CoverOriginalBean getMedalCovers() {
        return medalCovers;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setUserRelation(String userRelation) {
        this.userRelation = userRelation;
    }

    public void setMedalCovers(CoverOriginalBean medalCovers) {
        this.medalCovers = medalCovers;
    }
}
