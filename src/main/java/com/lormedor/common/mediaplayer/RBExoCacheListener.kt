/*
 * Hands all eviction to an LRU evictor with the same size limit and logs span additions and
 * removals. A touched span is reported to the LRU evictor as a removal of the old span and an
 * addition of the new one. Each removal also tells the StatusListener, so the controller drops the
 * pick recorded under that key.
 */
package com.lormedor.common.mediaplayer

import com.google.android.exoplayer2.upstream.cache.Cache
import com.google.android.exoplayer2.upstream.cache.CacheEvictor
import com.google.android.exoplayer2.upstream.cache.CacheSpan
import com.google.android.exoplayer2.upstream.cache.LeastRecentlyUsedCacheEvictor
import logging.Logger

class RBExoCacheListener(maxCacheSize: Long, private val cacheController: StatusListener) : CacheEvictor {

    private val evictor = LeastRecentlyUsedCacheEvictor(maxCacheSize)

    override fun onCacheInitialized() {
        evictor.onCacheInitialized()
    }

    override fun onSpanAdded(cache: Cache, span: CacheSpan) {
        evictor.onSpanAdded(cache, span)
        Logger.debug("onSpanAdded: ${span.key}")
    }

    override fun onStartFile(cache: Cache, key: String, position: Long, length: Long) {
        evictor.onStartFile(cache, key, position, length)
    }

    override fun onSpanTouched(cache: Cache, oldSpan: CacheSpan, newSpan: CacheSpan) {
        evictor.onSpanRemoved(cache, oldSpan)
        evictor.onSpanAdded(cache, newSpan)
    }

    override fun onSpanRemoved(cache: Cache, span: CacheSpan) {
        Logger.debug("onSpanRemoved: ${span.key}")
        evictor.onSpanRemoved(cache, span)
        // Runs for every removed span, so a pick leaves the controller's records as soon as any
        // one of its spans is evicted, even if other spans remain.
        cacheController.removeCachedPick(span.key)
    }
}
