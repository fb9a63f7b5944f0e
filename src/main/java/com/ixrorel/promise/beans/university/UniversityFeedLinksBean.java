/*
 * Adds a link URL to the normal feed fields, appended after the parent's parcel data.
 */
package com.ixrorel.promise.beans.university;

import android.os.Parcel;

import com.google.gson.annotations.SerializedName;

public class UniversityFeedLinksBean extends UniversityFeedNormalBean {

    @SerializedName("linkUrl")
    public String linkUrl;

    public UniversityFeedLinksBean() {
    }

    public UniversityFeedLinksBean(Parcel in) {
        // The parent reads its fields first, and linkUrl must come after them to match
        // writeToParcel; otherwise every value after that point is misread.
        super(in);
        linkUrl = in.readString();
    }

    public static final Creator<UniversityFeedLinksBean> CREATOR = new Creator<UniversityFeedLinksBean>() {
        @Override
        public UniversityFeedLinksBean createFromParcel(Parcel in) {
            return new UniversityFeedLinksBean(in);
        }

        @Override
        public UniversityFeedLinksBean[] newArray(int size) {
            return new UniversityFeedLinksBean[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // Written last, so the Parcel constructor finds it right after the parent's
        // favouriteCount.
        dest.writeString(linkUrl);
    }

    public String getLinkUrl() {
        return linkUrl;
    }

    public void setLinkUrl(String linkUrl) {
        this.linkUrl = linkUrl;
    }
}
