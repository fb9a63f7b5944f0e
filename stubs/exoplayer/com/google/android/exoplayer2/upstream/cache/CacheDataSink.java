// Stand-in for ExoPlayer's CacheDataSink: appends the bytes read from upstream to the cache.
package com.google.android.exoplayer2.upstream.cache;

import com.google.android.exoplayer2.upstream.DataSink;
import com.google.android.exoplayer2.upstream.DataSpec;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public final class CacheDataSink implements DataSink {

    private final Cache cache;
    private final long maxCacheFileSize;

    private String key;
    private OutputStream out;
    private long written;
    private long fileLength;

    public CacheDataSink(Cache cache, long maxCacheFileSize) {
        this.cache = cache;
        this.maxCacheFileSize = maxCacheFileSize;
    }

    /** Writes only when the cached bytes end exactly where dataSpec starts; otherwise takes nothing. */
    @Override
    public void open(DataSpec dataSpec) throws IOException {
        // Nothing is written unless the cache is a SimpleCache, while ExoPlayer's sink writes to
        // any Cache.
        if (!(cache instanceof SimpleCache)) {
            return;
        }
        String k = dataSpec.key != null ? dataSpec.key : dataSpec.uri.toString();
        File file = ((SimpleCache) cache).startWrite(k, dataSpec.position);
        if (file == null) {
            return;
        }
        key = k;
        fileLength = dataSpec.position;
        written = 0;
        try {
            out = new FileOutputStream(file, true);
        } catch (IOException e) {
            ((SimpleCache) cache).endWrite(k);
            key = null;
            throw e;
        }
    }

    @Override
    public void write(byte[] buffer, int offset, int length) throws IOException {
        if (out == null) {
            return;
        }
        // Bytes past maxCacheFileSize are dropped, while ExoPlayer's sink starts another cache
        // file at that size.
        int toWrite = (int) Math.max(0, Math.min(length, maxCacheFileSize - fileLength));
        if (toWrite > 0) {
            out.write(buffer, offset, toWrite);
            fileLength += toWrite;
            written += toWrite;
        }
    }

    @Override
    public void close() throws IOException {
        if (out == null) {
            return;
        }
        SimpleCache simpleCache = (SimpleCache) cache;
        try {
            out.close();
        } finally {
            out = null;
            simpleCache.wrote(key, written);
            simpleCache.endWrite(key);
            key = null;
        }
    }
}
