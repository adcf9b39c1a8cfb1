package com.lormedor.common.mediaplayer

import s4.g0_2
import z3.f0_2
import z3.v_2
import z3.w_2

/**
 * Logging defaults for player events; RBExoPlayer overrides some and still calls these.
 */
interface RBPlayerListener : w_2.a_2 {

    override fun d(isLoading: Boolean) {
        dk.a_2.f("onLoadingChanged $isLoading")
    }

    override fun c(playbackParameters: v_2?) {
    }

    override fun A(error: z3.g_2?) {
        dk.a_2.d(error)
    }

    override fun w(playWhenReady: Boolean, playbackState: Int) {
        // State codes: 1 idle, 2 buffering, 3 ready, 4 ended.
        val state = when (playbackState) {
            2 -> "BUFFERING"
            1 -> "IDLE"
            3 -> "READY"
            4 -> "ENDED"
            else -> "UNKNOWN"
        }
        dk.a_2.f("onPlayerStateChanged $state $playWhenReady ")
    }

    override fun e(reason: Int) {
        // Reasons 0 to 4 are mapped by name; anything else logs as Unknown.
        val text = when (reason) {
            4 -> "Internal"
            2 -> "Seek Adjust"
            0 -> "Transition"
            1 -> "Seek"
            else -> "Unknown"
        }
        dk.a_2.f("onPositionDiscontinuity: $text")
    }

    override fun m() {
        dk.a_2.f("onSeekProcessed")
    }

    override fun y(timeline: f0_2, manifest: Any?, reason: Int) {
        dk.a_2.f("onTimelineChanged")
        val window = f0_2.c_2()
        dk.a_2.f("\tWindows:")
        // Logs each timeline window's duration, period range and dynamic flag.
        for (i in 0 until timeline.q()) {
            timeline.n(i, window)
            dk.a_2.f("\t\tindex: $i duration: ${window.c()} " +
                            "firstPeriodIndex ${window.f} " +
                            " lastperiodIndex ${window.g}" +
                            " isDynamic ${window.e}")
        }
    }

    override fun C(trackGroups: g0_2?, trackSelections: d5.g_2?) {
        dk.a_2.f("onTracksChanged:")
    }
}
