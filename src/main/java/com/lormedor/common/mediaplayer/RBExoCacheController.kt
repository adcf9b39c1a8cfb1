/*
 * Owns a 50 MiB SimpleCache in the "media" folder of the app cache, and keeps an insertion-ordered
 * map from cache key to Pick for picks whose bytes are fully cached. The map is read lazily from
 * shared preferences as JSON and is written back after every change. The cache's evictor calls
 * removeCachedPick when a span is evicted, so entries leave the map as their bytes leave the
 * cache. takeOldestPick hands out the first entry and moves it to the back, so repeated calls
 * cycle through the stored picks.
 */
package com.lormedor.common.mediaplayer

import android.content.Context
import android.net.Uri
import com.google.gson.reflect.TypeToken
import com.lormedor.common.retrofit.LormedorGson
import com.lormedor.common.retrofit.data.go.Pick
import com.google.android.exoplayer2.upstream.DataSpec
import com.google.android.exoplayer2.upstream.cache.CacheUtil
import com.google.android.exoplayer2.upstream.cache.SimpleCache
import java.io.File

class RBExoCacheController(context: Context) : StatusListener {

    private val preferences = context.getSharedPreferences("RBExoCacheController", Context.MODE_PRIVATE)

    private val cachedPicks: LinkedHashMap<String, Pick> by lazy {
        // When parseOrNull returns null, as for the empty default, an empty map with initial
        // capacity 5 is used.
        LormedorGson.parseOrNull<LinkedHashMap<String, Pick>>(preferences.getString("cached_picks", ""), object : TypeToken<LinkedHashMap<String, Pick>>() {}.type) ?: LinkedHashMap<String, Pick>(5)
    }

    /**
     * 1024 * 1024 * 50 = 52,428,800 bytes; the same limit goes to the evictor and to
     * getAvailableBytes.
     */
    private val MAX_CACHE_SIZE = 1024 * 1024 * 50L

    val cache = SimpleCache(File(context.cacheDir, "media"), RBExoCacheListener(MAX_CACHE_SIZE, this))

    override fun removeCachedPick(cacheKey: String) {
        cachedPicks.remove(cacheKey)
        persistCachedPicks()
    }

    // Re-inserting the pick moves it to the end of the insertion order.
    fun takeOldestPick(): Pick? {
        val key = cachedPicks.keys.firstOrNull()
        return if (key != null) {
            val pick = cachedPicks.remove(key)
            pick?.let {
                cachedPicks[key] = it
                it.isCached = true
            }
            persistCachedPicks()
            pick
        } else {
            null
        }
    }

    /**
     * Example: with 20,000,000 bytes cached, 52,428,800 - 20,000,000 = 32,428,800 are reported
     * free.
     */
    fun getAvailableBytes(): Long = MAX_CACHE_SIZE - cache.cacheSpace

    /**
     * A pick is recorded only once all its bytes are cached; otherwise the call does nothing and
     * isCached is left unchanged.
     */
    fun addCachedPick(cacheKey: String, pick: Pick) {
        if (isFullyCached(cacheKey)) {
            pick.isCached = true
            cachedPicks[cacheKey] = pick
            persistCachedPicks()
        }
    }

    fun release() {
        cache.release()
    }

    private fun persistCachedPicks() {
        preferences.edit()
                .putString("cached_picks", LormedorGson.toString(cachedPicks))
                .apply()
    }

    /**
     * The cache key is parsed as the media URI; for example, contentLength 4,000,000 with
     * 4,000,000 cached is full, and with 3,000,000 cached it is not.
     */
    private fun isFullyCached(cacheKey: String): Boolean {
        val uri = Uri.parse(cacheKey)
        val counter = CacheUtil.CachingCounters()
        CacheUtil.getCached(DataSpec(uri), cache, counter)
        return counter.contentLength == counter.totalCachedBytes()
    }
}
