/*
 * Configures and starts Fresco's image pipeline. configureImagePipeline builds a fixed memory
 * cache size, a trim registry tied to system memory callbacks, an external disk cache, a
 * debug-logging request listener and a short-timeout OkHttp client, then passes them all to
 * Fresco.initialize. The trimmable registered here clears Fresco's memory caches, so it relies on
 * that initialize call having run. debugLogging is a static switch read on every callback, so a
 * change reaches every listener at once. computeDefaultMemoryCacheSize and
 * MemoryCacheParamsSupplier size a cache from the device memory class rather than from the heap
 * limit.
 */
package app.imagepipeline;

import android.app.ActivityManager;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;

import com.facebook.imagepipeline.listener.RequestListener;

import com.facebook.cache.disk.DiskCacheConfig;
import com.facebook.common.disk.NoOpDiskTrimmableRegistry;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.backends.okhttp3.OkHttpImagePipelineConfigFactory;

import com.facebook.common.memory.MemoryTrimType;
import com.facebook.imagepipeline.request.ImageRequest;

import app.logging.Logger;

import androidx.annotation.Nullable;

import com.facebook.common.internal.Supplier;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import com.facebook.common.memory.MemoryTrimmableRegistry;
import com.facebook.common.memory.MemoryTrimmable;

import okhttp3.Call;
import okhttp3.ConnectionPool;
import okhttp3.EventListener;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Response;

import com.facebook.imagepipeline.cache.MemoryCacheParams;

import com.facebook.imagepipeline.core.ImagePipelineConfig;

public class PipelineConfigFactory {
    //磁盘缓存默认
    public static final int DEFAULT_DISK_CACHE_SIZE = 80 * 1048576;
    /**
     * Sizes are in bytes and 1048576 is one MB, so these are 50 MB and 120 MB: the 120 MB cap
     * applies normally and the 50 MB cap on low disk space.
     */
    public static final int LOW_DISK_CACHE_SIZE = 50 * 1048576;
    public static final int MAX_DISK_CACHE_SIZE = 120 * 1048576;
    /**
     * Most bitmaps the memory cache may hold; configureImagePipeline passes it as the entry limit.
     */
    public static final int MAX_CACHE_ENTRIES = 56;
    public static final int MAX_CACHE_ENTRIES_ALT = 128;
    public static final int DEFAULT_TIMEOUT_SECONDS = 30;
    public static final int ONE_MEGABYTE = 1048576;
    /**
     * Heap limit of the process, read once when the class loads.
     */
    public static final int MAX_MEMORY = (int) Runtime.getRuntime().maxMemory();
    /**
     * A quarter of the heap limit: a 256 MB heap gives a 64 MB bitmap memory cache.
     */
    public static final int MEMORY_CACHE_SIZE = MAX_MEMORY / 4;

    /**
     * Gates every log call in the request and network listeners below, each of which checks it on
     * every event.
     */
    public static boolean debugLogging = false;

