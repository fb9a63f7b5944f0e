/*
 * Holds one day's cover entry parsed by Gson: the day's time as a long, a period name, a
 * description, a background image as a CoverBean and a cover as a CoverOriginalBean. Fields are
 * public and also reachable through plain getters and setters.
 */
package app.bean;

import com.ixrorel.promise.library.bean.CoverBean;
import com.ixrorel.promise.library.bean.CoverOriginalBean;
import com.google.gson.annotations.SerializedName;

public class DayCoverBean {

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
     * 周期描述
     */
    @SerializedName("desc")
    public String desc;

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
     * The two image fields use different types, CoverBean for background and CoverOriginalBean for
     * covers, so code reading them must expect the matching bean.
     */
    public CoverBean getBackground() {
        return background;
    }

    public String getDesc() {
        return desc;
    }

    public CoverOriginalBean getCovers() {
        return covers;
    }

    public String getName() {
        return name;
    }

    public long getDayTime() {
        return dayTime;
    }

    public void setBackground(CoverBean background) {
        this.background = background;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setCovers(CoverOriginalBean covers) {
        this.covers = covers;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setDayTime(long dayTime) {
        this.dayTime = dayTime;
    }
}
