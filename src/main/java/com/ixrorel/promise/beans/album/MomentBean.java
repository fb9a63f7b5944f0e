/*
 * Describes one moment as Gson reads it from JSON: its id, three counters (digCount, commentCount,
 * shareCount), the hasDig flag, lists of images and videos, the userId and childId, text content
 * and a timeLine value. It travels inside AlbumBean's typed list. writeToParcel and the Parcel
 * constructor walk the same eleven fields in the same order, and each image and video nests its
 * own parcel layout inside its list.
 */
package com.ixrorel.promise.beans.album;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

import com.google.gson.annotations.SerializedName;

public class MomentBean implements Parcelable {
    @SerializedName("momentId")
    public String momentId;
    @SerializedName("digCount")
    public int digCount;
    @SerializedName("commentCount")
    public int commentCount;
    @SerializedName("shareCount")
    public int shareCount;
    @SerializedName("hasDig")
    public boolean hasDig;
    @SerializedName("imgs")
    public List<AlbumImageBean> imgs;
    @SerializedName("videos")
    public List<AlbumVideoBean> videos;
    @SerializedName("userId")
    public String userId;
    @SerializedName("childId")
    public String childId;
    @SerializedName("content")
    public String content;
    @SerializedName("timeLine")
    public long timeLine;

    public MomentBean() {

    }

    /**
     * Reads in the order writeToParcel writes: momentId, the three counters, hasDig, imgs, videos,
     * userId, childId, content, timeLine. The counters are untagged ints, so a shift among them
     * would swap values rather than fail.
     */
    public MomentBean(Parcel in) {
        momentId = in.readString();
        digCount = in.readInt();
        commentCount = in.readInt();
        shareCount = in.readInt();
        // The flag travels as a byte. true is written as 1 and read back as 1 != 0, giving true;
        // false goes out as 0 and returns false.
        hasDig = in.readByte() != 0;
        // Each image is rebuilt by AlbumImageBean.CREATOR, which reads width and height before
        // imageUrl and imageCover. A list written as null stays null.
        imgs = in.createTypedArrayList(AlbumImageBean.CREATOR);
        // Videos are rebuilt the same way through AlbumVideoBean.CREATOR. imgs must be read before
        // videos, because the video list starts in the parcel where the image list ends.
        videos = in.createTypedArrayList(AlbumVideoBean.CREATOR);
        userId = in.readString();
        childId = in.readString();
        content = in.readString();
        timeLine = in.readLong();
    }

    public static final Creator<MomentBean> CREATOR = new Creator<MomentBean>() {
        @Override
        public MomentBean createFromParcel(Parcel in) {
            return new MomentBean(in);
        }

        @Override
        public MomentBean[] newArray(int size) {
            return new MomentBean[size];
        }
    };

    public long getTimeLine() {
        return timeLine;
    }

    public String getUserId() {
        return userId;
    }

    public List<AlbumVideoBean> getVideos() {
        return videos;
    }

    public boolean getHasDig() {
        return hasDig;
    }

    public void setChildId(String childId) {
        this.childId = childId;
    }

    public void setCommentCount(int commentCount) {
        this.commentCount = commentCount;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setDigCount(int digCount) {
        this.digCount = digCount;
    }

    public void setHasDig(boolean hasDig) {
        this.hasDig = hasDig;
    }

    public String getChildId() {
        return childId;
    }

    public void setImgs(List<AlbumImageBean> imgs) {
        this.imgs = imgs;
    }

    public void setMomentId(String momentId) {
        this.momentId = momentId;
    }

    public void setShareCount(int shareCount) {
        this.shareCount = shareCount;
    }

    public void setTimeLine(long timeLine) {
        this.timeLine = timeLine;
    }

    public int getCommentCount() {
        return commentCount;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setVideos(List<AlbumVideoBean> videos) {
        this.videos = videos;
    }

    public String getContent() {
        return content;
    }

    public int getDigCount() {
        return digCount;
    }

    public List<AlbumImageBean> getImgs() {
        return imgs;
    }

    public String getMomentId() {
        return momentId;
    }

    public int getShareCount() {
        return shareCount;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        dest.writeString(momentId);
        dest.writeInt(digCount);
        dest.writeInt(commentCount);
        dest.writeInt(shareCount);
        dest.writeByte((byte) (hasDig ? 1 : 0));
        // Each element is written with its own writeToParcel, so the layouts of AlbumImageBean and
        // AlbumMediaBean decide what follows here. Changing either class changes this parcel too.
        dest.writeTypedList(imgs);
        dest.writeTypedList(videos);
        dest.writeString(userId);
        dest.writeString(childId);
        dest.writeString(content);
        dest.writeLong(timeLine);
    }

}
