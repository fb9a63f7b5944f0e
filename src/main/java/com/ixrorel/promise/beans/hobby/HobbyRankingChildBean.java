/*
 * Describes one child's place in a ranking: a child id, score, rank type, an inRank value, a
 * position, and the child's details. Gson fills the fields from JSON. The Parcel constructor and
 * writeToParcel move them in one matching order, which differs from the field declaration order.
 */
package com.ixrorel.promise.beans.hobby;

import android.os.Parcel;
import android.os.Parcelable;

import com.ixrorel.promise.library.bean.ChildDetailBean;

import com.google.gson.annotations.SerializedName;

public class HobbyRankingChildBean implements Parcelable {

    public HobbyRankingChildBean() {

    }

    /**
     * The order is childId, score, rankType, inRank, ranking, childResponse, as writeToParcel
     * writes them. The four ints look alike in the stream, so a mismatch raises no error. For
     * example, writing inRank before score while still reading score first would put the inRank
     * value into score and the score value into inRank.
     */
    public HobbyRankingChildBean(Parcel in) {
        childId = in.readString();
        score = in.readInt();
        rankType = in.readInt();
        inRank = in.readInt();
        ranking = in.readInt();
        childResponse = in.readParcelable(ChildDetailBean.class.getClassLoader());
    }

    public static final Creator<HobbyRankingChildBean> CREATOR = new Creator<HobbyRankingChildBean>() {
        @Override
        public HobbyRankingChildBean createFromParcel(Parcel in) {
            return new HobbyRankingChildBean(in);
        }

        @Override
        public HobbyRankingChildBean[] newArray(int size) {
            return new HobbyRankingChildBean[size];
        }
    };

    public void setChildId(String childId) {
        this.childId = childId;
    }

    public void setInRank(int inRank) {
        this.inRank = inRank;
    }

    public void setRankType(int rankType) {
        this.rankType = rankType;
    }

    public void setRanking(int ranking) {
        this.ranking = ranking;
    }

    public void setScore(int score) {
        this.score = score;
    }

    @SerializedName("childId")
    public String childId;
    @SerializedName("inRank")
    public int inRank;
    @SerializedName("rankType")
    public int rankType;
    @SerializedName("ranking")
    public int ranking;
    @SerializedName("score")
    public int score;
    /**
     * Filled from "groupRankChildResponse". It may be null, and it stays null after a Parcel round
     * trip.
     */
    @SerializedName("groupRankChildResponse")
    public ChildDetailBean childResponse;

    public ChildDetailBean getChildResponse() {
        return childResponse;
    }

    public String getChildId() {
        return childId;
    }

    public int getInRank() {
        return inRank;
    }

    public int getRankType() {
        return rankType;
    }

    public int getRanking() {
        return ranking;
    }

    public int getScore() {
        return score;
    }

    public void setChildResponse(ChildDetailBean childResponse) {
        this.childResponse = childResponse;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(childId);
        parcel.writeInt(score);
        parcel.writeInt(rankType);
        parcel.writeInt(inRank);
        parcel.writeInt(ranking);
        // The flags are passed on to the nested bean's own writeParcelable.
        parcel.writeParcelable(childResponse,i);
    }
}
