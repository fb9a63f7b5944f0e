/*
 * Manages cached ad files in two directories, AD and APP, where each ad is a file named by its md5
 * with an md5.json config beside it. downloadAd checks the paths, writes the config and starts an
 * AdDownloadTask with this manager as its listener. onDownloadFinished checks the file's hash and
 * drops the task from the in-flight list. getAdPath finds an ad and refreshes its config's last
 * read time through a runnable. removeInvalidVideos reads those configs to delete expired ads,
 * then trims by count or low free space, least recently read first.
 */
package ad.download;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.hpplay.common.utils.CacheUtil;
import com.hpplay.common.utils.FileUtil;
import com.hpplay.common.utils.HashUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

import download.HttpClient;
import logger.AppLogger;

/**
 * AD资源管理
 **/
public class AdFileManager implements DownloadListener {
    /**
     * Tasks in flight, used to refuse a second download of the same md5; a task leaves this list
     * when it finishes, whether it succeeded or not.
     */
    public List<AdDownloadTask> downloadingList = new ArrayList<>();
    public final String tag = "AD_ADFileManager";
    /**
     * Created lazily by getInstance from the first Context passed in; any Context passed later is
     * ignored.
     */
    public static AdFileManager instance;
    public boolean debug = false;
    public String appDir = null;
    public String adDir = null;
    public final String configSuffix = ".json";
    public final int keepCount = 3;//存储空间不足时保留广告的数量
    public final int maxVideoCount = 5;//最多广告数量
    /**
     * 30 * 1024 * 1024 = 31457280 bytes; the low-space trimming runs only when free space falls
     * below this.
     */
    public final long minMemorySize = 30 * 1024 * 1024;//剩余最小内存

    /**
     * Both directories sit under the base path stored at cache key cache_data_av, so type 0 and
     * type 1 files never share a folder.
     */
    public AdFileManager(Context context) {
        CacheUtil cacheUtil = CacheUtil.getInstance(context, 0);
        adDir = CacheUtil.joinPath(cacheUtil.getString("cache_data_av"), "AD");
        appDir = CacheUtil.joinPath(cacheUtil.getString("cache_data_av"), "APP");
    }

    public static AdFileManager getInstance(Context context) {
        if (instance == null) {
            instance = new AdFileManager(context);
        }
        return instance;
    }

