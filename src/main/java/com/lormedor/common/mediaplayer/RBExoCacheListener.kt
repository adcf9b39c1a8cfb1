package com.lormedor.common.mediaplayer

import g5.a_2
import g5.f_2
import g5.h_2
import g5.q_2

/**
 * Forwards every cache event to a size-bounded evictor, and also tells the controller when a span
 * is removed.
 */
class RBExoCacheListener(maxCacheSize: Long, private val rbExoPersistentCacheKeys: StatusListener) : f_2 {

    private val evictor = q_2(maxCacheSize)

    override fun e() {
        evictor.e()
    }

    override fun a(cache: a_2, span: h_2) {
        evictor.a(cache, span)
        dk.a_2.f("onSpanAdded: ${span.a}")
    }

    override fun b(cache: a_2, key: String, position: Long, length: Long) {
        evictor.b(cache, key, position, length)
    }

    /**
     * A span update is passed on as a removal of the old span followed by an addition of the new
     * one.
     */
    override fun c(cache: a_2, oldSpan: h_2, newSpan: h_2) {
        evictor.d(cache, oldSpan)
        evictor.a(cache, newSpan)
    }

    override fun d(cache: a_2, span: h_2) {
        dk.a_2.f("onSpanRemoved: ${span.a}")
        evictor.d(cache, span)
        // Notified after the evictor, so the controller drops the pick record keyed by the removed
        // span.
        rbExoPersistentCacheKeys.removeCachedPick(span.a)
    }
}
