/*
 * Maps one response on play limits from JSON: an allowed count, a type code, a daily score, an
 * activity status and a URL string. Every number stays 0 when its key is missing, and the URL
 * stays null.
 */
package app.activity2;

import com.google.gson.annotations.SerializedName;

public class PlayLimitInfo {

    @SerializedName("limitTimes")
    public int limitTimes;
    /**
     * A numeric code whose meanings are set by the server and are not interpreted here.
     */
    @SerializedName("type")
    public int type;
    @SerializedName("dayScore")
    public int dayScore;
    @SerializedName("activityStatus")
    public int activityStatus;
    /**
     * Passed on as a plain string; nothing here checks that it is well formed.
     */
    @SerializedName("stormPassUrl")
    public String stormPassUrl;

    public int getActivityStatus() {
        return activityStatus;
    }

    public int getDayScore() {
        return dayScore;
    }

    public int getLimitTimes() {
        return limitTimes;
    }

    public String getStormPassUrl() {
        return stormPassUrl;
    }

    public int getType() {
        return type;
    }

    public void setActivityStatus(int activityStatus) {
        this.activityStatus = activityStatus;
    }

    public void setDayScore(int dayScore) {
        this.dayScore = dayScore;
    }

    public void setLimitTimes(int limitTimes) {
        this.limitTimes = limitTimes;
    }

    public void setStormPassUrl(String stormPassUrl) {
        this.stormPassUrl = stormPassUrl;
    }

    public void setType(int type) {
        this.type = type;
    }
}
