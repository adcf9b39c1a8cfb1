package com.lormedor.common.mediaplayer

import s4.a_2
import s4.f_2
import s4.h_2
import s4.q_2

class RBCacheEvictor(maxBytes: Long, private val rbExoPersistentCacheKeys: RBExoPersistentCacheKeys) : f_2 {
    private val lruCacheEvictor: q_2 = q_2(maxBytes)

    override fun onCacheInitialized() {
        lruCacheEvictor.onCacheInitialized()
    }

    override fun onSpanAdded(cache: a_2, span: h_2) {
        lruCacheEvictor.onSpanAdded(cache, span)
        timber.log.a_2.f("onSpanAdded: ${span.a}")
    }

    override fun onSpanRemoved(cache: a_2, span: h_2) {
        timber.log.a_2.f("onSpanRemoved: ${span.a}")
        lruCacheEvictor.onSpanRemoved(cache, span)

        // Each removed span also drops its persisted key, keeping the stored key list in step with
        // what the cache still holds.
        val sptKey = span.a
        rbExoPersistentCacheKeys.deleteCacheKey(sptKey)
    }

    /**
     * A touch is handled as remove plus add on the LRU evictor, so the span moves to most recent
     * without passing through onSpanRemoved and deleting its persisted key.
     */
    override fun onSpanTouched(cache: a_2, oldSpan: h_2, newSpan: h_2) {
        lruCacheEvictor.onSpanRemoved(cache, oldSpan)
        lruCacheEvictor.onSpanAdded(cache, newSpan)
    }

    override fun onStartFile(cache: a_2, key: String, position: Long, length: Long) {
        lruCacheEvictor.onStartFile(cache, key, position, length)
    }
}
