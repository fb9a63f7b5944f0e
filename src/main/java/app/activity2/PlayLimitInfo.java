package app.activity2;

import ni.c_2;

/**
 * Play limits for an activity; type and activityStatus are raw integer codes that this class does
 * not interpret or check.
 */
public class PlayLimitInfo {

    @c_2("limitTimes")
    public int limitTimes;
    @c_2("type")
    public int type;
    @c_2("dayScore")
    public int dayScore;
    @c_2("activityStatus")
    public int activityStatus;
    /**
     * Null until set; nothing here checks the URL.
     */
    @c_2("stormPassUrl")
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
