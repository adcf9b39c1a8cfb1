/*
 * Extends SimpleExoPlayer to play picks through one lazily created RBDynamicMediaSource and
 * reports progress to a PlaybackListener. playPick appends a pick and prepares the source only
 * when the player isn't ready. On reaching ready, and on every period transition, the current
 * pick's source is registered with the listener and the previous one is removed, so the queue
 * holds only the current pick and those after it. When playback ends, the queue is cleared and the
 * source is dropped so the next playPick builds a new one. Idle releases the listener, and errors
 * ask it for the next pick.
 */
package com.lormedor.common.mediaplayer

import android.content.Context
import android.os.Handler
import com.lormedor.common.talsalia.TalsaLiaBroadcastReceiver
import com.lormedor.common.retrofit.data.go.Pick
import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.DefaultLoadControl
import com.google.android.exoplayer2.DefaultRenderersFactory
import com.google.android.exoplayer2.ExoPlaybackException
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter
import com.google.android.exoplayer2.util.Util
import logging.Logger

class RBExoPlayer(val context: Context, private val playbackListener: PlaybackListener, private val rbExoCacheController: RBExoCacheController)
    : SimpleExoPlayer(context, DefaultRenderersFactory(context), DefaultTrackSelector(), DefaultLoadControl(), DefaultBandwidthMeter(), null, Util.getLooper()), RBPlayerListener {

    /**
     * Created with the constructing thread's looper; media source events are posted there.
     */
    private val handler = Handler()

    private var dynamicMediaSource: RBDynamicMediaSource? = null

    /**
     * Rebuilt on demand after dynamicMediaSource is set to null, so callers never see null.
     */
    private fun getRbDynamicMediaSource() = dynamicMediaSource
            ?: RBDynamicMediaSource(context, rbExoCacheController, handler).also { dynamicMediaSource = it }

    /**
     * One shared instance; it becomes a pick's completion action when autoAdvance is set, so
     * adding that pick jumps to the next window.
     */
    private val skipNextRunnable = Runnable { skipNext() }

    private fun skipNext() {
        val index = getNextIndexOrNull()
        if (index != null)
            // C.TIME_UNSET starts the next window at its default position; without a next window,
            // the skip is only logged.
            seekTo(index, C.TIME_UNSET)
        else
            Logger.info("Could not Skip Next Track!")
    }

    private fun notifyTalsaliaUpdated() = TalsaLiaBroadcastReceiver.broadcastUpdateTalsalia(context)

    private fun getCurrentIndexOrNull(): Int? = currentWindowIndex.let { if (it == C.INDEX_UNSET) null else it }

    private fun getAutoAdvanceRunnable(autoAdvance: Boolean) = if (autoAdvance) skipNextRunnable else null

    private fun getNextIndexOrNull(): Int? = nextWindowIndex.let { if (it == C.INDEX_UNSET) null else it }

    private fun getPreviousIndexOrNull(): Int? = previousWindowIndex.let { if (it == C.INDEX_UNSET) null else it }

    init {
        addListener(this)
        // Set at construction, so playback starts as soon as the first prepared pick is ready.
        playWhenReady = true
    }

    fun getRemainingDuration() = duration - currentPosition

    /**
     * Lowers the volume while another app holds transient audio focus.
     */
    fun setDucked(ducked: Boolean) {
        // 0.2f plays at 20% of full volume; false restores 1f.
        volume = if (ducked) 0.2f else 1f
    }

    private fun onPlaybackEnded() {
        // The current source is unregistered before the queue is cleared, while its index still
        // points at it.
        val currentSource = getCurrentIndexOrNull()?.let { getRbDynamicMediaSource().getSource(it) }
        if (currentSource != null)
            playbackListener.removeListener(currentSource)

        getRbDynamicMediaSource().clearSources()
        dynamicMediaSource = null
        // Once the queue is cleared, control goes back to the playback listener.
        playbackListener.resume()
    }

    private fun onIdle() {
        // The getter creates an empty source if none exists, so only a non-empty queue is actually
        // dropped here.
        if (getRbDynamicMediaSource().getSourceCount() > 0)
            dynamicMediaSource = null

        playbackListener.release()
    }

    private fun onReady(playWhenReady: Boolean) {
        if (!playWhenReady)
            setPlayWhenReady(true)

        // Reaching ready re-enables playWhenReady first, so a paused player resumes before the
        // listener is started.
        playbackListener.start()
        notifyCurrentTrack()
        // The current source is registered before the previous one is removed; for example, when
        // playing index 1, source 1 is registered, then source 0 is removed and the current pick
        // moves to index 0.
        removePreviousTrack()
        notifyTalsaliaUpdated()
    }

    private fun removePreviousTrack() {
        val previousIndex = getPreviousIndexOrNull()
        if (previousIndex != null) {
            val mediaSource = getRbDynamicMediaSource().getSource(previousIndex)
            if (mediaSource != null) {
                playbackListener.removeListener(mediaSource)
                getRbDynamicMediaSource().removeSource(previousIndex)
            }
        }
    }

    private fun notifyCurrentTrack() {
        val currentIndex = getCurrentIndexOrNull()
        if (currentIndex != null) {
            val mediaSource = getRbDynamicMediaSource().getSource(currentIndex)
            if (mediaSource != null) {
                playbackListener.addListener(mediaSource)
            }
        }
    }

    override fun onPlayerError(error: ExoPlaybackException?) {
        super<RBPlayerListener>.onPlayerError(error)
        // After the default logging, the listener is asked for a next pick, so one failed pick
        // doesn't stop the sequence.
        playbackListener.onNextPickNeeded()
    }

    override fun onPositionDiscontinuity(reason: Int) {
        super<RBPlayerListener>.onPositionDiscontinuity(reason)

        when (reason) {
            // Only period transitions change the queue; seeks and other reasons are just logged by
            // the default.
            Player.DISCONTINUITY_REASON_PERIOD_TRANSITION -> {
                notifyCurrentTrack()
                removePreviousTrack()
            }
        }
    }

    fun playPick(pick: Pick, autoAdvance: Boolean) {
        getRbDynamicMediaSource().addPick(pick, getAutoAdvanceRunnable(autoAdvance))

        // The source is prepared only when the state isn't ready; when ready, the new pick is
        // just appended.
        if (Player.STATE_READY != playbackState) {
            prepare(getRbDynamicMediaSource())
        }
    }

    override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
        super<RBPlayerListener>.onPlayerStateChanged(playWhenReady, playbackState)
        when (playbackState) {
            Player.STATE_IDLE -> onIdle()
            Player.STATE_READY -> onReady(playWhenReady)
            Player.STATE_ENDED -> onPlaybackEnded()
            else -> {
            }
        }
    }
}
