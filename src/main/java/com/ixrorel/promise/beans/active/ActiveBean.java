/*
 * Extends HobbyBean with the data an activity entry adds on top of it: two CoverBean images
 * (extCovers, banners), a start and end time, integer status and type values, and three strings
 * (explainUrl, schemaUrl, statusIcon). Gson fills the added fields from JSON keys that match their
 * names. The class round-trips through an Android Parcel: HobbyBean writes and reads its own part
 * first, then the nine added fields follow.
 */
package com.ixrorel.promise.beans.active;

import android.os.Parcel;

import com.ixrorel.promise.beans.hobby.HobbyBean;
import com.ixrorel.promise.library.bean.CoverBean;

import com.google.gson.annotations.SerializedName;

/**
 * 活动/兴趣
 */
public class ActiveBean extends HobbyBean {

    public ActiveBean() {

    }

    /**
     * super(in) must run first. writeToParcel calls super.writeToParcel before its own writes, so
     * HobbyBean's fields sit at the front of the parcel. The nine reads after it follow
     * writeToParcel's order.
     */
    public ActiveBean(Parcel in) {
        super(in);
        // extCovers and banners may be null, because readParcelable returns null wherever
        // writeParcelable wrote a null.
        extCovers = in.readParcelable(CoverBean.class.getClassLoader());
        banners = in.readParcelable(CoverBean.class.getClassLoader());
        // startTime and endTime are read as longs to match writeLong. Reading them as ints would
        // misalign status, type and every string after them.
        startTime = in.readLong();
        endTime = in.readLong();
        status = in.readInt();
        type = in.readInt();
        explainUrl = in.readString();
        schemaUrl = in.readString();
        statusIcon = in.readString();
    }

    /**
     * Android rebuilds a parcelled object through the CREATOR of its concrete class. This creator
     * is what turns the parcel back into an ActiveBean rather than a plain HobbyBean.
     */
    public static final Creator<ActiveBean> CREATOR = new Creator<ActiveBean>() {
        @Override
        public ActiveBean createFromParcel(Parcel in) {
            return new ActiveBean(in);
        }

        @Override
        public ActiveBean[] newArray(int size) {
            return new ActiveBean[size];
        }
    };

    public int getStatus() {
        return status;
    }

    public String getStatusIcon() {
        return statusIcon;
    }

    public int getType() {
        return type;
    }

    public void setBanners(CoverBean banners) {
        this.banners = banners;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public void setExplainUrl(String explainUrl) {
        this.explainUrl = explainUrl;
    }

    public void setExtCovers(CoverBean extCovers) {
        this.extCovers = extCovers;
    }

    public void setSchemaUrl(String schemaUrl) {
        this.schemaUrl = schemaUrl;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setStatusIcon(String statusIcon) {
        this.statusIcon = statusIcon;
    }

    public void setType(int type) {
        this.type = type;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Parent data goes first, then extCovers, banners, startTime, endTime, status, type,
        // explainUrl, schemaUrl and statusIcon.
        // Changing this order means changing the Parcel constructor the same way.
        super.writeToParcel(dest, flags);
        dest.writeParcelable(extCovers, flags);
        dest.writeParcelable(banners, flags);
        dest.writeLong(startTime);
        dest.writeLong(endTime);
        dest.writeInt(status);
        dest.writeInt(type);
        dest.writeString(explainUrl);
        dest.writeString(schemaUrl);
        dest.writeString(statusIcon);
    }

    public CoverBean getBanners() {
        return banners;
    }

    public long getEndTime() {
        return endTime;
    }

    public String getExplainUrl() {
        return explainUrl;
    }

    public CoverBean getExtCovers() {
        return extCovers;
    }

    public String getSchemaUrl() {
        return schemaUrl;
    }

    public long getStartTime() {
        return startTime;
    }

    /**
     * The nine added fields sit here at the end of the class. Each has a getter and a setter
     * above, and each must appear exactly once in both writeToParcel and the Parcel constructor.
     */
    @SerializedName("extCovers")
    public CoverBean extCovers;
    @SerializedName("banners")
    public CoverBean banners;
    @SerializedName("startTime")
    public long startTime;
    @SerializedName("endTime")
    public long endTime;
    @SerializedName("explainUrl")
    public String explainUrl;
    @SerializedName("schemaUrl")
    public String schemaUrl;
    @SerializedName("status")
    public int status;
    @SerializedName("statusIcon")
    public String statusIcon;
    @SerializedName("type")
    public int type;

}
