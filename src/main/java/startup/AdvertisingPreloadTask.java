/*
 * Startup task that fetches the splash-screen advert list and, when needed, downloads the first
 * advert's media into the local advert cache. made sends the request. AdCacheFilter decides
 * whether a download is required and saves or clears the AdvertisingHelper state along the way.
 * AdDownloadMapper turns a response that passes into a DownloadTask, which goes to a second
 * executeRequest. Nothing is shown on screen: show does nothing and needShow returns false.
 */
package startup;

import app.util.AdvertisingHelper;

import android.app.Activity;
import android.content.Context;

import com.ixrorel.basic.utils.MD5;
import com.ixrorel.promise.beans.AdvertisingBean;

import app.dimen.NetworkUtils;
import app.http2.DownloadTask;
import app.http2.ExecuteTransformer;
import app.http2.HttpResult;
import app.launch.LaunchTask;
import app.params.BaseRequest;
import app.request.AdvertListRequest;
import app.response.ResponseBean;

import io.reactivex.rxjava3.core.Observable;

import io.reactivex.rxjava3.internal.functions.Functions;

import java.io.File;
import java.util.List;

import io.reactivex.rxjava3.functions.Predicate;

/**
 * 广告预加载逻辑
 */
public class AdvertisingPreloadTask implements LaunchTask {

    /**
     * 启屏广告缓存
     */
    public final AdvertisingHelper adCache;

    public AdvertisingPreloadTask() {
        adCache = new AdvertisingHelper();
    }

    @Override
    public LaunchTask made(Context context) throws Exception {
        // 请求启动广告
        BaseRequest request = new AdvertListRequest();
        request.addHeader("code", "promiseScreen");

        // takeWhile ends the stream at the first response that fails the filter, so a rejected
        // response never reaches the mapper or the download. Errors are printed, and completion
        // does nothing.
        ExecuteTransformer
                .executeRequest(ExecuteTransformer.executeRequest(Observable.just(request))
                        .takeWhile(new AdCacheFilter(context))
                        .map(new AdDownloadMapper(context)))
                .subscribe(Functions.emptyConsumer(), error -> ((Throwable) error).printStackTrace(), io.reactivex.rxjava3.internal.functions.Functions.EMPTY_ACTION);

        return this;
    }

    /**
     * Always picks the first advert in the list and targets the path AdvertisingHelper derives
     * from its media URL. AdCacheFilter has already ensured that the list is non-empty and that
     * its first entry is non-null.
     */
    public class AdDownloadMapper implements io.reactivex.rxjava3.functions.Function<HttpResult<ResponseBean<List<AdvertisingBean>>>, DownloadTask> {

        public Context context;

        public AdDownloadMapper(Context context) {
            this.context = context;
        }

        @Override
        public DownloadTask apply(HttpResult<ResponseBean<List<AdvertisingBean>>> bean) throws Throwable {
            // 开始下载广告资源
            AdvertisingBean advertisingBean = bean.getData().getData().get(0);
            File target = adCache.getMediaFile(context, advertisingBean.getMediaUrl());
            return new DownloadTask(advertisingBean.getMediaUrl(), target);
        }
    }

    /**
     * Returns true only when a download is needed and the cache directory is ready. The false
     * paths either keep the stored advert or clear it.
     */
    public class AdCacheFilter implements Predicate<HttpResult<ResponseBean<List<AdvertisingBean>>>> {

        public Context context;

        public AdCacheFilter(Context context) {
            this.context = context;
        }


        @Override
        public boolean test(HttpResult<ResponseBean<List<AdvertisingBean>>> adListRespones) throws Throwable {
            ResponseBean<List<AdvertisingBean>> response = adListRespones.getData();
            if (response == null || response.getResultCode() != 1 || response.getData() == null ||
                    response.getData().size() == 0) {        // 失败不下载，当前广告清空重新获取
                adCache.clear();
                return false;
            }
            // 确认当前本地有没有广告数据
            AdvertisingBean advertisingBean = response.getData().get(0);
            // A null first entry is treated the same way as an empty list.
            if (advertisingBean == null) {
                adCache.clear();
                return false;
            }

            File target = adCache.getMediaFile(context, advertisingBean.getMediaUrl());
            // An existing file whose MD5 matches the server's value is reused: the advert metadata
            // is saved and the download is skipped. A missing file or a mismatched hash falls
            // through toward a fresh download.
            if (target != null && target.exists()) {
                String md5 = MD5.file(target.getPath());
                if (md5 != null && md5.equals(advertisingBean.getMd5())) {    // 广告文件存在没有变化
                    adCache.save(advertisingBean);
                    return false;
                }
            }
            // 类型为 1 的广告仅在网络类型为 3 时下载
            if (advertisingBean.getType() == 1 &&
                    NetworkUtils.getNetworkType(context) != 3) {
                // This clears the stored advert, so a type 1 advert whose file is not already
                // cached is dropped on any other network type.
                adCache.clear();
                return false;
            }
            File directory = adCache.getCacheDirectory(context);
            // A plain file sitting at the directory path is deleted first. If the delete fails,
            // the download is skipped and the stored advert is left as it was.
            if (directory.exists() && !directory.isDirectory()) {
                if (!directory.delete()) {
                    return false;
                }
            }
            // mkdirs also creates missing parent folders. A false result means the folder could
            // not be made, and no download follows.
            return directory.exists() || directory.mkdirs();
        }
    }

    @Override
    public LaunchTask show(Activity activity) throws Exception {
        return this;
    }

    @Override
    public boolean needShow() {
        return false;
    }
}
