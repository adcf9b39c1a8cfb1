/*
 * Presents ExoPlayer with one MediaSource that passes every call to an inner
 * ConcatenatingMediaSource, so picks can be appended and removed while playback goes on. Each pick
 * becomes a PickMediaSource built on one shared data source factory, which reads through the
 * controller's cache and fetches over HTTP with a user agent built from the app's agent.
 * prepareSource wraps the player's refresh listener, so timeline updates name this object rather
 * than the inner concatenation, and keeps the wrapper for releaseSource. Index-based lookup and
 * removal check bounds against the current count, returning null or doing nothing when out of
 * range.
 */
package com.lormedor.common.mediaplayer

import android.content.Context
import android.os.Handler
import app.base.BaseApp
import com.lormedor.common.retrofit.data.go.Pick
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.PlayerMessage
import com.google.android.exoplayer2.Timeline
import com.google.android.exoplayer2.source.ConcatenatingMediaSource
import com.google.android.exoplayer2.source.MediaPeriod
import com.google.android.exoplayer2.source.MediaSource
import com.google.android.exoplayer2.source.MediaSourceEventListener
import com.google.android.exoplayer2.upstream.Allocator
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory
import com.google.android.exoplayer2.upstream.TransferListener
import com.google.android.exoplayer2.upstream.cache.CacheDataSourceFactory
import com.google.android.exoplayer2.util.Util
import logging.Logger

internal class RBDynamicMediaSource(context: Context, rbExoCacheController: RBExoCacheController, private val eventsHandler: Handler) : MediaSource, PlayerMessage.Target {

    private val sources = ConcatenatingMediaSource()

    /**
     * Lazy, so the factory is built when the first pick is wrapped; every later pick shares it and
     * therefore the same cache.
     */
    private val dataSourceFactory by lazy { CacheDataSourceFactory(rbExoCacheController.cache, DefaultHttpDataSourceFactory(Util.getUserAgent(context, BaseApp.from(context).getAgent()))) }

    /**
     * The runnable is given to the concatenation as its completion action, run once the addition
     * has taken effect; a null runnable means no follow-up.
     */
    private fun addSource(source: PickMediaSource, delegate: Runnable?) = sources.addMediaSource(source, delegate)

    fun clearSources() {
        // Sources are removed from the last one down, so each index is still in the list when it
        // is removed; an IndexOutOfBoundsException is logged and skipped.
        for (i in getSourceCount() - 1 downTo 0) {
            try {
                sources.removeMediaSource(i)
            } catch (e: IndexOutOfBoundsException) {
                Logger.d(e)
            }
        }
    }

    private fun toMediaSource(pick: Pick) = PickMediaSource(pick, dataSourceFactory, eventsHandler)

    /**
     * Gives null both for an out-of-range index and for a source at that index that isn't a
     * PickMediaSource.
     */
    fun getSource(index: Int): PickMediaSource? {
        return if (index >= 0 && index < getSourceCount()) {
            (sources.getMediaSource(index) as? PickMediaSource)
        } else {
            null
        }
    }

    fun getSourceCount() = sources.size

    /**
     * Out-of-range indexes are ignored silently, so a stale index can't throw here.
     */
    fun removeSource(index: Int) {
        if (index >= 0 && index < getSourceCount())
            sources.removeMediaSource(index)
    }

    /**
     * The listener the composite was prepared with, so releaseSource hands it the same one.
     */
    private var sourcesListener: MediaSource.SourceInfoRefreshListener? = null

    override fun releaseSource(listener: MediaSource.SourceInfoRefreshListener?) = sources.releaseSource(sourcesListener)

    override fun createPeriod(id: MediaSource.MediaPeriodId?, allocator: Allocator?): MediaPeriod = sources.createPeriod(id, allocator)

    override fun prepareSource(player: ExoPlayer?, isTopLevel: Boolean, listener: MediaSource.SourceInfoRefreshListener?, mediaTransferListener: TransferListener?) {
        // The player's listener is captured, and each refresh from the concatenation is passed on
        // with this object as the source.
        sourcesListener = MediaSource.SourceInfoRefreshListener { source, timeline, manifest ->
            notifySourceInfoRefreshed(listener, this, source, timeline, manifest)
        }
        sources.prepareSource(player, isTopLevel, sourcesListener, mediaTransferListener)
    }

    override fun maybeThrowSourceInfoRefreshError() = sources.maybeThrowSourceInfoRefreshError()

    /**
     * Messages sent to this target are only logged.
     */
    override fun handleMessage(what: Int, obj: Any?) {
        Logger.debug("handleMessage: $what $obj")
    }

    override fun releasePeriod(period: MediaPeriod?) = sources.releasePeriod(period)

    override fun removeEventListener(eventListener: MediaSourceEventListener?) = sources.removeEventListener(eventListener)

    override fun addEventListener(handler: Handler?, eventListener: MediaSourceEventListener?) = sources.addEventListener(handler, eventListener)

    /**
     * The pick goes after all those already queued; for example, with 2 sources it gets index 2.
     */
    fun addPick(pick: Pick, runnable: Runnable?) = addSource(toMediaSource(pick), runnable)

    companion object {
        // The inner source argument is dropped; a null listener means no one is notified.
        private fun notifySourceInfoRefreshed(listener: MediaSource.SourceInfoRefreshListener?, mediaSource: RBDynamicMediaSource, source: MediaSource?, timeline: Timeline?, manifest: Any?) {
            listener?.onSourceInfoRefreshed(mediaSource, timeline, manifest)
        }
    }
}
