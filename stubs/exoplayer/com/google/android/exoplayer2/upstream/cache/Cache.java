// Stand-in for ExoPlayer's Cache: cached bytes of media resources, by key.
package com.google.android.exoplayer2.upstream.cache;

import java.util.Set;

public interface Cache {

    /** True when length bytes from position of the resource are all cached. */
    boolean isCached(String key, long position, long length);

    /** Cached bytes from position onwards (at most length, or all when length is C.LENGTH_UNSET). */
    long getCachedLength(String key, long position, long length);

    long getCacheSpace();

    Set<String> getKeys();

    void removeResource(String key);

    void release();
}
