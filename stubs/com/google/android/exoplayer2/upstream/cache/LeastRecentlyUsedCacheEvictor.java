// Stand-in for ExoPlayer 2's LeastRecentlyUsedCacheEvictor (exoplayer-core), not served here: drops the least recently used spans past maxBytes.
package com.google.android.exoplayer2.upstream.cache;

import com.google.android.exoplayer2.C;

import java.util.TreeSet;

public final class LeastRecentlyUsedCacheEvictor implements CacheEvictor {
    private final long maxBytes;
    private final TreeSet<CacheSpan> leastRecentlyUsed = new TreeSet<>((a, b) -> {
        int byTime = Long.compare(a.lastAccessTimestamp, b.lastAccessTimestamp);
        return byTime != 0 ? byTime : a.compareTo(b);
    });
    private long currentSize;

    public LeastRecentlyUsedCacheEvictor(long maxBytes) {
        this.maxBytes = maxBytes;
    }

    @Override
    public void onCacheInitialized() {}

    @Override
    public void onStartFile(Cache cache, String key, long position, long length) {
        if (length != C.LENGTH_UNSET) evictCache(cache, length);
    }

    @Override
    public void onSpanAdded(Cache cache, CacheSpan span) {
        if (leastRecentlyUsed.add(span)) currentSize += span.length;
        evictCache(cache, 0);
    }

    @Override
    public void onSpanRemoved(Cache cache, CacheSpan span) {
        if (leastRecentlyUsed.remove(span)) currentSize -= span.length;
    }

    @Override
    public void onSpanTouched(Cache cache, CacheSpan oldSpan, CacheSpan newSpan) {
        onSpanRemoved(cache, oldSpan);
        onSpanAdded(cache, newSpan);
    }

    private void evictCache(Cache cache, long requiredSpace) {
        while (currentSize + requiredSpace > maxBytes && !leastRecentlyUsed.isEmpty()) {
            CacheSpan first = leastRecentlyUsed.first();
            cache.removeSpan(first);
            // A cache that did not report the removal back must not loop forever on the same span.
            if (leastRecentlyUsed.remove(first)) currentSize -= first.length;
        }
    }
}
