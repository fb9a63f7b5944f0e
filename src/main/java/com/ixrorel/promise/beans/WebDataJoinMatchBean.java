/*
 * Carries five string values that Gson fills from JSON keys with the same names as the fields.
 * They pass between Android components as a Parcelable, and writeToParcel and the Parcel
 * constructor both walk activeId, level, sourceId, levelName and activeName in that order.
 */
package com.ixrorel.promise.beans;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class WebDataJoinMatchBean implements Parcelable {
    @SerializedName("activeId")
    public String activeId;
    @SerializedName("level")
    public String level;
    @SerializedName("sourceId")
    public String sourceId;
    @SerializedName("levelName")
    public String levelName;
    @SerializedName("activeName")
    public String activeName;

    /**
     * All five reads are readString, so reordering them would not fail. It would silently put, for
     * example, the level value into sourceId, so keep this constructor in step with writeToParcel.
     */
    public WebDataJoinMatchBean(Parcel in) {
        activeId = in.readString();
        level = in.readString();
        sourceId = in.readString();
        levelName = in.readString();
        activeName = in.readString();
    }

    public WebDataJoinMatchBean() {

    }

    public static final Creator<WebDataJoinMatchBean> CREATOR = new Creator<WebDataJoinMatchBean>() {
        @Override
        public WebDataJoinMatchBean createFromParcel(Parcel in) {
            return new WebDataJoinMatchBean(in);
        }

        @Override
        public WebDataJoinMatchBean[] newArray(int size) {
            return new WebDataJoinMatchBean[size];
        }
    };

    public void setLevel(String level) {
        this.level = level;
    }

    public void setLevelName(String levelName) {
        this.levelName = levelName;
    }

    public void setSourceId(String sourceId) {
        this.sourceId = sourceId;
    }

    public String getActiveId() {
        return activeId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        // writeString and readString keep a null as null, so an unset field is still unset after
        // the round trip.
        dest.writeString(activeId);
        dest.writeString(level);
        dest.writeString(sourceId);
        dest.writeString(levelName);
        dest.writeString(activeName);
    }

    public String getActiveName() {
        return activeName;
    }

    public String getLevel() {
        return level;
    }

    public String getLevelName() {
        return levelName;
    }

    public String getSourceId() {
        return sourceId;
    }

    public void setActiveId(String activeId) {
        this.activeId = activeId;
    }

    public void setActiveName(String activeName) {
        this.activeName = activeName;
    }

}
