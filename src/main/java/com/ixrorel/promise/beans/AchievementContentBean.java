/*
 * Holds what one achievement card shows: a name, a description, icon and background images, and
 * the image and link of a main button and a cancel button. Gson fills the public fields from JSON
 * keys of the same names. The class can also travel in an Intent or Bundle as a Parcelable. The
 * Parcel constructor reads the eight strings in exactly the order writeToParcel writes them.
 */
package com.ixrorel.promise.beans;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * What an achievement (medal, check-in card) shows: name, description, images and the links of its
 * two buttons.
 */
public class AchievementContentBean implements Parcelable {
    @SerializedName("name")
    public String name;
    @SerializedName("desc")
    public String desc;
    @SerializedName("iconUrl")
    public String iconUrl;
    @SerializedName("backgroundUrl")
    public String backgroundUrl;
    @SerializedName("buttonUrl")
    public String buttonUrl;
    @SerializedName("actionUrl")
    public String actionUrl;
    @SerializedName("cancelButtonUrl")
    public String cancelButtonUrl;
    @SerializedName("cancelActionUrl")
    public String cancelActionUrl;

    public AchievementContentBean() {
    }

    protected AchievementContentBean(Parcel in) {
        // The read order must match writeToParcel field by field. All eight are strings, so a swap
        // would not fail and would just put values into the wrong fields. readString returns null
        // for a field written as null.
        name = in.readString();
        desc = in.readString();
        iconUrl = in.readString();
        backgroundUrl = in.readString();
        buttonUrl = in.readString();
        actionUrl = in.readString();
        cancelButtonUrl = in.readString();
        cancelActionUrl = in.readString();
    }

    public String getName() {
        return name;
    }

    /**
     * Returns the JSON "desc" field under a longer name.
     */
    public String getDescription() {
        return desc;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getBackgroundUrl() {
        return backgroundUrl;
    }

    public String getButtonUrl() {
        return buttonUrl;
    }

    public String getActionUrl() {
        return actionUrl;
    }

    public String getCancelButtonUrl() {
        return cancelButtonUrl;
    }

    public String getCancelActionUrl() {
        return cancelActionUrl;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order: name, desc, iconUrl, backgroundUrl, buttonUrl, actionUrl, cancelButtonUrl,
        // cancelActionUrl. The Parcel constructor reads them in the same order.
        dest.writeString(name);
        dest.writeString(desc);
        dest.writeString(iconUrl);
        dest.writeString(backgroundUrl);
        dest.writeString(buttonUrl);
        dest.writeString(actionUrl);
        dest.writeString(cancelButtonUrl);
        dest.writeString(cancelActionUrl);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The Parcelable factory that Intent and Bundle reads use to rebuild the bean through the
     * Parcel constructor.
     */
    public static final Creator<AchievementContentBean> CREATOR = new Creator<AchievementContentBean>() {
        @Override
        public AchievementContentBean createFromParcel(Parcel in) {
            return new AchievementContentBean(in);
        }

        @Override
        public AchievementContentBean[] newArray(int size) {
            return new AchievementContentBean[size];
        }
    };
}