    public void configureImagePipeline(Context context) {
        int MEMORY_CACHE_MAX = PipelineConfigFactory.getMemoryCacheSize();
        // MemoryCacheParams takes, in order, the cache byte limit, the entry limit, the eviction
        // queue byte limit, the eviction queue entry limit and the largest single entry. Here both
        // byte limits are the quarter-heap size, with up to 56 entries, up to 100 queued evictions
        // and no cap per entry.
        MemoryCacheParams params = new MemoryCacheParams(MEMORY_CACHE_MAX, MAX_CACHE_ENTRIES, MEMORY_CACHE_MAX, 100, Integer.MAX_VALUE);

        // Returns the same params object on every call, so Fresco keeps one fixed cache size for
        // the life of the process.
        Supplier<MemoryCacheParams> paramsSupplier = new Supplier<MemoryCacheParams>() {
            @Override
            public MemoryCacheParams get() {
                return params;
            }
        };

        // Registered on the application context, so the callbacks outlive any single activity.
        MemoryTrimmableRegistry memoryTrimmableRegistry = new SystemMemoryTrimmableRegistry(context.getApplicationContext());
        memoryTrimmableRegistry.registerMemoryTrimmable(new MemoryTrimmable() {
            @Override
            public void trim(MemoryTrimType type) {
                // Matching is by suggested trim ratio, not by type identity, so any trim type
                // whose ratio equals one of these three also clears the caches; all other types
                // are ignored.
                final double suggestedTrimRatio = type.getSuggestedTrimRatio();
                if (MemoryTrimType.OnCloseToDalvikHeapLimit.getSuggestedTrimRatio() == suggestedTrimRatio
                        || MemoryTrimType.OnSystemLowMemoryWhileAppInBackground.getSuggestedTrimRatio() == suggestedTrimRatio
                        || MemoryTrimType.OnSystemLowMemoryWhileAppInForeground.getSuggestedTrimRatio() == suggestedTrimRatio) {
                    // Drops Fresco's in-memory caches; this needs Fresco initialized, which
                    // happens at the end of this method.
                    Fresco.getImagePipeline().clearMemoryCaches();
                }
            }
        });

        // config for disk
        final Context appContext = context.getApplicationContext();
        // The disk cache lives in an image_cache folder under the external cache directory, capped
        // at 120 MB normally, 50 MB on low disk space and 80 MB on very low disk space. The no-op
        // trimmable registry means system disk-trim events never shrink it.
        DiskCacheConfig diskCacheConfig = DiskCacheConfig.newBuilder(appContext)
                .setBaseDirectoryPath(context.getExternalCacheDir())
                .setBaseDirectoryName("image_cache")
                .setMaxCacheSize(MAX_DISK_CACHE_SIZE)
                .setMaxCacheSizeOnLowDiskSpace(LOW_DISK_CACHE_SIZE)
                .setMaxCacheSizeOnVeryLowDiskSpace(DEFAULT_DISK_CACHE_SIZE)
                .setDiskTrimmableRegistry(NoOpDiskTrimmableRegistry.getInstance())
                .build();
        // One listener instance serves every request, so its two timestamp fields hold the latest
        // start across all requests in flight.
        HashSet<RequestListener> requestListeners = new HashSet<>();
        requestListeners.add(new RequestListener() {

            public long requestStartTime = 0;

            public long producerStartTime = 0;

            @Override
            public void onRequestStart(ImageRequest request, Object callerContext, String requestId, boolean isPrefetch) {
                // The duration logged on success or failure is measured from this moment.
                requestStartTime = System.currentTimeMillis();
                if (debugLogging) {
                    Logger.noticeFormat("fresco", "开始请求:%s", requestId);
                }
            }

            @Override
            public void onProducerStart(String requestId, String producerName) {
                // The producer finish callbacks read this to compute the duration they log.
                producerStartTime = System.currentTimeMillis();
                if (debugLogging) {
                    Logger.debugFormat("fresco", "onProducerStart:%s name:%s", requestId, producerName);
                }
            }

            @Override
            public void onRequestSuccess(ImageRequest request, String requestId, boolean isPrefetch) {
                if (debugLogging) {
                    Logger.warnFormat("fresco", "onRequestSuccess:%s duration:(%d) URL:%s", requestId, (System.currentTimeMillis() - requestStartTime), request.getSourceUri().getPath());
                }
            }

            @Override
            public void onProducerFinishWithCancellation(String requestId, String producerName, @Nullable Map<String, String> extraMap) {

            }

            @Override
            public void onUltimateProducerReached(String requestId, String producerName, boolean extraMap) {
                if (debugLogging) {
                    Logger.debugFormat("fresco", "onUltimateProducerReached:%s name:(%s) success:%b", requestId, producerName, extraMap);
                }
            }

            @Override
            public boolean requiresExtraMap(String requestId) {
                // Returning false tells Fresco not to build extra maps for this listener, so the
                // map arguments of the producer callbacks may arrive as null.
                return false;
            }

            @Override
            public void onRequestFailure(ImageRequest request, String requestId, Throwable throwable, boolean isPrefetch) {
                if (debugLogging) {
                    Logger.warnFormat("fresco", "onRequestFailure:%s duration:(%d) URL:%s", requestId, (System.currentTimeMillis() - requestStartTime), request.getSourceUri().getPath());
                }
            }

            @Override
            public void onProducerEvent(String requestId, String producerName, String eventName) {
                if (debugLogging) {
                    Logger.debugFormat("fresco", "onProducerEvent:%s name:(%s) event:(%s) ", requestId, producerName, eventName);
                }
            }

            @Override
            public void onProducerFinishWithSuccess(String requestId, String producerName, @Nullable Map<String, String> extraMap) {
                if (debugLogging) {
                    Logger.debugFormat("fresco", "onFinishSuccess:%s name:%s duration:(%d)", requestId, producerName, (System.currentTimeMillis() - producerStartTime));
                }
            }

            @Override
            public void onProducerFinishWithFailure(String requestId, String producerName, Throwable throwable, @Nullable Map<String, String> extraMap) {
                if (debugLogging) {
                    // getMessage may return null, and the format then prints null.
                    Logger.infoFormat("fresco", "onFinishFailure:%s name:%s duration:(%d) error:%s", requestId, producerName, (System.currentTimeMillis() - producerStartTime), throwable.getMessage());
                }
            }

            @Override
            public void onRequestCancellation(String requestId) {

            }
        });

        OkHttpClient.Builder okHttpClientBuilder = new OkHttpClient.Builder();
        // Connect timeout is 3 s, write 2 s and read 30 / 6 = 5 s. Up to 10 idle connections are
        // kept for 3 minutes, and only HTTP/1.1 is offered, so calls never multiplex over HTTP/2.
        OkHttpClient okHttpClient = okHttpClientBuilder
                .connectTimeout(3, TimeUnit.SECONDS)
                .writeTimeout(2, TimeUnit.SECONDS)
                .readTimeout(DEFAULT_TIMEOUT_SECONDS / 6, TimeUnit.SECONDS)
                .connectionPool(new ConnectionPool(10, 3, TimeUnit.MINUTES))
                .protocols(Collections.singletonList(Protocol.HTTP_1_1))
                .eventListener(new EventListener() {
                    @Override
                    public void callEnd(Call call) {//调用结束
                        if (debugLogging) {
                            Logger.verboseFormat("fresco", "RequestTime:callEnd:(%d) URL:%s", System.currentTimeMillis(), call.request().url());
                        }
                    }

                    @Override
                    public void callStart(Call call) {//调用开始
                        if (debugLogging) {
                            Logger.verboseFormat("fresco", "RequestTime:callStart:(%d) URL:%s", System.currentTimeMillis(), call.request().url());
                        }
                    }

                    @Override
                    public void responseBodyEnd(Call call, long byteCount) {//接收body
                        if (debugLogging) {
                            Logger.verboseFormat("fresco", "RequestTime:rBEnd:  (%d) URL:%s", System.currentTimeMillis(), call.request().url());
                        }
                    }

                    @Override
                    public void responseBodyStart(Call call) {//接收body
                        if (debugLogging) {
                            Logger.verboseFormat("fresco", "RequestTime:rBStart:(%d) URL:%s", System.currentTimeMillis(), call.request().url());
                        }
                    }

                    @Override
                    public void responseHeadersEnd(Call call, Response response) {//接收header
                        if (debugLogging) {
                            Logger.verboseFormat("fresco", "RequestTime:rHEnd:  (%d) URL:%s", System.currentTimeMillis(), call.request().url());
                        }
                    }

                    @Override
                    public void responseHeadersStart(Call call) {//接收header
                        if (debugLogging) {
                            Logger.verboseFormat("fresco", "RequestTime:rHStart:(%d) URL:%s", System.currentTimeMillis(), call.request().url());
                        }
                    }

                }).build();

        // RGB_565 stores two bytes per pixel and no alpha channel, half the size of ARGB_8888.
        // Downsampling and network resize/rotate let Fresco decode bitmaps smaller than the
        // source.
        ImagePipelineConfig config = OkHttpImagePipelineConfigFactory
                .newBuilder(context, okHttpClient)
                .setBitmapsConfig(Bitmap.Config.RGB_565)
                .setMainDiskCacheConfig(diskCacheConfig)
                .setBitmapMemoryCacheParamsSupplier(paramsSupplier)
                .setMemoryTrimmableRegistry(memoryTrimmableRegistry)
                .setDownsampleEnabled(true)
                .setResizeAndRotateEnabledForNetwork(true)
                .setRequestListeners(requestListeners)
                .build();

        // Must run last: it installs the finished config, and the trim callback above calls
        // Fresco.getImagePipeline.
        Fresco.initialize(context.getApplicationContext(), config);
    }

