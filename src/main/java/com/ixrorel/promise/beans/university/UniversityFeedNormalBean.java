/*
 * Carries one standard university feed item: identifiers, title and summary, cover images, author,
 * publish time, share data, like and favourite state and counts, and switches for comments and
 * likes. Gson fills the fields by their serialized names, and the Parcelable methods write and
 * read them in one fixed sequence. The video, live and link subclasses extend this layout by
 * calling super first and appending their own fields. Any change to the order here therefore
 * shifts every subclass's data too.
 */
package com.ixrorel.promise.beans.university;

import android.os.Parcel;
import android.os.Parcelable;

import com.ixrorel.promise.beans.ShareDefaultBean;
import com.ixrorel.promise.beans.media.ImageBean;

import java.util.List;

import com.google.gson.annotations.SerializedName;

/**
 * 学院普通Feed
 **/
public class UniversityFeedNormalBean implements Parcelable {

    // 内容id
    @SerializedName("contentId")
    public String contentId;
    // 标题
    @SerializedName("title")
    public String title;
    // 摘要
    @SerializedName("abstracts")
    public String abstracts;
    // 图片路径
    @SerializedName("covers")
    public List<ImageBean> covers;
    // 作者
    @SerializedName("author")
    public UniversityAuthorBean author;
    // 发布时间
    @SerializedName("publishTime")
    public long publishTime;
    // 分享信息
    @SerializedName("shareInfo")
    public ShareDefaultBean shareInfo;
    // 是否赞过
    @SerializedName("hasEnjoy")
    public boolean hasEnjoy;
    // 是否收藏过
    @SerializedName("hasFavorite")
    public boolean hasFavorite;
    // 是否支持评论
    @SerializedName("enableComment")
    public boolean enableComment;
    // 点赞数
    @SerializedName("digCount")
    public int digCount;
    // 是否支持点赞
    @SerializedName("enableDig")
    public boolean enableDig;
    // 文章类型
    @SerializedName("contentType")
    public int contentType;
    // 收藏数
    @SerializedName("favouriteCount")
    public int favouriteCount;


    public UniversityFeedNormalBean() {

    }

    /**
     * Reads fields in exactly the sequence that writeToParcel writes them, which differs from the
     * declaration order: enableDig is read before digCount. Adding or moving a field means
     * changing both methods the same way.
     */
    public UniversityFeedNormalBean(Parcel in) {
        contentId = in.readString();
        title = in.readString();
        abstracts = in.readString();
        // Reads a list written by writeTypedList; a null covers list comes back as null, and each
        // item is rebuilt through ImageBean.CREATOR.
        covers = in.createTypedArrayList(ImageBean.CREATOR);
        // UniversityAuthorBean's class loader resolves the class name that writeParcelable stored
        // alongside the author's data.
        author = in.readParcelable(UniversityAuthorBean.class.getClassLoader());
        publishTime = in.readLong();
        shareInfo = in.readParcelable(ShareDefaultBean.class.getClassLoader());
        // Each boolean takes one byte, and any nonzero byte means true.
        hasEnjoy = in.readByte() != 0;
        hasFavorite = in.readByte() != 0;
        enableComment = in.readByte() != 0;
        enableDig = in.readByte() != 0;
        digCount = in.readInt();
        contentType = in.readInt();
        favouriteCount = in.readInt();
    }

    public static final Creator<UniversityFeedNormalBean> CREATOR = new Creator<UniversityFeedNormalBean>() {
        @Override
        public UniversityFeedNormalBean createFromParcel(Parcel in) {
            return new UniversityFeedNormalBean(in);
        }

        @Override
        public UniversityFeedNormalBean[] newArray(int size) {
            return new UniversityFeedNormalBean[size];
        }
    };

    public ShareDefaultBean getShareInfo() {
        return shareInfo;
    }

    public long getPublishTime() {
        return publishTime;
    }

    public String getTitle() {
        return title;
    }

    public boolean isEnableComment() {
        return enableComment;
    }

    public boolean isEnableDig() {
        return enableDig;
    }

    public boolean isHasEnjoy() {
        return hasEnjoy;
    }

    public boolean isHasFavorite() {
        return hasFavorite;
    }

    public void setAbstracts(String abstracts) {
        this.abstracts = abstracts;
    }

    public void setAuthor(UniversityAuthorBean author) {
        this.author = author;
    }

    public String getAbstracts() {
        return abstracts;
    }

    public void setContentType(int contentType) {
        this.contentType = contentType;
    }

    public void setCovers(List<ImageBean> covers) {
        this.covers = covers;
    }

    /**
     * Reports no special contents to the Parcel framework.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    public void setDigCount(int digCount) {
        this.digCount = digCount;
    }

    public void setEnableComment(boolean enableComment) {
        this.enableComment = enableComment;
    }

    public UniversityAuthorBean getAuthor() {
        return author;
    }

    public void setEnableDig(boolean enableDig) {
        this.enableDig = enableDig;
    }

    public void setFavouriteCount(int favouriteCount) {
        this.favouriteCount = favouriteCount;
    }

    public void setHasEnjoy(boolean hasEnjoy) {
        this.hasEnjoy = hasEnjoy;
    }

    public int getContentType() {
        return contentType;
    }

    public void setHasFavorite(boolean hasFavorite) {
        this.hasFavorite = hasFavorite;
    }

    public List<ImageBean> getCovers() {
        return covers;
    }

    public void setContentId(String contentId) {
        this.contentId = contentId;
    }

    public void setShareInfo(ShareDefaultBean shareInfo) {
        this.shareInfo = shareInfo;
    }

    public void setPublishTime(long publishTime) {
        this.publishTime = publishTime;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getDigCount() {
        return digCount;
    }

    public int getFavouriteCount() {
        return favouriteCount;
    }

    public String getContentId() {
        return contentId;
    }

    /**
     * Subclasses call this first and then append their own fields, so the last value written here,
     * favouriteCount, is directly followed by subclass data.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(contentId);
        dest.writeString(title);
        dest.writeString(abstracts);
        // writeTypedList writes a length, or -1 for a null list, then each element's data without
        // its class name. That is why the reader must name ImageBean.CREATOR.
        dest.writeTypedList(covers);
        dest.writeParcelable(author, flags);
        dest.writeLong(publishTime);
        dest.writeParcelable(shareInfo,flags);
        // Booleans are stored as 1 or 0 bytes; for example, hasEnjoy true and hasFavorite false
        // write 1 and then 0.
        dest.writeByte((byte) (hasEnjoy ? 1 : 0));
        dest.writeByte((byte) (hasFavorite ? 1 : 0));
        dest.writeByte((byte) (enableComment ? 1 : 0));
        dest.writeByte((byte) (enableDig ? 1 : 0));
        dest.writeInt(digCount);
        dest.writeInt(contentType);
        dest.writeInt(favouriteCount);
    }
}
