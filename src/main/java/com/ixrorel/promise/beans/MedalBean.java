/*
 * Describes a medal (pendant): names, cover images, a Content pair of background and icon strings,
 * progress counts, status, a link and a nested medalList of further MedalBeans, so one bean can
 * carry a tree of child medals. Gson maps each JSON key in the @SerializedName annotations onto
 * its field. writeToParcel and the Parcel constructor copy all seventeen fields in one fixed
 * order, which both methods must keep. Content is itself Parcelable, and MedalStatus lists three
 * int constants from 0 to 2.
 */
package com.ixrorel.promise.beans;

import android.os.Parcel;
import android.os.Parcelable;

import com.ixrorel.promise.library.bean.CoverOriginalBean;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.List;

import com.google.gson.annotations.SerializedName;

/**
 * 勋章
 */
public class MedalBean implements Parcelable {
    @SerializedName("buttonName")
    public String buttonName;
    /**
     * childCount and childTotalCount are doubles, while finishCount and process are ints. The
     * parcel methods use writeDouble and writeInt to match, so changing a field's type means
     * changing both parcel methods.
     */
    @SerializedName("childCount")
    public double childCount;
    @SerializedName("childCountMessage")
    public String childCountMessage;
    @SerializedName("childTotalCount")
    public double childTotalCount;
    @SerializedName("content")
    public Content content;
    @SerializedName("covers")
    public CoverOriginalBean covers;
    @SerializedName("createTime")
    public long createTime;
    @SerializedName("finishCount")
    public int finishCount;
    /**
     * Recursive: each entry is a MedalBean that may hold its own medalList, so the structure nests
     * as deep as the JSON nests it.
     */
    @SerializedName("medalList")
    public List<MedalBean> medalList;
    @SerializedName("medalStatus")
    public int medalStatus;
    @SerializedName("pendantDesc")
    public String pendantDesc;
    @SerializedName("pendantId")
    public String pendantId;
    @SerializedName("pendantName")
    public String pendantName;
    @SerializedName("process")
    public int process;
    /**
     * The JSON key is spelled "scheamUrl", and Gson fills schemeUrl only from that exact key.
     */
    @SerializedName("scheamUrl")
    public String schemeUrl;
    @SerializedName("sort")
    public int sortOrder;

    public int getFinishCount() {
        return finishCount;
    }

    public CoverOriginalBean getCovers() {
        return covers;
    }

    public String getPendantId() {
        return pendantId;
    }

    public List<MedalBean> getMedalList() {
        return medalList;
    }

    public int getMedalStatus() {
        return medalStatus;
    }

    public String getPendantName() {
        return pendantName;
    }

    public int getProcess() {
        return process;
    }

    public String getSchemeUrl() {
        return schemeUrl;
    }

    public int getSortOrder() {
        return sortOrder;
    }

    public String getButtonName() {
        return buttonName;
    }


    public void setButtonName(String buttonName) {
        this.buttonName = buttonName;
    }

    public void setChildCount(double childCount) {
        this.childCount = childCount;
    }

    public void setChildCountMessage(String childCountMessage) {
        this.childCountMessage = childCountMessage;
    }

    public double getChildCount() {
        return childCount;
    }

    public void setChildTotalCount(double childTotalCount) {
        this.childTotalCount = childTotalCount;
    }

