/*
 * Cache evictor that delegates all size bookkeeping to an ExoPlayer least-recently-used evictor
 * capped at maxBytes. It logs span additions and removals, and drops the matching persisted key
 * whenever a span leaves the cache.
 */
package com.lormedor.common.mediaplayer

import com.google.android.exoplayer2.upstream.cache.Cache
import com.google.android.exoplayer2.upstream.cache.CacheEvictor
import com.google.android.exoplayer2.upstream.cache.CacheSpan
import com.google.android.exoplayer2.upstream.cache.LeastRecentlyUsedCacheEvictor
import logging.Logger

class RBCacheEvictor(maxBytes: Long, private val rbExoPersistentCacheKeys: RBExoPersistentCacheKeys) : CacheEvictor {
    private val lruCacheEvictor: LeastRecentlyUsedCacheEvictor = LeastRecentlyUsedCacheEvictor(maxBytes)

    override fun onCacheInitialized() {
        lruCacheEvictor.onCacheInitialized()
    }

    override fun onSpanAdded(cache: Cache, span: CacheSpan) {
        lruCacheEvictor.onSpanAdded(cache, span)
        Logger.debug("onSpanAdded: ${span.key}")
    }

    override fun onSpanRemoved(cache: Cache, span: CacheSpan) {
        Logger.debug("onSpanRemoved: ${span.key}")
        lruCacheEvictor.onSpanRemoved(cache, span)

        val sptKey = span.key
        rbExoPersistentCacheKeys.deleteCacheKey(sptKey)
    }

    /**
     * A touch is replayed directly on the LRU evictor as remove-old then add-new. It bypasses
     * onSpanRemoved here, so a merely touched span keeps its persisted key.
     */
    override fun onSpanTouched(cache: Cache, oldSpan: CacheSpan, newSpan: CacheSpan) {
        lruCacheEvictor.onSpanRemoved(cache, oldSpan)
        lruCacheEvictor.onSpanAdded(cache, newSpan)
    }

    /**
     * Lets the LRU evictor free space before a file of this length is written.
     */
    override fun onStartFile(cache: Cache, key: String, position: Long, length: Long) {
        lruCacheEvictor.onStartFile(cache, key, position, length)
    }
}
