/*
 * Holds a score with its update time, an extension string, a flag for whether it is the current
 * user's, and a nested RankBean, all mapped by Gson and parcelled for transfer between components.
 * The RankBean is written with writeParcelable, so its whole parcel layout is embedded inside this
 * one. This class therefore unflattens correctly only while RankBean's own write and read stay in
 * step.
 */
package com.ixrorel.promise.beans;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class ScoreDetailBean implements Parcelable {

    @SerializedName("updateTime")
    public long updateTime;
    @SerializedName("score")
    public int score;
    @SerializedName("rankBean")
    public RankBean rankBean;
    @SerializedName("isMy")
    public boolean isMy;

    @SerializedName("ext")
    public String ext;

    public void setRankBean(RankBean rankBean) {
        this.rankBean = rankBean;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public String getExt() {
        return ext;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public RankBean getRankBean() {
        return rankBean;
    }

    public int getScore() {
        return score;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public boolean isMy() {
        return isMy;
    }

    public void setExt(String ext) {
        this.ext = ext;
    }

    public void setIsMy(boolean isMy) {
        this.isMy = isMy;
    }

    /**
     * Sequence: ext, updateTime, score, rankBean, isMy. isMy goes out as one byte, 1 for true and
     * 0 for false.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.ext);
        dest.writeLong(this.updateTime);
        dest.writeInt(this.score);
        dest.writeParcelable(this.rankBean, flags);
        dest.writeByte(this.isMy ? (byte) 1 : (byte) 0);
    }

    public ScoreDetailBean() {
    }

    /**
     * Mirrors writeToParcel. updateTime must be read with readLong and score with readInt, because
     * mixing the widths would shift the nested RankBean and the final byte.
     */
    public ScoreDetailBean(Parcel in) {
        this.ext = in.readString();
        this.updateTime = in.readLong();
        this.score = in.readInt();
        // readParcelable finds RankBean.CREATOR through the class loader, which then consumes
        // RankBean's fourteen fields. A rankBean written as null comes back as null.
        this.rankBean = in.readParcelable(RankBean.class.getClassLoader());
        this.isMy = in.readByte() != 0;
    }

    public static final Parcelable.Creator<ScoreDetailBean> CREATOR = new Parcelable.Creator<ScoreDetailBean>() {
        @Override
        public ScoreDetailBean createFromParcel(Parcel source) {
            return new ScoreDetailBean(source);
        }

        @Override
        public ScoreDetailBean[] newArray(int size) {
            return new ScoreDetailBean[size];
        }
    };
}
