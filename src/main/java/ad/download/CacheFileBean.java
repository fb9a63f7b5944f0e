/*
 * Models one ad's config record. toJson writes the same keys that the cleanup scan reads back, and
 * the ordering ranks records by last read time.
 */
package ad.download;

import org.json.JSONObject;

import logger.AppLogger;

/**
 * 缓存文件
 **/
public class CacheFileBean implements Comparable<CacheFileBean> {
    public static final String TAG = "FileBean";
    public String md5;
    public long startTime;//seconds
    public long lastReadTime = -1;//seconds
    public long endTime;//seconds

    public JSONObject toJson() {
        JSONObject object = new JSONObject();
        try {
            object.put("md5", this.md5);
            object.put("startTime", this.startTime);
            object.put("endTime", this.endTime);
            object.put("lastReadTime", this.lastReadTime);
        } catch (Exception e) {
            AppLogger.warn(TAG, e.getMessage());
        }
        return object;
    }

    /**
     * 按最后读取时间升序排列，最久未被访问的排在前面
     */
    @Override
    public int compareTo(CacheFileBean o) {
        // Returns only the sign of the long difference, so the result is never truncated to int;
        // the default of -1 sorts before any real timestamp.
        long result = this.lastReadTime - o.lastReadTime;
        if (result > 0) {
            return 1;
        } else if (result < 0) {
            return -1;
        } else {
            return 0;
        }
    }
}
