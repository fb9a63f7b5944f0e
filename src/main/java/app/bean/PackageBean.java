/*
 * Holds a package record parsed by Gson: an md5 string, a code string and a download url.
 */
package app.bean;

import com.google.gson.annotations.SerializedName;

public class PackageBean {

    @SerializedName("md5")
    public String md5;

    /**
     * code is held as a String, unlike the int codes in other beans, and stays null when the key
     * is missing.
     */
    @SerializedName("code")
    public String code;

    @SerializedName("downloadUrl")
    public String downloadUrl;

    public String getMd5() {
        return md5;
    }

    public String getCode() {
        return code;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }
}
