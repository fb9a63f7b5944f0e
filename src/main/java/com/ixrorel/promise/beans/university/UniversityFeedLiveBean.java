/*
 * Extends the video feed bean with live status, start time, a play link and a seat-display flag.
 * Its parcel layout has three layers in a row: normal fields, then video fields, then these four.
 * The constructor and writeToParcel must keep that same order.
 */
package com.ixrorel.promise.beans.university;

import android.os.Parcel;

import com.google.gson.annotations.SerializedName;

/**
 * 学院直播Feed
 **/
public class UniversityFeedLiveBean extends UniversityFeedVideoBean {

    // 直播状态
    @SerializedName("liveStatus")
    public int liveStatus;
    // 直播开始时间
    @SerializedName("liveBeginTime")
    public long liveBeginTime;
    // 直播链接
    @SerializedName("lives")
    public LiveLinkBean lives;
    // 是否显示座位
    @SerializedName("isShowSeat")
    public boolean showSeat;

    public UniversityFeedLiveBean() {

    }

    public UniversityFeedLiveBean(Parcel in) {
        // super(in) reads both the normal and the video layers before liveStatus is read.
        super(in);
        liveStatus = in.readInt();
        liveBeginTime = in.readLong();
        // A null lives value written by writeParcelable reads back as null here.
        lives = in.readParcelable(LiveLinkBean.class.getClassLoader());
        // Booleans travel as one byte, 1 for true and 0 for false; any nonzero byte reads as true.
        showSeat = in.readByte() != 0;
    }

    public static final Creator<UniversityFeedLiveBean> CREATOR = new Creator<UniversityFeedLiveBean>() {
        @Override
        public UniversityFeedLiveBean createFromParcel(Parcel in) {
            return new UniversityFeedLiveBean(in);
        }

        @Override
        public UniversityFeedLiveBean[] newArray(int size) {
            return new UniversityFeedLiveBean[size];
        }
    };

    public int getLiveStatus() {
        return liveStatus;
    }

    public long getLiveBeginTime() {
        return liveBeginTime;
    }

    public LiveLinkBean getLives() {
        return lives;
    }

    public boolean isShowSeat() {
        return showSeat;
    }

    public void setLiveStatus(int liveStatus) {
        this.liveStatus = liveStatus;
    }

    public void setLiveBeginTime(long liveBeginTime) {
        this.liveBeginTime = liveBeginTime;
    }

    public void setLives(LiveLinkBean lives) {
        this.lives = lives;
    }

    public void setShowSeat(boolean showSeat) {
        this.showSeat = showSeat;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(liveStatus);
        dest.writeLong(liveBeginTime);
        dest.writeParcelable(lives, flags);
        // Mirrors the constructor: true becomes 1 and false becomes 0.
        dest.writeByte((byte) (showSeat ? 1 : 0));
    }

}
