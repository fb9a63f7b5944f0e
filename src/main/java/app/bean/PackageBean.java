package app.bean;

/**
 * Package descriptor. md5 and code are both kept as strings next to the download address.
 */
public class PackageBean {

    @ni.c_2("md5")
    public String md5;

    @ni.c_2("code")
    public String code;

    @ni.c_2("downloadUrl")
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
