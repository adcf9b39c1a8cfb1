/*
 * Gives default implementations of the ExoPlayer event callbacks, so an implementer overrides only
 * the events it cares about and the rest are logged through Timber. Integer state and
 * discontinuity codes are turned into readable labels before logging. A timeline change logs each
 * window's duration, period range and dynamic flag. The repeat-mode, playback-parameter and
 * shuffle callbacks do nothing.
 */
package com.lormedor.common.mediaplayer

import com.google.android.exoplayer2.ExoPlaybackException
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.PlaybackParameters
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.Timeline
import com.google.android.exoplayer2.source.TrackGroupArray
import com.google.android.exoplayer2.trackselection.TrackSelectionArray

import timber.log.Timber

interface RBExoPlayerEventListener : Player.EventListener {

    override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
        // A code outside the four known states logs as "UNKNOWN" rather than failing, and the same
        // holds for unknown discontinuity reasons below.
        val stateString: String = when (playbackState) {
            ExoPlayer.STATE_IDLE -> "IDLE"
            ExoPlayer.STATE_BUFFERING -> "BUFFERING"
            ExoPlayer.STATE_READY -> "READY"
            ExoPlayer.STATE_ENDED -> "ENDED"
            else -> "UNKNOWN"
        }
        Timber.i("onPlayerStateChanged $stateString $playWhenReady ")
    }

    override fun onLoadingChanged(isLoading: Boolean) {
        Timber.i("onLoadingChanged $isLoading")
    }

    override fun onPositionDiscontinuity(reason: Int) {
        val cause: String = when (reason) {
            Player.DISCONTINUITY_REASON_SEEK -> "Seek"
            Player.DISCONTINUITY_REASON_SEEK_ADJUSTMENT -> "Seek Adjust"
            Player.DISCONTINUITY_REASON_PERIOD_TRANSITION -> "Transition"
            Player.DISCONTINUITY_REASON_INTERNAL -> "Internal"
            else -> "Unknown"
        }
        Timber.i("onPositionDiscontinuity: $cause")
    }

    override fun onTimelineChanged(timeline: Timeline, value: Any?, reason: Int) {
        Timber.i("onTimelineChanged")
        Timber.i("\tWindows:")
        // One Window is reused for the whole loop, and getWindow fills it in place for each index,
        // so no Window is allocated per entry.
        val window = Timeline.Window()
        for (i in 0 until timeline.windowCount) {
            timeline.getWindow(i, window)
            Timber.i("\t\tindex: $i duration: ${window.durationMs} firstPeriodIndex ${window.firstPeriodIndex}  lastperiodIndex ${window.lastPeriodIndex} isDynamic ${window.isDynamic}")
        }
    }

    override fun onPlayerError(error: ExoPlaybackException?) {
        // The error is logged at debug level only, and it may be null.
        Timber.d(error)
    }

    override fun onTracksChanged(trackGroups: TrackGroupArray?, trackSelections: TrackSelectionArray?) {
        Timber.i("onTracksChanged:")
    }

    /**
     * The empty bodies let implementers skip these callbacks.
     */
    override fun onRepeatModeChanged(repeatMode: Int) {

    }

    override fun onPlaybackParametersChanged(playbackParameters: PlaybackParameters?) {

    }

    override fun onSeekProcessed() {
        Timber.i("onSeekProcessed")
    }

    override fun onShuffleModeEnabledChanged(shuffleModeEnabled: Boolean) {
    }
}
