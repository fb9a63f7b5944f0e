/*
 * Builds a shared ExoPlayer media pipeline that reads network video through OkHttp and keeps it in
 * a disk cache capped at 268435456 bytes (256 MiB), evicting least recently used data first.
 * createMediaSource picks an HLS, DASH or progressive source from the URI's inferred type; HLS
 * reads the network directly, and the other two read through the cache. precacheUrl fills the
 * cache with the first CACHE_CHUNK_SIZE bytes of a URL, and precacheUrlDelayed runs that after a
 * delay. The cache event callbacks only write log lines.
 */
package player;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.dash.DashMediaSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.FileDataSource;
import com.google.android.exoplayer2.upstream.cache.CacheDataSource;
import com.google.android.exoplayer2.upstream.cache.CacheDataSourceFactory;
import com.google.android.exoplayer2.upstream.cache.LeastRecentlyUsedCacheEvictor;
import com.google.android.exoplayer2.upstream.cache.SimpleCache;

import app.http2.SchedulerTransformer;
import app.logging.Logger;
import app.params.RequestHeaderBuilder;

import io.reactivex.rxjava3.core.Observable;

import java.io.File;
import java.io.IOException;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import com.google.android.exoplayer2.upstream.DataSpec;

import com.google.android.exoplayer2.util.Util;

import okhttp3.Call;
import okhttp3.EventListener;
import okhttp3.OkHttpClient;

public class VideoCacheManager implements CacheDataSource.EventListener {

    /**
     * 块大小
     */
    public static final int CACHE_CHUNK_SIZE = 512 * 1024;

    /**
     * 缓存控制器
     */
    public SimpleCache cache;

    /**
     * 默认数据源
     */
    public DataSource.Factory upstreamFactory;

    /**
     * 内部缓存数据源
     */
    public DataSource.Factory cacheFactory;

    /**
     * 缓存实例
     */
    public static VideoCacheManager instance = null;

