// Stand-in for ExoPlayer 2's ExtractorMediaPeriod (exoplayer-core), not served here: what the stand-in player needs to play one item.
package com.google.android.exoplayer2.source;

import android.net.Uri;

import com.google.android.exoplayer2.upstream.DataSource;

/**
 * Holds the item's source only and loads nothing, unlike ExoPlayer's.
 */
public final class ExtractorMediaPeriod implements MediaPeriod {
    public final Uri uri;
    /** The cache key (ExtractorMediaSource.Factory.setCustomCacheKey), or null for the uri. */
    public final String customCacheKey;
    public final DataSource.Factory dataSourceFactory;

    public ExtractorMediaPeriod(Uri uri, String customCacheKey, DataSource.Factory dataSourceFactory) {
        this.uri = uri;
        this.customCacheKey = customCacheKey;
        this.dataSourceFactory = dataSourceFactory;
    }
}
