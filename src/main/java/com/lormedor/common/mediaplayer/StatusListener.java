package com.lormedor.common.mediaplayer;

/**
 * Told when the media of a cached pick leaves the cache.
 */
public interface StatusListener {

    void removeCachedPick(String cacheKey);

}
