/*
 * Carries one ranking entry mapped by Gson: a rank position, score, reward name and image, a
 * nested ChildDetailBean and MediaBean, switch and status values, and a flag for whether the entry
 * is the current user's. It can cross component boundaries as an Android Parcel. writeToParcel and
 * the Parcel constructor must keep the same field sequence, which begins ranking, type, rankType
 * rather than following the declaration order. The no-argument constructor leaves every field at
 * its default until Gson or the setters fill it.
 */
package com.ixrorel.promise.beans;

import android.os.Parcel;
import android.os.Parcelable;

import com.ixrorel.promise.library.bean.ChildDetailBean;

import com.google.gson.annotations.SerializedName;

public class RankBean implements Parcelable {

    @SerializedName("rankType")
    public int rankType;
    @SerializedName("ranking")
    public int ranking;
    @SerializedName("score")
    public int score;
    @SerializedName("childId")
    public String childId;
    @SerializedName("rewardImg")
    public String rewardImage;

    @SerializedName("rewardName")
    public String rewardName;
    /**
     * Mapped from the JSON key groupRankChildResponse. It is parcelled with its class name, so
     * reading it needs ChildDetailBean's class loader.
     */
    @SerializedName("groupRankChildResponse")
    public ChildDetailBean groupRankChild;

    @SerializedName("media")
    public MediaBean media;

    @SerializedName("awardRankSwitch")
    public int awardRankSwitch;
    @SerializedName("awardScoreSwitch")
    public int awardScoreSwitch;
    @SerializedName("type")
    public int type;
    @SerializedName("status")
    public int status;
    @SerializedName("statusName")
    public String statusName;
    @SerializedName("isMy")
    public boolean isMy;

    public int getStatus() {
        return status;
    }

    public String getStatusName() {
        return statusName;
    }

    public int getType() {
        return type;
    }

    public boolean isMy() {
        return isMy;
    }

    public void setAwardRankSwitch(int awardRankSwitch) {
        this.awardRankSwitch = awardRankSwitch;
    }

    public void setAwardScoreSwitch(int awardScoreSwitch) {
        this.awardScoreSwitch = awardScoreSwitch;
    }

    public int getAwardRankSwitch() {
        return awardRankSwitch;
    }

    public void setChildId(String childId) {
        this.childId = childId;
    }

    public void setGroupRankChild(ChildDetailBean groupRankChild) {
        this.groupRankChild = groupRankChild;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public void setMedia(MediaBean media) {
        this.media = media;
    }

    public void setIsMy(boolean isMy) {
        this.isMy = isMy;
    }

    /**
     * Field sequence: ranking, type, rankType, score, childId, rewardName, rewardImage,
     * groupRankChild, media, awardRankSwitch, awardScoreSwitch, status, statusName, isMy. Any
     * change here needs the same change in RankBean(Parcel).
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.ranking);
        dest.writeInt(this.type);
        dest.writeInt(this.rankType);
        dest.writeInt(this.score);
        dest.writeString(this.childId);
        dest.writeString(this.rewardName);
        dest.writeString(this.rewardImage);
        // Nested objects are written with their class name, and the flags are forwarded to them. A
        // null reference is written as a null marker.
        dest.writeParcelable(this.groupRankChild, flags);
        dest.writeParcelable(this.media, flags);
        dest.writeInt(this.awardRankSwitch);
        dest.writeInt(this.awardScoreSwitch);
        dest.writeInt(this.status);
        dest.writeString(this.statusName);
        // The boolean goes out as a single byte, 1 for true and 0 for false.
        dest.writeByte(this.isMy ? (byte) 1 : (byte) 0);
    }

    public int getAwardScoreSwitch() {
        return awardScoreSwitch;
    }

    public RankBean() {
    }

    public void setRankType(int rankType) {
        this.rankType = rankType;
    }

    public void setRanking(int ranking) {
        this.ranking = ranking;
    }

    public void setRewardImage(String rewardImage) {
        this.rewardImage = rewardImage;
    }

    public String getChildId() {
        return childId;
    }

    public void setRewardName(String rewardName) {
        this.rewardName = rewardName;
    }

    /**
     * The first four values are ints, so a reordering against writeToParcel would not throw. It
     * would silently swap values, for example reading the type into ranking.
     */
    public RankBean(Parcel in) {
        this.ranking = in.readInt();
        this.type = in.readInt();
        this.rankType = in.readInt();
        this.score = in.readInt();
        this.childId = in.readString();
        this.rewardName = in.readString();
        this.rewardImage = in.readString();
        // The class loaders resolve the class names stored by writeParcelable so the matching
        // CREATOR can be found. Objects written as null read back as null.
        this.groupRankChild = in.readParcelable(ChildDetailBean.class.getClassLoader());
        this.media = in.readParcelable(MediaBean.class.getClassLoader());
        this.awardRankSwitch = in.readInt();
        this.awardScoreSwitch = in.readInt();
        this.status = in.readInt();
        this.statusName = in.readString();
        // Any nonzero byte counts as true, so the 1 written for true reads back true and the 0
        // reads back false.
        this.isMy = in.readByte() != 0;
    }

    /**
     * Android finds this CREATOR by reflection, including when a RankBean is nested inside
     * ScoreDetailBean's parcel.
     */
    public static final Creator<RankBean> CREATOR = new Creator<RankBean>() {
        @Override
        public RankBean createFromParcel(Parcel source) {
            return new RankBean(source);
        }

        @Override
        public RankBean[] newArray(int size) {
            return new RankBean[size];
        }
    };

    public String getRewardImage() {
        return rewardImage;
    }

    public String getRewardName() {
        return rewardName;
    }

    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setStatusName(String statusName) {
        this.statusName = statusName;
    }

    public void setType(int type) {
        this.type = type;
    }

    public MediaBean getMedia() {
        return media;
    }

    public ChildDetailBean getGroupRankChild() {
        return groupRankChild;
    }

    public int getRankType() {
        return rankType;
    }

    public int getRanking() {
        return ranking;
    }
}
