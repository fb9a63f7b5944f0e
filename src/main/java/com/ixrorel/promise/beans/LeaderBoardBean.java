/*
 * Holds a leaderboard payload that Gson fills from the JSON keys named in the @SerializedName
 * annotations, and passes it between Android components as a Parcelable. writeToParcel and the
 * Parcel constructor must handle the fields in the same order: hasChat as one byte, then rankType,
 * then the two RankBean lists.
 */
package com.ixrorel.promise.beans;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

import com.google.gson.annotations.SerializedName;

public class LeaderBoardBean implements Parcelable {

    /**
     * Filled from the JSON key "type", not "rankType", because Gson matches the annotation's key
     * rather than the field name.
     */
    @SerializedName("type")
    public int rankType;
    @SerializedName("hasChat")
    public boolean hasChat;
    @SerializedName("groupRankResponseList")
    public List<RankBean> groupRankList;
    @SerializedName("groupUserRankResponseList")
    public List<RankBean> groupUserRankList;

    public void setRankType(int rankType) {
        this.rankType = rankType;
    }

    public List<RankBean> getGroupRankList() {
        return groupRankList;
    }

    public List<RankBean> getGroupUserRankList() {
        return groupUserRankList;
    }

    public int getRankType() {
        return rankType;
    }

    public boolean isHasChat() {
        return hasChat;
    }

    public void setGroupRankList(List<RankBean> groupRankList) {
        this.groupRankList = groupRankList;
    }

    public void setGroupUserRankList(List<RankBean> groupUserRankList) {
        this.groupUserRankList = groupUserRankList;
    }

    public void setHasChat(boolean hasChat) {
        this.hasChat = hasChat;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A boolean is stored as one byte, 1 for true and 0 for false. The constructor turns any
        // nonzero byte back into true.
        dest.writeByte(this.hasChat ? (byte) 1 : (byte) 0);
        dest.writeInt(this.rankType);
        // writeTypedList marks a null list so that createTypedArrayList reads it back as null
        // rather than as an empty list; each element is written through RankBean's own
        // writeToParcel.
        dest.writeTypedList(this.groupRankList);
        dest.writeTypedList(this.groupUserRankList);
    }

    public LeaderBoardBean() {
    }

    public LeaderBoardBean(Parcel in) {
        this.hasChat = in.readByte() != 0;
        this.rankType = in.readInt();
        this.groupRankList = in.createTypedArrayList(RankBean.CREATOR);
        this.groupUserRankList = in.createTypedArrayList(RankBean.CREATOR);
    }

    public static final Parcelable.Creator<LeaderBoardBean> CREATOR = new Parcelable.Creator<LeaderBoardBean>() {
        @Override
        public LeaderBoardBean createFromParcel(Parcel source) {
            return new LeaderBoardBean(source);
        }

        @Override
        public LeaderBoardBean[] newArray(int size) {
            return new LeaderBoardBean[size];
        }
    };
}
