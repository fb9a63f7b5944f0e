/*
 * Groups three lists of RankBean entries under the JSON keys rank, myChild and media. Each list is
 * parcelled with writeTypedList and rebuilt with createTypedArrayList(RankBean.CREATOR), in the
 * order rank, myChild, media on both sides.
 */
package com.ixrorel.promise.beans;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

import com.google.gson.annotations.SerializedName;

public class AwardedListBean implements Parcelable {


    @SerializedName("rank")
    public List<RankBean> rank;
    @SerializedName("myChild")
    public List<RankBean> myChild;
    @SerializedName("media")
    public List<RankBean> media;

    public AwardedListBean(Parcel in) {
        // Typed lists store only an element count and the elements' contents, so these three reads
        // must follow the write order exactly. A list written as null comes back as null, and an
        // empty list comes back as a new empty ArrayList.
        this.rank = in.createTypedArrayList(RankBean.CREATOR);
        this.myChild = in.createTypedArrayList(RankBean.CREATOR);
        this.media = in.createTypedArrayList(RankBean.CREATOR);
    }

    public static final Creator<AwardedListBean> CREATOR = new Creator<AwardedListBean>() {
        @Override
        public AwardedListBean createFromParcel(Parcel source) {
            return new AwardedListBean(source);
        }

        @Override
        public AwardedListBean[] newArray(int size) {
            return new AwardedListBean[size];
        }
    };

    public List<RankBean> getMedia() {
        return media;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public List<RankBean> getMyChild() {
        return myChild;
    }

    public List<RankBean> getRank() {
        return rank;
    }

    public void setMedia(List<RankBean> media) {
        this.media = media;
    }

    public void setMyChild( List<RankBean> myChild) {
        this.myChild = myChild;
    }

    public void setRank(List<RankBean> rank) {
        this.rank = rank;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(this.rank);
        dest.writeTypedList(this.myChild);
        dest.writeTypedList(this.media);
    }
}
