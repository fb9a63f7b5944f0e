/*
 * Sits at the top of a three-level medal structure: a named list of MedalNewBean groups, each
 * holding MedalBeans that may hold more MedalBeans. Parcelling writes the name and then the list,
 * and the Parcel constructor restores them in that order through MedalNewBean.CREATOR.
 */
package com.ixrorel.promise.beans;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

import com.google.gson.annotations.SerializedName;

public class MedalWrapperBean implements Parcelable {
    public static final Parcelable.Creator<MedalWrapperBean> CREATOR = new Parcelable.Creator<MedalWrapperBean>() {
        @Override
        public MedalWrapperBean createFromParcel(Parcel source) {
            return new MedalWrapperBean(source);
        }

        @Override
        public MedalWrapperBean[] newArray(int size) {
            return new MedalWrapperBean[size];
        }
    };
    @SerializedName("name")
    public String name;
    @SerializedName("list")
    public List<MedalNewBean> medalNewList;

    /**
     * A null list written by writeTypedList is read back as null, not as an empty list, so callers
     * must check for null before iterating.
     */
    public MedalWrapperBean(Parcel in) {
        this.name = in.readString();
        this.medalNewList = in.createTypedArrayList(MedalNewBean.CREATOR);
    }

    public List<MedalNewBean> getMedalNewList() {
        return medalNewList;
    }

    public void setMedalNewList(List<MedalNewBean> medalNewList) {
        this.medalNewList = medalNewList;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.name);
        dest.writeTypedList(this.medalNewList);
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }


}
