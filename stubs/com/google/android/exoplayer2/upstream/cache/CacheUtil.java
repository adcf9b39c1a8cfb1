// Stand-in for ExoPlayer 2's CacheUtil (exoplayer-core), not served here: cache keys, how much of a key is cached, and caching a whole stream.
package com.google.android.exoplayer2.upstream.cache;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicBoolean;

public final class CacheUtil {

    public static final class CachingCounters {
        public volatile long alreadyCachedBytes;
        public volatile long newlyCachedBytes;
        public volatile long contentLength = C.LENGTH_UNSET;

        public long totalCachedBytes() {
            return alreadyCachedBytes + newlyCachedBytes;
        }
    }

    private CacheUtil() {}

    public static String getKey(DataSpec dataSpec) {
        return dataSpec.key != null ? dataSpec.key : dataSpec.uri.toString();
    }

    public static void getCached(DataSpec dataSpec, Cache cache, CachingCounters counters) {
        String key = getKey(dataSpec);
        long contentLength = dataSpec.length != C.LENGTH_UNSET ? dataSpec.length : cache.getContentLength(key);
        counters.contentLength = contentLength;
        counters.alreadyCachedBytes = cache.getCachedLength(key, dataSpec.position, dataSpec.length);
        counters.newlyCachedBytes = 0;
    }

    /** Reads the whole stream through a CacheDataSource, so it ends up in the cache. */
    public static void cache(DataSpec dataSpec, Cache cache, DataSource upstream, CachingCounters counters, AtomicBoolean isCanceled) throws IOException {
        CachingCounters c = counters != null ? counters : new CachingCounters();
        getCached(dataSpec, cache, c);
        if (c.contentLength != C.LENGTH_UNSET && c.alreadyCachedBytes == c.contentLength) return;
        DataSource source = upstream instanceof CacheDataSource ? upstream : new CacheDataSource(cache, upstream);
        byte[] buffer = new byte[64 * 1024];
        try {
            long length = source.open(dataSpec);
            if (c.contentLength == C.LENGTH_UNSET) c.contentLength = length;
            int n;
            // Cancelling only stops the loop and closes the source here; ExoPlayer's
            // CacheUtil.cache throws InterruptedException instead.
            while ((isCanceled == null || !isCanceled.get()) && (n = source.read(buffer, 0, buffer.length)) != -1) {
                c.newlyCachedBytes += n;
            }
        } finally {
            source.close();
        }
    }
}
