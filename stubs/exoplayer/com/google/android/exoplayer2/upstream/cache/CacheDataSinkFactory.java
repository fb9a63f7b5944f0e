// Stand-in for ExoPlayer's CacheDataSinkFactory: makes CacheDataSink instances.
package com.google.android.exoplayer2.upstream.cache;

import com.google.android.exoplayer2.upstream.DataSink;

public final class CacheDataSinkFactory implements DataSink.Factory {

    private final Cache cache;
    private final long maxCacheFileSize;

    public CacheDataSinkFactory(Cache cache, long maxCacheFileSize) {
        this.cache = cache;
        this.maxCacheFileSize = maxCacheFileSize;
    }

    @Override
    public CacheDataSink createDataSink() {
        return new CacheDataSink(cache, maxCacheFileSize);
    }
}
