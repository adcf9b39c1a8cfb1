package com.lormedor.common.mediaplayer;

/**
 * Receives player status text.
 */
public interface StatusListener {

    void removeCachedPick(String cacheKey);

}
