/*
 * Holds one week entry parsed by Gson: a day time, a period name, display text, a background
 * CoverBean, a cover CoverOriginalBean, a last-week flag and a diary feed url. It shares its first
 * fields with DayCoverBean, but has timeString in place of desc and adds lastWeek and
 * diaryFeedUrl.
 */
package app.bean;

import com.ixrorel.promise.library.bean.CoverBean;
import com.ixrorel.promise.library.bean.CoverOriginalBean;
import com.google.gson.annotations.SerializedName;

public class DiaryWeekBean {

    /**
     * 当天的时间
     */
    @SerializedName("dayTime")
    public long dayTime;

    /**
     * 周期的名称
     */
    @SerializedName("name")
    public String name;

    /**
     * 文案
     */
    @SerializedName("timeString")
    public String timeString;

    /**
     * 背景图
     */
    @SerializedName("background")
    public CoverBean background;

    /**
     * 封面
     */
    @SerializedName("covers")
    public CoverOriginalBean covers;

    /**
     * 是否是上周
     */
    @SerializedName("lastWeek")
    public int lastWeek;

    /**
     * 日记url
     */
    @SerializedName("diaryFeedUrl")
    public String diaryFeedUrl;

    public CoverBean getBackground() {
        return background;
    }

    /**
     * Null when the JSON has no diaryFeedUrl key; the value is returned as received, with no
     * checks.
     */
    public String getDiaryFeedUrl() {
        return diaryFeedUrl;
    }

    public CoverOriginalBean getCovers() {
        return covers;
    }

    /**
     * lastWeek is an int, not a boolean, and is 0 when the key is absent. This class does not fix
     * which values mean last week.
     */
    public int getLastWeek() {
        return lastWeek;
    }

    public String getName() {
        return name;
    }

    public long getDayTime() {
        return dayTime;
    }

    /**
     * timeString is ready-made text from the JSON. It is not derived from dayTime, and the two are
     * not checked against each other.
     */
    public String getTimeString() {
        return timeString;
    }

    public void setBackground(CoverBean background) {
        this.background = background;
    }

    public void setDiaryFeedUrl(String diaryFeedUrl) {
        this.diaryFeedUrl = diaryFeedUrl;
    }

    public void setCovers(CoverOriginalBean covers) {
        this.covers = covers;
    }

    public void setLastWeek(int lastWeek) {
        this.lastWeek = lastWeek;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setDayTime(long dayTime) {
        this.dayTime = dayTime;
    }

    public void setTimeString(String timeString) {
        this.timeString = timeString;
    }

}
