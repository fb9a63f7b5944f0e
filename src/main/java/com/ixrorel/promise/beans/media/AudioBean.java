package com.ixrorel.promise.beans.media;

import android.os.Parcel;
import android.os.Parcelable;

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

    public AudioBean() {
    }

    public AudioBean(Parcel in) {
        audio = in.readString();
        duration = in.readLong();
    }

    public String getAudio() {
        return audio;
    }

    public void setAudio(String audio) {
        this.audio = audio;
    }

    public long getDuration() {
        return duration;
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
        dest.writeString(audio);
        dest.writeLong(duration);
    }
}