    /**
     * Passes the system's low-memory signals to every registered trimmable: a low level while the
     * app is visible as OnSystemLowMemoryWhileAppInForeground, background levels as
     * OnSystemLowMemoryWhileAppInBackground.
     */
    public static class SystemMemoryTrimmableRegistry implements MemoryTrimmableRegistry, ComponentCallbacks2 {

        /**
         * A copy-on-write list, so trim iterates a snapshot and a register or unregister during a
         * trim neither throws nor changes that pass. As a field initializer it exists before the
         * constructor body registers this object for callbacks.
         */
        public final List<MemoryTrimmable> trimmables = new CopyOnWriteArrayList<>();

        public SystemMemoryTrimmableRegistry(Context context) {
            context.registerComponentCallbacks(this);
        }

        @Override
        public void registerMemoryTrimmable(MemoryTrimmable trimmable) {
            trimmables.add(trimmable);
        }

        @Override
        public void unregisterMemoryTrimmable(MemoryTrimmable trimmable) {
            trimmables.remove(trimmable);
        }

        public void trim(MemoryTrimType type) {
            for (MemoryTrimmable trimmable : trimmables) {
                trimmable.trim(type);
            }
        }

        @Override
        public void onTrimMemory(int level) {
            // With the platform levels (RUNNING_MODERATE 5, RUNNING_LOW 10, RUNNING_CRITICAL 15,
            // UI_HIDDEN 20, BACKGROUND 40, then 60 and 80), levels 40, 60 and 80 map to the
            // background type, 10 and 15 map to the foreground type, and 5 and 20 are ignored.
            if (level >= TRIM_MEMORY_BACKGROUND) {
                trim(MemoryTrimType.OnSystemLowMemoryWhileAppInBackground);
            } else if (level >= TRIM_MEMORY_RUNNING_LOW && level < TRIM_MEMORY_UI_HIDDEN) {
                trim(MemoryTrimType.OnSystemLowMemoryWhileAppInForeground);
            }
        }

