// Stand-in for ExoPlayer's CacheUtil: reads a resource range through the cache so that it ends up cached.
package com.google.android.exoplayer2.upstream.cache;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicBoolean;

public final class CacheUtil {

    public interface ProgressListener {
        void onProgress(long requestLength, long bytesCached, long newBytesCached);
    }

    private CacheUtil() {
    }

    public static void cache(DataSpec dataSpec, Cache cache, DataSource upstream, ProgressListener progressListener,
                             AtomicBoolean isCanceled) throws IOException, InterruptedException {
        String key = dataSpec.key != null ? dataSpec.key : dataSpec.uri.toString();
        long requestLength = dataSpec.length;
        long alreadyCached = cache.getCachedLength(key, dataSpec.position, dataSpec.length);
        if (progressListener != null) {
            progressListener.onProgress(requestLength, alreadyCached, 0);
        }
        if (requestLength != C.LENGTH_UNSET && alreadyCached >= requestLength) {
            return;
        }
        DataSource source = upstream instanceof CacheDataSource ? upstream : new CacheDataSource(cache, upstream);
        byte[] buffer = new byte[128 * 1024];
        long bytesCached = alreadyCached;
        try {
            source.open(dataSpec);
            long position = dataSpec.position;
            int read;
            while ((read = source.read(buffer, 0, buffer.length)) != C.RESULT_END_OF_INPUT) {
                if (isCanceled != null && isCanceled.get() || Thread.interrupted()) {
                    throw new InterruptedException();
                }
                position += read;
                long newBytes = Math.max(0, (position - dataSpec.position) - bytesCached);
                if (newBytes > 0) {
                    bytesCached += newBytes;
                    if (progressListener != null) {
                        progressListener.onProgress(requestLength, bytesCached, newBytes);
                    }
                }
            }
        } finally {
            source.close();
        }
    }
}
