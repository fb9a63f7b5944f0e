/*
 * Holds an author's name, nickname, display name, tag and description. The values come from Gson,
 * which fills the private fields by reflection, or from a Parcel. There are getters only, so
 * nothing else in the app can change an instance after it is built. The Parcel constructor reads
 * the five strings in the order writeToParcel writes them.
 */
package com.ixrorel.promise.beans.university;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * The authorInfo object of a university author: the names and tag the feeds show.
 */
public class UniversityAuthorInfoBean implements Parcelable {

    @SerializedName("name")
    private String name;
    @SerializedName("nickname")
    private String nickname;
    @SerializedName("displayName")
    private String displayName;
    @SerializedName("tag")
    private String tag;
    @SerializedName("description")
    private String description;

    public UniversityAuthorInfoBean() {
    }

    protected UniversityAuthorInfoBean(Parcel in) {
        // Order: name, nickname, displayName, tag, description. It must match writeToParcel, since
        // a swap of two strings would not fail and would just mix up the values.
        name = in.readString();
        nickname = in.readString();
        displayName = in.readString();
        tag = in.readString();
        description = in.readString();
    }

    public String getName() {
        return name;
    }

    public String getNickname() {
        return nickname;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getTag() {
        return tag;
    }

    public String getDescription() {
        return description;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Kept in the same order as the Parcel constructor. Null fields are written as nulls and
        // read back as null.
        dest.writeString(name);
        dest.writeString(nickname);
        dest.writeString(displayName);
        dest.writeString(tag);
        dest.writeString(description);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Used by Intent and Bundle reads to rebuild the bean from the field order above.
     */
    public static final Creator<UniversityAuthorInfoBean> CREATOR = new Creator<UniversityAuthorInfoBean>() {
        @Override
        public UniversityAuthorInfoBean createFromParcel(Parcel in) {
            return new UniversityAuthorInfoBean(in);
        }

        @Override
        public UniversityAuthorInfoBean[] newArray(int size) {
            return new UniversityAuthorInfoBean[size];
        }
    };
}
