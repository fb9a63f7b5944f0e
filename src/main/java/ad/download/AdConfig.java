/*
 * Holds one ad's md5, download URL and display window in seconds.
 */
package ad.download;

/**
 * AD配置信息
 **/
public class AdConfig {
    public String md5;
    public String url;
    public long startTime = 0;//广告显示时间，秒
    public long endTime = 0;//广告过期时间，秒
}
