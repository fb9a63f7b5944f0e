// Stand-in for ExoPlayer's LeastRecentlyUsedCacheEvictor: keeps the cache under maxBytes, dropping least used first.
package com.google.android.exoplayer2.upstream.cache;

public final class LeastRecentlyUsedCacheEvictor implements CacheEvictor {

    private final long maxBytes;

    public LeastRecentlyUsedCacheEvictor(long maxBytes) {
        this.maxBytes = maxBytes;
    }

    @Override
    public void onCacheInitialized() {
    }

    @Override
    public void onStartFile(Cache cache, String key, long position, long length) {
        if (cache instanceof SimpleCache) {
            long needed = length < 0 ? 0 : length;
            ((SimpleCache) cache).evictLeastRecentlyUsed(maxBytes - needed, key);
        }
    }
}
