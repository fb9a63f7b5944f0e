// Stand-in for ExoPlayer's CacheEvictor: decides what leaves the cache when it grows.
package com.google.android.exoplayer2.upstream.cache;

public interface CacheEvictor {

    void onCacheInitialized();

    /** Called before length more bytes of key are written at position. */
    void onStartFile(Cache cache, String key, long position, long length);
}
