/*
 * Implements every Player.EventListener callback with a default that logs the event at debug
 * level. Implementers override only the events they act on and can call super to keep the logging.
 * Player states and discontinuity reasons are logged by name, with values outside the listed cases
 * shown as UNKNOWN or Unknown. onTimelineChanged logs each window's duration, first and last
 * period index, and dynamic flag. onPlaybackParametersChanged does nothing.
 */
package com.lormedor.common.mediaplayer

import com.google.android.exoplayer2.ExoPlaybackException
import com.google.android.exoplayer2.PlaybackParameters
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.Timeline
import com.google.android.exoplayer2.source.TrackGroupArray
import com.google.android.exoplayer2.trackselection.TrackSelectionArray
import logging.Logger

interface RBPlayerListener : Player.EventListener {

    override fun onLoadingChanged(isLoading: Boolean) {
        Logger.debug("onLoadingChanged $isLoading")
    }

    override fun onPlaybackParametersChanged(playbackParameters: PlaybackParameters?) {
    }

    /**
     * A null error logs nothing.
     */
    override fun onPlayerError(error: ExoPlaybackException?) {
        error?.let { Logger.d(it) }
    }

    override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
        // Any state not in the four listed cases logs as UNKNOWN.
        val state = when (playbackState) {
            Player.STATE_BUFFERING -> "BUFFERING"
            Player.STATE_IDLE -> "IDLE"
            Player.STATE_READY -> "READY"
            Player.STATE_ENDED -> "ENDED"
            else -> "UNKNOWN"
        }
        Logger.debug("onPlayerStateChanged $state $playWhenReady ")
    }

    override fun onPositionDiscontinuity(reason: Int) {
        // Reasons without a case here, such as an ad insertion, log as Unknown.
        val text = when (reason) {
            Player.DISCONTINUITY_REASON_INTERNAL -> "Internal"
            Player.DISCONTINUITY_REASON_SEEK_ADJUSTMENT -> "Seek Adjust"
            Player.DISCONTINUITY_REASON_PERIOD_TRANSITION -> "Transition"
            Player.DISCONTINUITY_REASON_SEEK -> "Seek"
            else -> "Unknown"
        }
        Logger.debug("onPositionDiscontinuity: $text")
    }

    override fun onSeekProcessed() {
        Logger.debug("onSeekProcessed")
    }

    override fun onTimelineChanged(timeline: Timeline, manifest: Any?, reason: Int) {
        Logger.debug("onTimelineChanged")
        // One Window is reused for every index, since getWindow overwrites its fields on each
        // call.
        val window = Timeline.Window()
        Logger.debug("\tWindows:")
        for (i in 0 until timeline.windowCount) {
            timeline.getWindow(i, window)
            Logger.debug("\t\tindex: $i duration: ${window.durationMs} " +
                            "firstPeriodIndex ${window.firstPeriodIndex} " +
                            " lastperiodIndex ${window.lastPeriodIndex}" +
                            " isDynamic ${window.isDynamic}")
        }
    }

    override fun onTracksChanged(trackGroups: TrackGroupArray?, trackSelections: TrackSelectionArray?) {
        Logger.debug("onTracksChanged:")
    }
}
