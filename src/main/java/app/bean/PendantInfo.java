/*
 * Gson-mapped description of one pendant: id, name, description, cover images, price, status, a
 * used value and button text. Each field is bound to the JSON key in its SerializedName, so
 * renaming a Java field leaves the wire format unchanged, while editing a key string stops
 * existing payloads from filling that field. Missing numeric keys leave 0, and missing strings or
 * covers leave null.
 */
package app.bean;

import com.ixrorel.promise.library.bean.CoverOriginalBean;

import com.google.gson.annotations.SerializedName;

public class PendantInfo {
    @SerializedName("pendantId")
    public int pendantId;
    @SerializedName("pendantName")
    public String pendantName;
    @SerializedName("pendantDesc")
    public String pendantDesc;
    /**
     * A single CoverOriginalBean object rather than a list, even though the key is plural.
     */
    @SerializedName("covers")
    public CoverOriginalBean covers;

    @SerializedName("price")
    public int price;
    @SerializedName("status")
    public int status;
    /**
     * Kept as an int rather than a boolean, so callers compare the raw value.
     */
    @SerializedName("used")
    public int used;
    // 按钮文字
    @SerializedName("buttonText")
    public String buttonText;

    /**
     * Returns null when the payload omits buttonText.
     */
    public String getButtonText() {
        return buttonText;
    }

    public void setButtonText(String buttonText) {
        this.buttonText = buttonText;
    }

    public int getPendantId() {
        return pendantId;
    }

    public void setPendantId(int pendantId) {
        this.pendantId = pendantId;
    }

    public String getPendantName() {
        return pendantName;
    }

    public void setPendantName(String pendantName) {
        this.pendantName = pendantName;
    }

    public String getPendantDesc() {
        return pendantDesc;
    }

    public void setPendantDesc(String pendantDesc) {
        this.pendantDesc = pendantDesc;
    }

    public CoverOriginalBean getCovers() {
        return covers;
    }

    public void setCovers(CoverOriginalBean covers) {
        this.covers = covers;
    }

    public int getPrice() {
        return price;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getUsed() {
        return used;
    }

    public void setUsed(int used) {
        this.used = used;
    }
}
