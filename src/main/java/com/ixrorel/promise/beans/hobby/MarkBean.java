package com.ixrorel.promise.beans.hobby;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Corner marker of a group moment: icon, day text and task name. Serializable, so the moment's
 * Parcel can carry it.
 */
public class MarkBean implements Serializable {
    @SerializedName("iconUrl")
    public String iconUrl;
    @SerializedName("dayText")
    public String dayText;
    @SerializedName("taskName")
    public String taskName;

    public String getIconUrl() {
        return iconUrl;
    }

    public String getDayText() {
        return dayText;
    }

    public String getTaskName() {
        return taskName;
    }
}