    public void setContent(Content content) {
        this.content = content;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public String getChildCountMessage() {
        return childCountMessage;
    }

    public void setPendantDesc(String pendantDesc) {
        this.pendantDesc = pendantDesc;
    }

    public double getChildTotalCount() {
        return childTotalCount;
    }

    public void setFinishCount(int finishCount) {
        this.finishCount = finishCount;
    }

    public void setCovers(CoverOriginalBean covers) {
        this.covers = covers;
    }

    public void setPendantId(String pendantId) {
        this.pendantId = pendantId;
    }

    public void setMedalList(List<MedalBean> medalList) {
        this.medalList = medalList;
    }

    public Content getContent() {
        return content;
    }

    public void setMedalStatus(int medalStatus) {
        this.medalStatus = medalStatus;
    }

    public void setPendantName(String pendantName) {
        this.pendantName = pendantName;
    }

    public void setProcess(int process) {
        this.process = process;
    }

    public void setSchemeUrl(String schemeUrl) {
        this.schemeUrl = schemeUrl;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setSortOrder(int sortOrder) {
        this.sortOrder = sortOrder;
    }

    public void setUsed(int used) {
        this.used = used;
    }

    public String getPendantDesc() {
        return pendantDesc;
    }

    /**
     * Declared after the accessors but parcelled fifth, between sortOrder and covers. Where a
     * field sits in the source has no effect on parcel order.
     */
    @SerializedName("used")
    public int used;

    public int getUsed() {
        return used;
    }

    /**
     * Nested Parcelable with two strings. MedalBean writes it with writeParcelable and reads it
     * back using Content's class loader.
     */
    public static class Content implements Parcelable {
        @SerializedName("background")
        public String background;
        @SerializedName("icon")
        public String icon;

        public String getBackground() {
            return background;
        }

        public String getIcon() {
            return icon;
        }

        public void setBackground(String background) {
            this.background = background;
        }

        public void setIcon(String icon) {
            this.icon = icon;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.background);
            dest.writeString(this.icon);
        }

        /**
         * Reads background and then icon, matching the order in writeToParcel.
         */
        public Content(Parcel in) {
            this.background = in.readString();
            this.icon = in.readString();
        }

        public static final Parcelable.Creator<Content> CREATOR = new Parcelable.Creator<Content>() {
            @Override
            public Content createFromParcel(Parcel source) {
                return new Content(source);
            }

            @Override
            public Content[] newArray(int size) {
                return new Content[size];
            }
        };
    }

    public MedalBean() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.pendantId);
        dest.writeString(this.pendantName);
        dest.writeString(this.pendantDesc);
        dest.writeInt(this.sortOrder);
        dest.writeInt(this.used);
        // writeParcelable puts each object's class name before its fields. A null covers or
        // content is written as a null marker, which readParcelable returns as null.
        dest.writeParcelable(this.covers, flags);
        dest.writeParcelable(this.content, flags);
        dest.writeDouble(this.childCount);
        dest.writeDouble(this.childTotalCount);
        dest.writeInt(this.process);
        dest.writeInt(this.finishCount);
        dest.writeString(this.childCountMessage);
        // Writes each child medal through its own writeToParcel, which recurses down the tree. A
        // null list is written as a null marker and read back as null.
        dest.writeTypedList(this.medalList);
        dest.writeInt(this.medalStatus);
        dest.writeLong(this.createTime);
        dest.writeString(this.schemeUrl);
        dest.writeString(this.buttonName);
    }

    public MedalBean(Parcel in) {
        this.pendantId = in.readString();
        this.pendantName = in.readString();
        this.pendantDesc = in.readString();
        this.sortOrder = in.readInt();
        this.used = in.readInt();
        // Both nested parcelables are read with their class's loader, so the class names stored by
        // writeParcelable can be resolved.
        this.covers = in.readParcelable(CoverOriginalBean.class.getClassLoader());
        this.content = in.readParcelable(Content.class.getClassLoader());
        this.childCount = in.readDouble();
        this.childTotalCount = in.readDouble();
        this.process = in.readInt();
        this.finishCount = in.readInt();
        this.childCountMessage = in.readString();
        // Rebuilds each child in the order written, using MedalBean.CREATOR recursively.
        this.medalList = in.createTypedArrayList(MedalBean.CREATOR);
        this.medalStatus = in.readInt();
        this.createTime = in.readLong();
        this.schemeUrl = in.readString();
        this.buttonName = in.readString();
    }

    public static final Parcelable.Creator<MedalBean> CREATOR = new Parcelable.Creator<MedalBean>() {
        @Override
        public MedalBean createFromParcel(Parcel source) {
            return new MedalBean(source);
        }

        @Override
        public MedalBean[] newArray(int size) {
            return new MedalBean[size];
        }
    };

    /**
     * SOURCE retention keeps this annotation out of class files, so it serves only source-level
     * tools for ints that should be 0, 1 or 2.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface MedalStatus {
        // 未解锁
        int STATUS_LOCKED = 0x00;
        // 解锁但是未获取
        int STATUS_UNLOCKED = 0x01;
        // 已经获取
        int STATUS_GOT = 0x02;
    }


}
