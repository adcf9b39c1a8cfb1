/*
 * Adapts a Pick into an ExoPlayer MediaSource by building an ExtractorMediaSource for the song's
 * stream file URL and forwarding each overridden lifecycle call to it. The stream's media ID
 * serves both as the public mediaId and as the inner source's cache key. prepareSource must run
 * before releaseSource, because prepareSource creates the wrapping listener that releaseSource
 * later hands back to the inner source.
 */
package com.lormedor.common.mediaplayer

import android.net.Uri
import android.os.Handler

import com.lormedor.common.retrofit.data.go.Pick

import com.google.android.exoplayer2.upstream.Allocator
import com.google.android.exoplayer2.upstream.DataSource
import com.google.android.exoplayer2.upstream.TransferListener

import com.google.android.exoplayer2.source.ExtractorMediaSource
import com.google.android.exoplayer2.source.MediaPeriod
import com.google.android.exoplayer2.source.MediaSource
import com.google.android.exoplayer2.source.MediaSourceEventListener

import com.google.android.exoplayer2.ExoPlayer

class PickMediaSource(val pick: Pick, dataSourceFactory: DataSource.Factory, eventHandler: Handler) :
    MediaSource {

    private val mediaSource: ExtractorMediaSource
    val mediaId: String
    init {
        // The stream's media ID, as a string, serves as both mediaId and the cache key of the
        // inner source.
        mediaId = pick.song.stream.mediaID.toString()
        // A custom cache key makes a cache-aware data source look data up by media ID rather than
        // by URI, so the same song served from a different file URL maps to the same cache entry.
        mediaSource = ExtractorMediaSource.Factory(dataSourceFactory)
            .setCustomCacheKey(
                mediaId
            )
            .createMediaSource(
                Uri.parse(pick.song.stream.fileURL)
            )
    }

    /**
     * The listener the inner source was prepared with, so releaseSource hands it the same one.
     */
    private var innerListener: MediaSource.SourceInfoRefreshListener? = null

    override fun prepareSource(
        player: ExoPlayer,
        isTopLevelSource: Boolean,
        listener: MediaSource.SourceInfoRefreshListener?,
        mediaTransferListener: TransferListener?
    ) {
        // Refreshes are reported as coming from the wrapped source
        innerListener = MediaSource.SourceInfoRefreshListener { _, timeline, manifest ->
            listener?.onSourceInfoRefreshed(mediaSource, timeline, manifest)
        }
        // The inner source is registered with the wrapper listener, not the caller's, so the inner
        // source only ever knows innerListener.
        mediaSource.prepareSource(player, isTopLevelSource, innerListener, mediaTransferListener)
    }

    override fun maybeThrowSourceInfoRefreshError() {
        mediaSource.maybeThrowSourceInfoRefreshError()
    }

    /**
     * Periods come directly from the inner source, so they must be handed back through
     * releasePeriod, which returns them to that same source.
     */
    override fun createPeriod(id: MediaSource.MediaPeriodId, allocator: Allocator): MediaPeriod {
        return mediaSource.createPeriod(id, allocator)
    }

    override fun releasePeriod(mediaPeriod: MediaPeriod) {
        mediaSource.releasePeriod(mediaPeriod)
    }

    override fun addEventListener(eventHandler: Handler, eventListener: MediaSourceEventListener) {
        mediaSource.addEventListener(eventHandler, eventListener)
    }

    override fun removeEventListener(eventListener: MediaSourceEventListener) {
        mediaSource.removeEventListener(eventListener)
    }

    /**
     * The listener argument goes unused; the stored wrapper is passed because that is the instance
     * the inner source was prepared with, and it stays null if prepareSource never ran.
     */
    override fun releaseSource(listener: MediaSource.SourceInfoRefreshListener?) {
        mediaSource.releaseSource(innerListener)
    }
}
