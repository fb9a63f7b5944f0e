// Stand-in for ExoPlayer's CacheDataSource: serves cached bytes first, then reads upstream and caches what it reads.
package com.google.android.exoplayer2.upstream.cache;

import android.net.Uri;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.upstream.DataSink;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.FileDataSource;

import java.io.IOException;

public final class CacheDataSource implements DataSource {

    public static final int FLAG_BLOCK_ON_CACHE = 1;
    public static final int FLAG_IGNORE_CACHE_ON_ERROR = 1 << 1;

    public static final int CACHE_IGNORED_REASON_ERROR = 0;
    public static final int CACHE_IGNORED_REASON_UNSET_LENGTH = 1;

    public interface EventListener {

        void onCachedBytesRead(long cacheSizeBytes, long cachedBytesRead);

        void onCacheIgnored(int reason);
    }

    private final Cache cache;
    private final DataSource upstream;
    private final DataSource cacheRead;
    private final DataSink cacheWrite;
    private final int flags;
    private final EventListener eventListener;

    private Uri uri;
    private String key;
    private DataSource current;
    private boolean readingCache;
    private boolean sinkOpen;
    private long readPosition;
    private long bytesRemaining;
    private long cachedBytesRead;

    public CacheDataSource(Cache cache, DataSource upstream) {
        this(cache, upstream, new FileDataSource(), new CacheDataSink(cache, Long.MAX_VALUE), 0, null);
    }

    public CacheDataSource(Cache cache, DataSource upstream, DataSource cacheReadDataSource,
                           DataSink cacheWriteDataSink, int flags, EventListener eventListener) {
        this.cache = cache;
        this.upstream = upstream;
        this.cacheRead = cacheReadDataSource;
        this.cacheWrite = cacheWriteDataSink;
        // flags is stored but never read, so FLAG_BLOCK_ON_CACHE and FLAG_IGNORE_CACHE_ON_ERROR
        // have no effect here; in ExoPlayer they make reads wait for a locked cache span or bypass
        // the cache after an error.
        this.flags = flags;
        this.eventListener = eventListener;
    }

    @Override
    public long open(DataSpec dataSpec) throws IOException {
        uri = dataSpec.uri;
        key = dataSpec.key != null ? dataSpec.key : dataSpec.uri.toString();
        readPosition = dataSpec.position;
        cachedBytesRead = 0;
        long contentLength = cache instanceof SimpleCache ? ((SimpleCache) cache).getContentLength(key)
                : C.LENGTH_UNSET;
        if (dataSpec.length == C.LENGTH_UNSET && contentLength == C.LENGTH_UNSET) {
            // Upstream is opened here just to learn the length while cached bytes are still to be
            // served, which ExoPlayer's source does not do.
            contentLength = learnContentLength();
        }
        if (dataSpec.length != C.LENGTH_UNSET) {
            bytesRemaining = dataSpec.length;
        } else {
            bytesRemaining = contentLength == C.LENGTH_UNSET ? C.LENGTH_UNSET : contentLength - readPosition;
        }
        openNext();
        if (bytesRemaining == C.LENGTH_UNSET && !readingCache) {
            return C.LENGTH_UNSET;
        }
        return bytesRemaining;
    }

    /**
     * When reading will start from the cache and the full length is not known yet, asks upstream for the
     * length of what follows the cached bytes; an unreachable upstream leaves it unknown.
     */
    private long learnContentLength() {
        if (!(cache instanceof SimpleCache)) {
            return C.LENGTH_UNSET;
        }
        long cachedEnd = readPosition + cache.getCachedLength(key, readPosition, C.LENGTH_UNSET);
        if (cachedEnd <= readPosition) {
            return C.LENGTH_UNSET;
        }
        long contentLength = C.LENGTH_UNSET;
        try {
            long rest = upstream.open(new DataSpec(uri, cachedEnd, C.LENGTH_UNSET, key));
            if (rest != C.LENGTH_UNSET) {
                contentLength = cachedEnd + rest;
                ((SimpleCache) cache).setContentLength(key, contentLength);
            }
        } catch (IOException ignored) {
            // Offline or past the end: read what is cached with the length unknown.
        } finally {
            try {
                upstream.close();
            } catch (IOException ignored) {
                // Nothing was read from it.
            }
        }
        return contentLength;
    }

    /** Opens the cache file when it holds bytes at readPosition, upstream otherwise. */
    private void openNext() throws IOException {
        // A cache other than SimpleCache is never read from here, while ExoPlayer's source reads
        // cached spans from any Cache.
        long cached = cache instanceof SimpleCache ? cache.getCachedLength(key, readPosition, bytesRemaining) : 0;
        if (cached > 0) {
            readingCache = true;
            current = cacheRead;
            Uri fileUri = Uri.fromFile(((SimpleCache) cache).dataFileForRead(key));
            current.open(new DataSpec(fileUri, readPosition, cached, null));
            return;
        }
        readingCache = false;
        current = upstream;
        long length = current.open(new DataSpec(uri, readPosition, bytesRemaining, key));
        if (bytesRemaining == C.LENGTH_UNSET && length != C.LENGTH_UNSET) {
            bytesRemaining = length;
            if (cache instanceof SimpleCache) {
                ((SimpleCache) cache).setContentLength(key, readPosition + length);
            }
        }
        if (cacheWrite != null) {
            try {
                cacheWrite.open(new DataSpec(uri, readPosition, C.LENGTH_UNSET, key));
                sinkOpen = true;
            } catch (IOException e) {
                sinkOpen = false;
                if (eventListener != null) {
                    eventListener.onCacheIgnored(CACHE_IGNORED_REASON_ERROR);
                }
            }
        }
    }

    @Override
    public int read(byte[] buffer, int offset, int readLength) throws IOException {
        if (readLength == 0) {
            return 0;
        }
        if (bytesRemaining == 0) {
            return C.RESULT_END_OF_INPUT;
        }
        int read = current.read(buffer, offset, readLength);
        if (read == C.RESULT_END_OF_INPUT) {
            if (readingCache) {
                // The cached part is used up: go on from upstream.
                current.close();
                openNext();
                return read(buffer, offset, readLength);
            }
            if (bytesRemaining == C.LENGTH_UNSET && cache instanceof SimpleCache) {
                ((SimpleCache) cache).setContentLength(key, readPosition);
            }
            bytesRemaining = 0;
            return C.RESULT_END_OF_INPUT;
        }
        if (readingCache) {
            cachedBytesRead += read;
        } else if (sinkOpen) {
            try {
                cacheWrite.write(buffer, offset, read);
            } catch (IOException e) {
                closeSink();
                if (eventListener != null) {
                    eventListener.onCacheIgnored(CACHE_IGNORED_REASON_ERROR);
                }
            }
        }
        readPosition += read;
        if (bytesRemaining != C.LENGTH_UNSET) {
            bytesRemaining -= read;
        }
        return read;
    }

    @Override
    public Uri getUri() {
        return uri;
    }

    @Override
    public void close() throws IOException {
        uri = null;
        try {
            if (current != null) {
                current.close();
            }
        } finally {
            current = null;
            closeSink();
            if (eventListener != null && cachedBytesRead > 0) {
                eventListener.onCachedBytesRead(cache.getCacheSpace(), cachedBytesRead);
                cachedBytesRead = 0;
            }
        }
    }

    private void closeSink() {
        if (sinkOpen) {
            sinkOpen = false;
            try {
                cacheWrite.close();
            } catch (IOException ignored) {
                // The bytes already written stay; the rest is read from upstream next time.
            }
        }
    }
}
