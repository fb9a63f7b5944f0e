/*
 * Describes one advert slot parsed by Gson: an id, a type code, text content, an image held as a
 * CoverOriginalBean, a url, a show count, the label of the skip button and a display duration.
 * Fields are public and mutable through plain getters and setters, and nothing here checks or
 * converts them.
 */
package app.bean;

import com.ixrorel.promise.library.bean.CoverOriginalBean;
import com.google.gson.annotations.SerializedName;

/**
 * 广告位
 */
public class AdvertBean {

    /**
     * 广告id
     */
    @SerializedName("advertId")
    public String advertId;

    /**
     * 类型
     */
    @SerializedName("type")
    public int type;

    /**
     * 广告内容
     */
    @SerializedName("content")
    public String content;

    /**
     * 图片地址
     */
    @SerializedName("img")
    public CoverOriginalBean img;

    /**
     * Returned unchanged by getUrl. Like every int field here, type, times and duration stay 0
     * when their JSON key is absent, because Gson only sets the fields it finds.
     */
    @SerializedName("url")
    public String url;

    /**
     * 展示次数
     */
    @SerializedName("times")
    public int times;

    /**
     * 跳过按钮的文字
     */
    @SerializedName("buttonName")
    public String buttonName;

    /**
     * 广告展示的时间
     */
    @SerializedName("duration")
    public int duration;

    public String getUrl() {
        return url;
    }

    public String getButtonName() {
        return buttonName;
    }

    public String getContent() {
        return content;
    }

    public int getDuration() {
        return duration;
    }

    public String getAdvertId() {
        return advertId;
    }

    public CoverOriginalBean getImg() {
        return img;
    }

    public int getTimes() {
        return times;
    }

    public int getType() {
        return type;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setButtonName(String buttonName) {
        this.buttonName = buttonName;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setAdvertId(String advertId) {
        this.advertId = advertId;
    }

    public void setImg(CoverOriginalBean img) {
        this.img = img;
    }

    public void setTimes(int times) {
        this.times = times;
    }

    public void setType(int type) {
        this.type = type;
    }
}
