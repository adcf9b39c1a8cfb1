/*
 * Stores cache keys with their Pick; RBCacheEvictor deletes them as spans leave.
 */
package com.lormedor.common.mediaplayer

import com.lormedor.common.retrofit.data.go.Pick

interface RBExoPersistentCacheKeys{
    fun persistCacheKey(cacheKey : String, pick: Pick)
    fun deleteCacheKey(cacheKey: String)
}