    /**
     * 删除无效资源文件
     */
    public void removeInvalidVideos(int type) {
        // Only the .json configs in the chosen directory are scanned, so an ad file that has no
        // config is never counted or deleted here.
        String dir = getDirByType(type);
        File fileDir = new File(dir);
        File[] fList;
        List<CacheFileBean> videoList = new ArrayList<>();
        long time;
        fList = fileDir.listFiles();
        if (fList != null && fList.length > 0) {
            AppLogger.info(tag, "removeInvalidVideo fList.length: " + fList.length);
            for (File file : fList) {
                String fileName = file.getName();
                if (!fileName.endsWith(".json")) {
                    continue;
                }
                String fileContent = FileUtil.readFile(file.getAbsolutePath());
                if (TextUtils.isEmpty(fileContent)) {
                    continue;
                }
                CacheFileBean cacheFileBean = null;
                // Text that is not a JSON object makes the JSONObject constructor throw before the
                // bean exists, so that config is skipped; missing keys read as 0 or an empty
                // string.
                try {
                    JSONObject object = new JSONObject(fileContent);
                    cacheFileBean = new CacheFileBean();
                    cacheFileBean.startTime = object.optLong("startTime");
                    cacheFileBean.md5 = object.optString("md5");
                    cacheFileBean.lastReadTime = object.optLong("lastReadTime");
                    cacheFileBean.endTime = object.optLong("endTime");
                } catch (Exception e) {
                    AppLogger.info(tag, e.getMessage());
                }
                if (cacheFileBean != null) {
                    // An endTime of 0 or less means the ad never expires, so it stays a candidate
                    // for the count and space trimming below.
                    if (cacheFileBean.endTime <= 0) {
                        videoList.add(cacheFileBean);
                        continue;
                    }

                    //广告内容已经过期，可以删除
                    time = System.currentTimeMillis() / 1000;
                    AppLogger.info(tag, "removeInvalidVideo " +
                            "end time:" + cacheFileBean.endTime
                            + "  current: " + time);
                    if (time > cacheFileBean.endTime) {
                        AppLogger.info(tag, "removeInvalidVideo ad out of date");
                        String adPath = CacheUtil.joinPath(dir, cacheFileBean.md5);
                        // The md5 comes from file content, so the joined path must stay under dir
                        // before anything is deleted.
                        if (isInDir(dir, adPath)) {
                            deleteAd(adPath);
                        }
                    } else {
                        videoList.add(cacheFileBean);
                    }
                }
            }
        }
        /* 广告资源清理内容如下：
        1.广告超过maxVideoCount，直接删除最少时间未被访问的资源，保证在maxVideoCount范围内；
        2.当内存空间小于最小minMemorySize，删除最少时间未被访问的资源，保证在保留keepCount范围内
        */
        if (videoList.size() > maxVideoCount) {
            // Example: 7 kept configs with maxVideoCount 5 give delCount 2, which removes the two
            // least recently read ads.
            int delCount = videoList.size() - maxVideoCount;
            AppLogger.info(tag, "removeInvalidVideo file size more than MAX_VIDEO_NUMBER");
            removeOldestFiles(videoList, delCount, type);
        }

        // Free bytes on the data partition; a reading of 0 or less skips the low-space step.
        long size = FileUtil.getAvailableSize(Environment.getDataDirectory().getPath());
        AppLogger.info(tag, "removeInvalidVideo size: " + size + " list size: " + videoList.size());
        if (videoList.size() > keepCount && size > 0 && size < minMemorySize) {
            // Example: 5 candidates, keepCount 3 and 20 MB free (below 30 MB) give delCount 2, so
            // the 2 oldest ads are deleted.
            int delCount = videoList.size() - keepCount;
            AppLogger.info(tag, "removeInvalidVideo available memory less than MIN_MEMORY_SIZE");
            removeOldestFiles(videoList, delCount, type);
        }
    }


    /**
     * 按照顺序一次删除count数量的广告视频资源文件
     */
    public final void removeOldestFiles(List<CacheFileBean> fileArray, int count, int type) {
        // Sorts the caller's list in place by ascending lastReadTime, so index 0 is the least
        // recently read; count must not exceed the list size or get(i) throws.
        Collections.sort(fileArray);
        String dir = getDirByType(type);
        for (int i = 0; i < count; i++) {
            String adPath = CacheUtil.joinPath(dir, fileArray.get(i).md5);
            if (isInDir(dir, adPath)) {
                deleteAd(adPath);
            }
        }
    }

