/*
 * Adds video and audio lists, a play count, and a collection id, size and name to the normal feed
 * fields. Its parcel data follows the parent's, and the live feed bean in turn appends after it,
 * so these six fields sit in the middle of the live bean's layout.
 */
package com.ixrorel.promise.beans.university;

import android.os.Parcel;

import com.ixrorel.promise.beans.media.AudioBean;
import com.ixrorel.promise.beans.media.VideoBean;

import java.util.ArrayList;

import com.google.gson.annotations.SerializedName;

public class UniversityFeedVideoBean extends UniversityFeedNormalBean {

    // 视频列表
    @SerializedName("videos")
    public ArrayList<VideoBean> videos;
    // 音频列表
    @SerializedName("audios")
    public ArrayList<AudioBean> audios;
    // 播放次数
    @SerializedName("playCount")
    public long playCount;
    // 合集id
    @SerializedName("collectionId")
    public long collectionId;
    // 合集数量
    @SerializedName("collectionNumber")
    public int collectionNumber;
    // 合集名称
    @SerializedName("collectionName")
    public String collectionName;

    public UniversityFeedVideoBean() {

    }

    public UniversityFeedVideoBean(Parcel in) {
        // Reads the parent's fields first, just as writeToParcel calls super first.
        super(in);
        // createTypedArrayList returns an ArrayList, matching the field type, or null when a null
        // list was written.
        videos = in.createTypedArrayList(VideoBean.CREATOR);
        audios = in.createTypedArrayList(AudioBean.CREATOR);
        // playCount and collectionId are longs and must be read with readLong to match writeLong;
        // readInt would shift every later value.
        playCount = in.readLong();
        collectionId = in.readLong();
        collectionNumber = in.readInt();
        // This is the last field read here; UniversityFeedLiveBean reads liveStatus right after
        // it.
        collectionName=in.readString();
    }

    public static final Creator<UniversityFeedVideoBean> CREATOR = new Creator<UniversityFeedVideoBean>() {
        @Override
        public UniversityFeedVideoBean createFromParcel(Parcel in) {
            return new UniversityFeedVideoBean(in);
        }

        @Override
        public UniversityFeedVideoBean[] newArray(int size) {
            return new UniversityFeedVideoBean[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // Videos are written before audios, and the constructor reads them in that same order
        // through each element type's CREATOR.
        dest.writeTypedList(videos);
        dest.writeTypedList(audios);
        dest.writeLong(playCount);
        dest.writeLong(collectionId);
        dest.writeInt(collectionNumber);
        // Written last, so a subclass's fields start right after this string.
        dest.writeString(collectionName);
    }

    public ArrayList<AudioBean> getAudios() {
        return audios;
    }

    public long getCollectionId() {
        return collectionId;
    }

    public String getCollectionName() {
        return collectionName;
    }

    public int getCollectionNumber() {
        return collectionNumber;
    }

    public long getPlayCount() {
        return playCount;
    }

    public ArrayList<VideoBean> getVideos() {
        return videos;
    }

    public void setAudios(ArrayList<AudioBean> audios) {
        this.audios = audios;
    }

    public void setCollectionId(long collectionId) {
        this.collectionId = collectionId;
    }

    public void setCollectionName(String collectionName) {
        this.collectionName = collectionName;
    }

    public void setCollectionNumber(int collectionNumber) {
        this.collectionNumber = collectionNumber;
    }

    public void setPlayCount(long playCount) {
        this.playCount = playCount;
    }

    public void setVideos(ArrayList<VideoBean> videos) {
        this.videos = videos;
    }
}