        @Override
        public void onLowMemory() {
            // Handled the same way as a running-low signal while the app is visible.
            trim(MemoryTrimType.OnSystemLowMemoryWhileAppInForeground);
        }

        @Override
        public void onConfigurationChanged(Configuration newConfig) {
        }
    }

    /**
     * Builds a fresh MemoryCacheParams on each get, sized from the device memory class: a cache of
     * computeMemoryCacheSize bytes with up to 64 entries, a 20 MB and 200-entry eviction queue,
     * and a 1 MB cap per entry. As an inner class, it needs a PipelineConfigFactory instance to be
     * constructed.
     */
    public class MemoryCacheParamsSupplier implements Supplier<MemoryCacheParams> {

        public ActivityManager activityManager;

        public MemoryCacheParamsSupplier(ActivityManager activityManager) {
            this.activityManager = activityManager;
        }

        public final int computeMemoryCacheSize() {
            // getMemoryClass is in megabytes, so a memory class of 192 becomes 192 MB here.
            int maxMemory = Math.min(activityManager.getMemoryClass() * ONE_MEGABYTE, Integer.MAX_VALUE);
            if (maxMemory < 32 * ONE_MEGABYTE) {
                return 4 * ONE_MEGABYTE;
            } else if (maxMemory < 64 * ONE_MEGABYTE) {
                return 6 * ONE_MEGABYTE;
            } else {
                // Above 64 MB a sixth is used, so 192 MB gives 32 MB.
                return maxMemory / 6;
            }
        }

        @Override
        public MemoryCacheParams get() {
            return new MemoryCacheParams(
                    computeMemoryCacheSize(),
                    64,
                    20 * ONE_MEGABYTE,
                    200,
                    ONE_MEGABYTE);
        }
    }


    /**
     * Uses the same tiers as computeMemoryCacheSize but takes a quarter at the top tier: a 256 MB
     * memory class gives 64 MB, while 48 MB gives the fixed 6 MB.
     */
    public final int computeDefaultMemoryCacheSize(Context context) {
        ActivityManager am = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE));

        final int ExceptedMax = ONE_MEGABYTE * am.getMemoryClass();
        int maxMemory = Math.min(ExceptedMax, Integer.MAX_VALUE);

        if (maxMemory < 32 * ONE_MEGABYTE) {
            //可缓存4M
            return 4 * ONE_MEGABYTE;
        } else if (maxMemory < 64 * ONE_MEGABYTE) {
            //可缓存6M
            return 6 * ONE_MEGABYTE;
        } else {
            //最多可以缓存 maxMemory/4
            return maxMemory / 4;
        }
    }

    /**
     * Returns the quarter-heap constant fixed at class load, not a value derived from the memory
     * class.
     */
    public static int getMemoryCacheSize() {
        return MEMORY_CACHE_SIZE;
    }
}
