/*
 * Parcelable holder for a video url and its CoverBean, so the pair can be passed in intents and
 * bundles. The Parcel constructor reads the url, then the cover, in the order writeToParcel writes
 * them, and CREATOR rebuilds instances through that constructor.
 */
package com.ixrorel.promise.beans;

import android.os.Parcel;
import android.os.Parcelable;

import com.ixrorel.promise.library.bean.CoverBean;

public class VideoBean implements Parcelable {

    public String url;
    public CoverBean cover;

    public VideoBean() {

    }

    public VideoBean(Parcel in) {

        setUrl(in.readString());
        // CoverBean's class loader lets the nested parcelable be found; a cover written as null
        // reads back as null.
        setCover(in.readParcelable(CoverBean.class.getClassLoader()));

    }

    public static final Creator<VideoBean> CREATOR = new Creator<VideoBean>() {
        @Override
        public VideoBean createFromParcel(Parcel in) {
            return new VideoBean(in);
        }

        @Override
        public VideoBean[] newArray(int size) {
            return new VideoBean[size];
        }
    };

    public void setUrl(String url) {
        this.url = url;
    }

    public void setCover(CoverBean cover) {
        this.cover = cover;
    }

    public CoverBean getCover() {
        return cover;
    }

    public String getUrl() {
        return url;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        // The order here must match the reads in the Parcel constructor, or the unpacked fields
        // get mixed up.
        dest.writeString(url);
        dest.writeParcelable(cover, flags);
    }
}
