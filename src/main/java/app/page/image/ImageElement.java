/*
 * Holds one image layout entry that Gson fills from JSON: a background image URL with its size,
 * plus an image's size and x and y placement. Each SerializedName ties a field to a JSON key that
 * differs from its Java name, so renaming a Java field keeps parsing unchanged while editing an
 * annotation value changes which key is read.
 */
package app.page.image;

import com.google.gson.annotations.SerializedName;

/**
 * 图片元素信息
 */
public class ImageElement {
    @SerializedName("bgImgUrl")
    public String bgImageUrl;// 背景图片链接
    @SerializedName("bgImgWidth")
    public int bgImageWidth;// 背景图片宽度
    @SerializedName("bgImgHeight")
    public int bgImageHeight;// 背景图片高度
    @SerializedName("imgWidth")
    public int imageWidth;// 图片宽度
    @SerializedName("imgHeight")
    public int imageHeight;// 图片高度
    /**
     * The keys imgXPresent and imgYPresent fill imageX and imageY; a key missing from the JSON
     * leaves its int or float field at 0.
     */
    @SerializedName("imgXPresent")
    public float imageX;// 图片x轴位置
    @SerializedName("imgYPresent")
    public float imageY;// 图片y轴位置

    public String getBgImageUrl() {
        return bgImageUrl;
    }

    public void setBgImageUrl(String bgImageUrl) {
        this.bgImageUrl = bgImageUrl;
    }

    public int getBgImageWidth() {
        return bgImageWidth;
    }

    public void setBgImageWidth(int bgImageWidth) {
        this.bgImageWidth = bgImageWidth;
    }

    public int getBgImageHeight() {
        return bgImageHeight;
    }

    public void setBgImageHeight(int bgImageHeight) {
        this.bgImageHeight = bgImageHeight;
    }

    public int getImageWidth() {
        return imageWidth;
    }

    public void setImageWidth(int imageWidth) {
        this.imageWidth = imageWidth;
    }

    public int getImageHeight() {
        return imageHeight;
    }

    public void setImageHeight(int imageHeight) {
        this.imageHeight = imageHeight;
    }

    public float getImageX() {
        return imageX;
    }

    public void setImageX(float imageX) {
        this.imageX = imageX;
    }

    public float getImageY() {
        return imageY;
    }

    public void setImageY(float imageY) {
        this.imageY = imageY;
    }
}
