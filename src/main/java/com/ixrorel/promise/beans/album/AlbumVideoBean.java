/*
 * Adds a video to AlbumMediaBean's width and height. Gson fills videoCover and video from JSON
 * keys with the same names, and the parcel holds the parent's two ints followed by those two
 * strings.
 */
package com.ixrorel.promise.beans.album;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class AlbumVideoBean extends AlbumMediaBean implements Parcelable {
    @SerializedName("videoCover")
    public String videoCover;
    @SerializedName("video")
    public String video;

    public AlbumVideoBean() {

    }

    /**
     * Reads width and height, then videoCover then video. Both are strings, so a mismatch with
     * writeToParcel would swap the values without any error.
     */
    public AlbumVideoBean(Parcel in) {
        super(in);
        videoCover = in.readString();
        video = in.readString();
    }

    public static final Creator<AlbumVideoBean> CREATOR = new Creator<AlbumVideoBean>() {
        @Override
        public AlbumVideoBean createFromParcel(Parcel in) {
            return new AlbumVideoBean(in);
        }

        @Override
        public AlbumVideoBean[] newArray(int size) {
            return new AlbumVideoBean[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // super.writeToParcel must run first, because the Parcel constructor calls super(in)
        // before it reads the strings. mediaPath is not written, so a rebuilt copy has it set to
        // null.
        super.writeToParcel(dest, flags);
        dest.writeString(videoCover);
        dest.writeString(video);
    }

    public String getVideo() {
        return video;
    }

    public String getVideoCover() {
        return videoCover;
    }

    public void setVideo(String video) {
        this.video = video;
    }

    public void setVideoCover(String videoCover) {
        this.videoCover = videoCover;
    }


}
