/*
 * Holds the user's role codes in a group as a list of Integers. It can be filled from JSON "roles"
 * or from a Parcel. hasFlagFour is the only check offered.
 */
package com.ixrorel.promise.beans.hobby;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * The current user's rights in a group, as role codes; code 4 lets the user review moments.
 */
public class RolesBean implements Parcelable {
    @SerializedName("roles")
    public List<Integer> roles;

    public RolesBean() {
    }

    protected RolesBean(Parcel in) {
        roles = new ArrayList<>();
        // Fills a fresh list. A null list written by writeList comes back as an empty list, and
        // hasFlagFour gives false in both cases.
        in.readList(roles, Integer.class.getClassLoader());
    }

    public boolean hasFlagFour() {
        // The 4 is boxed to Integer, so contains compares it by value against the elements. It is
        // not treated as an index.
        return roles != null && roles.contains(4);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeList(roles);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<RolesBean> CREATOR = new Creator<RolesBean>() {
        @Override
        public RolesBean createFromParcel(Parcel in) {
            return new RolesBean(in);
        }

        @Override
        public RolesBean[] newArray(int size) {
            return new RolesBean[size];
        }
    };
}
