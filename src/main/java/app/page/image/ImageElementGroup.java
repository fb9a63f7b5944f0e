/*
 * Adds to ResponseBean a list of ImageElement entries that Gson reads from the JSON key ext.
 */
package app.page.image;

import java.util.List;

import app.response.ResponseBean;
import com.google.gson.annotations.SerializedName;

/**
 * 图片元素组
 */
public class ImageElementGroup<T> extends ResponseBean {
    @SerializedName("ext")
    public List<ImageElement> images;

    public List<ImageElement> getImages() {
        return images;
    }

    public void setImages(List<ImageElement> images) {
        this.images = images;
    }
}
