/*
 * Holds one audio clip: the path or url, its length in milliseconds, and an optional cover. Gson
 * maps the fields through @Expose and @SerializedName. The Parcel constructor reads the fields in
 * the same order writeToParcel writes them: string, long, then the cover.
 */
package com.ixrorel.promise.beans.media;

import android.os.Parcel;
import android.os.Parcelable;

import com.ixrorel.promise.library.bean.CoverBean;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * 语音: the file path or, once uploaded, its url, and the length in milliseconds.
 */
public class AudioBean implements Parcelable {

    @Expose
    @SerializedName("audio")
    public String audio;

    @Expose
    @SerializedName("duration")
    public long duration;

    /**
     * 封面 (课时音频), named like the video's videoCovers
     */
    @Expose(serialize = false)
    @SerializedName("audioCovers")
    public CoverBean cover;

    public AudioBean() {
    }

    public AudioBean(Parcel in) {
        audio = in.readString();
        duration = in.readLong();
        // Pairs with writeParcelable, which also accepts a null cover, and uses CoverBean's class
        // loader to find its CREATOR.
        cover = in.readParcelable(CoverBean.class.getClassLoader());
    }

    public String getAudio() {
        return audio;
    }

    /**
     * The only setter. It can replace a local path with the uploaded url while keeping the
     * duration.
     */
    public void setAudio(String audio) {
        this.audio = audio;
    }

    public long getDuration() {
        return duration;
    }

    public CoverBean getCover() {
        return cover;
    }

    public static final Creator<AudioBean> CREATOR = new Creator<AudioBean>() {
        @Override
        public AudioBean createFromParcel(Parcel in) {
            return new AudioBean(in);
        }

        @Override
        public AudioBean[] newArray(int size) {
            return new AudioBean[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Must stay in step with the Parcel constructor: audio, duration, cover.
        dest.writeString(audio);
        dest.writeLong(duration);
        dest.writeParcelable(cover, flags);
    }
}
