// Stand-in for ExoPlayer 2's Cache (exoplayer-core), not served here.
package com.google.android.exoplayer2.upstream.cache;

import java.io.File;
import java.util.NavigableSet;
import java.util.Set;

public interface Cache {

    interface Listener {
        void onSpanAdded(Cache cache, CacheSpan span);
        void onSpanRemoved(Cache cache, CacheSpan span);
        void onSpanTouched(Cache cache, CacheSpan oldSpan, CacheSpan newSpan);
    }

    void release();

    NavigableSet<CacheSpan> getCachedSpans(String key);

    Set<String> getKeys();

    long getCacheSpace();

    /** Starts writing the content for key; null when another writer holds the key. */
    File startFile(String key, long position, long length);

    void commitFile(File file);

    void removeSpan(CacheSpan span);

    long getCachedLength(String key, long position, long length);

    /** The content length of a completely cached key, else C.LENGTH_UNSET. */
    long getContentLength(String key);
}
