package com.lormedor.common.mediaplayer

import android.content.Context
import android.net.Uri
import com.google.gson.reflect.TypeToken
import com.lormedor.common.retrofit.LormedorGson
import com.lormedor.common.retrofit.data.go.Pick
import g5.j_2
import g5.r_2
import java.io.File

/**
 * Keeps a persisted, insertion-ordered record of fully cached picks, and drops an entry when the
 * cache removes one of its spans.
 */
class RBExoCacheController(context: Context) : StatusListener {

    private val preferences = context.getSharedPreferences("RBExoCacheController", Context.MODE_PRIVATE)

    /**
     * Loaded once from preferences on first use; an empty or unparseable value starts an empty
     * map.
     */
    private val cachedPicks: LinkedHashMap<String, Pick> by lazy {
        LormedorGson.parseOrNull<LinkedHashMap<String, Pick>>(preferences.getString("cached_picks", ""), object : TypeToken<LinkedHashMap<String, Pick>>() {}.type) ?: LinkedHashMap<String, Pick>(5)
    }

    /**
     * 50 MiB: 1024 * 1024 * 50 = 52,428,800 bytes, shared by the evictor and getAvailableBytes.
     */
    private val MAX_CACHE_SIZE = 1024 * 1024 * 50L

    val cache = r_2(File(context.cacheDir, "media"), RBExoCacheListener(MAX_CACHE_SIZE, this))

    override fun removeCachedPick(cacheKey: String) {
        cachedPicks.remove(cacheKey)
        persistCachedPicks()
    }

    // Re-inserting the pick moves it to the end of the insertion order.
    fun takeOldestPick(): Pick? {
        // Empty map gives null and persists nothing.
        val key = cachedPicks.keys.firstOrNull()
        return if (key != null) {
            val pick = cachedPicks.remove(key)
            pick?.let {
                // The pick comes back with cached set to true, and the moved order is persisted.
                cachedPicks[key] = it
                it.cached = true
            }
            persistCachedPicks()
            return pick
        } else {
            null
        }
    }

    /**
     * Can go negative if the cache currently holds more than MAX_CACHE_SIZE.
     */
    fun getAvailableBytes(): Long = MAX_CACHE_SIZE - cache.o()

    fun addCachedPick(cacheKey: String, pick: Pick) {
        // Picks not fully downloaded are ignored, so the map only ever records complete entries.
        if (isFullyCached(cacheKey)) {
            pick.cached = true
            cachedPicks[cacheKey] = pick
            persistCachedPicks()
        }
    }

    fun release() {
        cache.v()
    }

    private fun persistCachedPicks() {
        preferences.edit()
                .putString("cached_picks", LormedorGson.toString(cachedPicks))
                .apply()
    }

    private fun isFullyCached(cacheKey: String): Boolean {
        val uri = Uri.parse(cacheKey)
        val counter = j_2.a_2()
        j_2.b(f5.i_2(uri), cache, counter)
        // Fully cached when the cached byte count equals the counter's total.
        return counter.c == counter.a()
    }
}