    /**
     * Canonical paths resolve .. and symlinks, and the appended separator means target must lie
     * strictly below dir. So dir itself, a sibling such as AD2, or an md5 like ../x all give
     * false, and a null argument or an IOException also gives false.
     */
    private boolean isInDir(String dir, String path) {
        if (dir == null || path == null) {
            return false;
        }
        try {
            String base = new File(dir).getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            return target.startsWith(base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * 检测广告文件是否合法
     */
    public String getAdPath(AdConfig config, int type) {
        // Returns an empty string for a null config, an empty md5 or url, or an ad found in
        // neither directory.
        if (config == null) {
            return "";
        }
        String adMd5 = config.md5;
        String adUrl = config.url;

        AppLogger.info(tag, "getADPath md5: " + adMd5 + "  adUrl: " + adUrl);
        if (TextUtils.isEmpty(adMd5) || TextUtils.isEmpty(adUrl)) {
            AppLogger.warn(tag, "getADPath invalid input");
            return "";
        }
        String adPath = findAdPath(adMd5);
        /* 广告资源找不到，视为失效状态情况如下：
        * 1.当前缓存资源列表中没有广告， 或者
        * 2.广告资源对应的MD5校验码不正确
        */
        if (TextUtils.isEmpty(adPath)) {
            return "";
        }
        // A found ad gets its config rewritten with the current time as lastReadTime, which moves
        // it to the back of the trimming order; the write is handed off, so the path comes back
        // without waiting for it.
        updateAdConfig(config, adPath + configSuffix);
        return adPath;
    }

    /**
     * Searches the AD directory first and then the APP directory, whatever type the caller works
     * with, and returns the first match.
     */
    public final String findAdPath(String md5) {
        if (debug) {
            printDir(0);
            printDir(1);
        }
        String adPath = findFileInDir(md5, 0);
        if (!TextUtils.isEmpty(adPath)) {
            return adPath;
        }

        String appPath = findFileInDir(md5, 1);
        if (!TextUtils.isEmpty(appPath)) {
            return appPath;
        }
        return "";
    }

    /**
     * Creates the directory if it is missing, then returns the first entry whose HashUtil.md5 of
     * its absolute path equals md5 ignoring case, or an empty string; md5 must be non-null.
     */
    public final String findFileInDir(String md5, int type) {
        String dir = getDirByType(type);
        File fileDir = new File(dir);
        if (!fileDir.exists()) {
            fileDir.mkdirs();
        }

        File[] files = fileDir.listFiles();
        if (files == null || files.length <= 0) {
            return "";
        }

        for (File file : files) {
            String path = file.getAbsolutePath();
            String md5Tmp = HashUtil.md5(path);
            if (md5.equalsIgnoreCase(md5Tmp)) {
                return path;
            }
        }
        return "";
    }

    public final String getDirByType(int type) {
        // Type 1 selects the APP directory, and any other value falls back to the AD directory.
        if (type == 1) {
            return appDir;
        }
        return adDir;
    }

    /**
     * 下载广告文件
     */
    public void downloadAd(AdConfig config, int type) {
        if (config == null) {
            return;
        }
        String adMd5 = config.md5;
        String adUrl = config.url;

        AppLogger.info(tag, "downloadAdVideo getADPath md5: " + adMd5 + "  adUrl: " + adUrl);
        String dir = getDirByType(type);
        String configPath = CacheUtil.joinPath(dir, adMd5 + configSuffix);
        // Both the ad path and its config path must stay inside dir, which rejects md5 values that
        // carry path segments.
        if (!isInDir(dir, CacheUtil.joinPath(dir, adMd5)) || !isInDir(dir, configPath)) {
            AppLogger.warn(tag, "downloadAdVideo invalid md5");
            return;
        }
        // The config is written right after the download is triggered, even when triggerAdDownload
        // refuses a duplicate, so the time window and lastReadTime are refreshed on every call.
        triggerAdDownload(adMd5, adUrl, type);
        updateAdConfig(config, configPath);
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    /**
     * 删除广告
     * 1.删除广告资源文件
     * 2.删除广告配置文件
     */
    public void deleteAd(String adPath) {
        // Removes the ad file and then its config; each is deleted only if it exists, so a pair
        // with one half missing is handled.
        AppLogger.info(tag, "deleteAD adPath:" + adPath);
        File file = new File(adPath);
        if (file.exists()) {
            file.delete();
        }
        File configFile = new File(adPath + configSuffix);
        if (configFile.exists()) {
            configFile.delete();
        }
    }

    /**
     * 输出目录文件列表
     */
    public final void printDir(int type) {
        String dir = getDirByType(type);
        File fileDir = new File(dir);
        File[] files;
        if (!fileDir.exists()) {
            AppLogger.info(tag, "printDir dir invalid");
        } else {
            files = fileDir.listFiles();
            if (files != null && files.length > 0) {
                for (File file : files) {
                    String filePath = file.getAbsolutePath();
                    AppLogger.info(tag, "printDir filePath: " + filePath);
                }
            }
        }
    }

    /**
     * 触发广告下载
     */
    public final boolean triggerAdDownload(String adMd5, String adUrl, int type) {
        AppLogger.info(tag, "trigADDownload");
        // An md5 already in flight, matched ignoring case, returns false rather than starting a
        // second download to the same file.
        if (downloadingList.size() > 0) {
            for (AdDownloadTask task : downloadingList) {
                if (adMd5.equalsIgnoreCase(task.getMd5())) {
                    AppLogger.info(tag, "trigADDownload, file is downloading");
                    return false;
                }
            }
        }
        String dir = getDirByType(type);
        String adPath = CacheUtil.joinPath(dir, adMd5);
        if (!isInDir(dir, adPath)) {
            AppLogger.warn(tag, "trigADDownload invalid md5");
            return false;
        }
        AdDownloadTask task = new AdDownloadTask();
        // The listener is set and the task is listed before the download starts, so the completion
        // callback reaches this manager and finds the task to remove.
        task.setListener(this);
        downloadingList.add(task);
        task.download(adMd5, adUrl, adPath);
        return true;
    }

    @Override
    public void onDownloadFinished(AdDownloadTask task, boolean success) {
        if (task == null) {
            return;
        }
        String adMd5 = task.getMd5();
        String adPath = task.getPath();
        if (success) {
            // A successful download is checked by comparing HashUtil.md5 of the saved path with
            // the expected md5; a mismatch deletes the file and any config.
            if (!TextUtils.isEmpty(adMd5) && !TextUtils.isEmpty(adPath)) {
                String md5 = HashUtil.md5(adPath);
                if (!adMd5.equalsIgnoreCase(md5)) {
                    deleteAd(adPath);
                    AppLogger.warn(tag, "onADDownloadFinish invalid video, not equal md5");
                }
            }
        }
        // The task leaves the in-flight list on every outcome, so the same md5 can be requested
        // again.
        downloadingList.remove(task);
    }

    /**
     * 更新广告的配置信息，包括起始时间、结束时间以及更新播放的时间
     *
     * @param config       广告配置信息
     * @param configPath 配置文件路径
     */
    public final void updateAdConfig(final AdConfig config, final String configPath) {
        AppLogger.info(tag, "updateADConfig");
        // The runnable replaces the config file: it deletes the old one, creates a new one and
        // writes JSON built from config, with lastReadTime set to the current time in seconds.
        Runnable configThread = new Runnable() {
            @Override
            public void run() {
                CacheFileBean bean = new CacheFileBean();
                bean.md5 = config.md5;
                bean.startTime = config.startTime;
                bean.endTime = config.endTime;
                bean.lastReadTime = System.currentTimeMillis() / 1000;
                AppLogger.info(tag, "updateADConfig configPath: " + configPath);
                String path = configPath;
                File file = new File(path);
                if (file.exists()) {
                    file.delete();
                }
                try {
                    file.createNewFile();
                } catch (Exception e) {
                    AppLogger.warn(tag, "updateADConfig create config failed");
                }
                String configStr = bean.toJson().toString();
                AppLogger.info(tag, "updateADConfig config: " + configStr);
                FileOutputStream outputStream = null;
                try {
                    outputStream = new FileOutputStream(file);
                    // getBytes uses the platform default charset, and the stream is closed in
                    // finally even when the write fails.
                    outputStream.write(configStr.getBytes());
                    outputStream.flush();
                } catch (Exception e) {
                    AppLogger.warn(tag, "updateADConfig write config failed");
                } finally {
                    if (outputStream != null) {
                        try {
                            outputStream.close();
                        } catch (Exception e) {
                            AppLogger.warn(tag, "updateADConfig close config failed");
                        }
                    }
                }
            }
        };
        // The file work is handed to HttpClient.execute instead of running inline in this method.
        HttpClient.getInstance().execute(configThread, null);
    }
}