    /**
     * Lazily creates the single instance with double-checked locking. It passes the application
     * context, so the instance keeps no reference to a short-lived activity context.
     */
    public static VideoCacheManager getInstance(Context context) {
        if (instance == null) {
            synchronized (VideoCacheManager.class) {
                if (instance == null) {
                    instance = new VideoCacheManager(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    public VideoCacheManager(Context context) {
        // Cache files live in a videos subfolder of the app's external cache directory.
        File downloadDirectory = new File(context.getExternalCacheDir(), "videos");

        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        // Logs the URL each time an OkHttp call starts, so every network read made through
        // upstreamFactory shows up under the PLAY tag.
        builder.eventListener(new EventListener() {
            @Override
            public void callStart(Call call) {
                Logger.notice("PLAY", Objects.requireNonNull(Objects.requireNonNull(call.request()).url()).toString());
            }
        });

        // ExoPlayer's SimpleCache allows one instance per folder at a time, so this constructor
        // should run only through getInstance. The database provider stores the cache index.
        cache = new SimpleCache(downloadDirectory, new LeastRecentlyUsedCacheEvictor(268435456L), new com.google.android.exoplayer2.database.ExoDatabaseProvider(context));
        // 设置默认请求
        upstreamFactory = new com.google.android.exoplayer2.ext.okhttp.OkHttpDataSourceFactory(
                builder.build(),
                new RequestHeaderBuilder().userAgent(),
                null,
                null
        );
        // Reads are served from the cache first and fall back to upstreamFactory on a miss.
        // Fetched bytes are written back through a sink with no fragment size limit
        // (Long.MAX_VALUE). Flags 0 and a null event listener keep the default behaviour with no
        // event callbacks.
        cacheFactory = new CacheDataSourceFactory(
                // 缓存
                cache,
                // 网络数据源
                upstreamFactory,
                // 缓存数据源
                new FileDataSource.Factory(),
                new com.google.android.exoplayer2.upstream.cache.CacheDataSinkFactory(cache, Long.MAX_VALUE),
                0,
                null
        );
    }

    /**
     * Returns early for an empty string. The isCached check uses the URI string as key and tests
     * bytes 0 to 524287, since CACHE_CHUNK_SIZE is 512 * 1024 = 524288.
     */
    public void cacheVideo(String mediaUlr) {
        if (TextUtils.isEmpty(mediaUlr)) {
            return;
        }
        Uri videoMediaUri = Uri.parse(mediaUlr);
        if (cache.isCached(videoMediaUri.toString(), 0, CACHE_CHUNK_SIZE)) {
            return;
        }

        DataSpec dataSpec = new DataSpec(
                videoMediaUri,
                0,
                CACHE_CHUNK_SIZE,
                null);
    }

    /**
     * 创建视频数据源
     *
     * @param videoMediaUri 视频地址
     * @return ExoPlayer 视频数据源
     */
    public com.google.android.exoplayer2.source.MediaSource createMediaSource(Uri videoMediaUri) {
        // A null URI yields a null source, so callers must check the result before preparing a
        // player.
        if (videoMediaUri == null) {
            return null;
        }
        int contentType = Util.inferContentType(videoMediaUri);
        // 2: HLS, 0: DASH, 其他按普通文件处理
        switch (contentType) {
            case 2:
                // HLS uses upstreamFactory directly, so playlist and segment reads are not stored
                // in the disk cache. For example, a path ending in .m3u8 lands here.
                return new HlsMediaSource.Factory(upstreamFactory).createMediaSource(videoMediaUri);
            case 0:
                // DASH reads through cacheFactory, so any bytes that are already cached are served
                // from disk.
                return new DashMediaSource.Factory(cacheFactory).createMediaSource(videoMediaUri);
            default:
                // Everything else, such as a plain .mp4 URL, is played progressively through the
                // cache. This is the case that precacheUrl prepares.
                return new ProgressiveMediaSource.Factory(cacheFactory).createMediaSource(videoMediaUri);
        }
    }

    /**
     * Local files use a plain FileDataSource with the default extractors, bypassing both the
     * network and the cache.
     */
    public com.google.android.exoplayer2.source.MediaSource createFileMediaSource(File file) {
        FileDataSource.Factory factory = new FileDataSource.Factory();
        return new ProgressiveMediaSource.Factory(factory, new com.google.android.exoplayer2.extractor.DefaultExtractorsFactory())
                .createMediaSource(Uri.fromFile(file));
    }

    /**
     * Blocks the calling thread until the first CACHE_CHUNK_SIZE bytes of the URL are cached. It
     * reads through cacheFactory, and with no explicit key the URI string is the cache key,
     * matching the key that playback uses.
     */
    public void precacheUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        Uri uri = Uri.parse(url);
        DataSpec dataSpec = new DataSpec(uri, 0, CACHE_CHUNK_SIZE, null);
        try {
            com.google.android.exoplayer2.upstream.cache.CacheUtil.cache(dataSpec, cache, cacheFactory.createDataSource(),
                    new com.google.android.exoplayer2.upstream.cache.CacheUtil.ProgressListener() {
                @Override
                public void onProgress(long requestLength, long bytesCached, long newBytesCached) {
                }
            }, null);
        } catch (IOException e) {
            // Errors are only printed, so the method returns normally after an I/O failure or an
            // interruption.
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    public void precacheUrlDelayed(String url, long delay) {
        // delay is given no scheduler, so it emits on RxJava's computation scheduler, and the
        // blocking precacheUrl inside map runs there. The returned 0 only gives map a non-null
        // value to emit.
        SchedulerTransformer.subscribeOnBackground(Observable.just(url))
                .delay(delay, TimeUnit.MILLISECONDS)
                .map(new io.reactivex.rxjava3.functions.Function<String, Object>() {
                    @Override
                    public Object apply(String url) throws Exception {
                        precacheUrl(url);
                        return 0;
                    }
                }).subscribe();
    }

    @Override
    public void onCacheIgnored(int reason) {
        // The reason is an ExoPlayer CacheDataSource constant explaining why a read bypassed the
        // cache.
        Logger.warn("ExoPlay", "onCacheIgnored: " + reason);
    }

    @Override
    public void onCachedBytesRead(long cacheSizeBytes, long cachedBytesRead) {
        Logger.notice("ExoPlay", "cacheSizeBytes: " + cacheSizeBytes + "\t cachedBytesRead: " + cachedBytesRead);
    }

    public SimpleCache getCache() {
        return cache;
    }
}
