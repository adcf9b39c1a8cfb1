// Stand-in for ExoPlayer 2's CacheEvictor (exoplayer-core), not served here.
package com.google.android.exoplayer2.upstream.cache;

public interface CacheEvictor extends Cache.Listener {
    void onCacheInitialized();

    void onStartFile(Cache cache, String key, long position, long length);
}
