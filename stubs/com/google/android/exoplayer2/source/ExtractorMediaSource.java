// Stand-in for ExoPlayer 2's ExtractorMediaSource (exoplayer-core), not served here: one progressive stream (uri, cache key, data source factory).
package com.google.android.exoplayer2.source;

import android.net.Uri;
import android.os.Handler;

import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.upstream.Allocator;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.TransferListener;

/**
 * Holds one stream's uri, cache key, data source factory and tag, and hands them out as a period
 * without loading anything.
 */
public final class ExtractorMediaSource implements MediaSource {

    public static final class Factory {
        private final DataSource.Factory dataSourceFactory;
        private String customCacheKey;
        private Object tag;

        public Factory(DataSource.Factory dataSourceFactory) {
            this.dataSourceFactory = dataSourceFactory;
        }

        public Factory setCustomCacheKey(String customCacheKey) {
            this.customCacheKey = customCacheKey;
            return this;
        }

        public Factory setTag(Object tag) {
            this.tag = tag;
            return this;
        }

        public ExtractorMediaSource createMediaSource(Uri uri) {
            return new ExtractorMediaSource(uri, dataSourceFactory, customCacheKey, tag);
        }
    }

    private final Uri uri;
    private final DataSource.Factory dataSourceFactory;
    private final String customCacheKey;
    private final Object tag;

    private ExtractorMediaSource(Uri uri, DataSource.Factory dataSourceFactory, String customCacheKey, Object tag) {
        this.uri = uri;
        this.dataSourceFactory = dataSourceFactory;
        this.customCacheKey = customCacheKey;
        this.tag = tag;
    }

    public Object getTag() {
        return tag;
    }

    @Override
    public void addEventListener(Handler handler, MediaSourceEventListener eventListener) {}

    @Override
    public void removeEventListener(MediaSourceEventListener eventListener) {}

    @Override
    public void prepareSource(ExoPlayer player, boolean isTopLevelSource, SourceInfoRefreshListener listener, TransferListener mediaTransferListener) {
        // Reports an empty timeline, unlike ExoPlayer, which reports one window for the stream.
        if (listener != null) listener.onSourceInfoRefreshed(this, Timeline.EMPTY, null);
    }

    @Override
    public void maybeThrowSourceInfoRefreshError() {}

    @Override
    public MediaPeriod createPeriod(MediaPeriodId id, Allocator allocator) {
        return new ExtractorMediaPeriod(uri, customCacheKey, dataSourceFactory);
    }

    @Override
    public void releasePeriod(MediaPeriod mediaPeriod) {}

    @Override
    public void releaseSource(SourceInfoRefreshListener listener) {}
}
