/*
 * Runs a background playback service for one venue. A start intent carrying a venue id requests
 * audio focus and asks the remote client to start local playback. From then on, callbacks from
 * that client and from the player drive a loop: each time a media source is attached, the pick is
 * recorded and a timer requests the next pick before the track ends; loadPick hands fetched picks
 * to the player, and resume falls back to the oldest cached pick. The audio focus state gates
 * every volume write, and volume is held above a floor and reported to registered listeners.
 * releaseResources tears everything down on destroy or on a crash.
 */
package com.lormedor.common.mediaplayer

import android.content.Context
import android.content.Intent
import android.database.ContentObserver
import android.media.AudioManager
import android.net.ConnectivityManager
import android.net.wifi.WifiManager
import android.os.Bundle
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.provider.Settings
import android.support.v4.media.MediaBrowserCompat
import android.support.v4.media.session.MediaSessionCompat
import android.widget.Toast
import androidx.media.AudioAttributesCompat
import androidx.media.AudioFocusRequestCompat
import androidx.media.AudioManagerCompat
import androidx.media.MediaBrowserServiceCompat
import com.lormedor.common.talsalia.TalsaLiaBroadcastReceiver
import com.lormedor.common.retrofit.HealthParams
import com.lormedor.common.retrofit.HealthParamsProvider
import com.lormedor.common.retrofit.data.go.Pick
import com.lormedor.common.retrofit.data.talsalia.LogEvent
import logging.Logger
import io.reactivex.Completable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import androidx.core.content.ContextCompat
import app.base.AppSessionListener
import java.util.concurrent.TimeUnit

/**
 * Passes itself as the callback target to HealthParams, PlayerRemoteClient and RBExoPlayer, so the
 * service both drives those objects and receives their calls through start, play, pause, resume,
 * loadPick and the listener overrides below.
 */
class RBMediaPlayerService : MediaBrowserServiceCompat(), AudioManager.OnAudioFocusChangeListener, PlayerControls, PlaybackListener, HealthParamsProvider {
    private val appListener by lazy { application as AppSessionListener }
    private val pickTracker = NowPlayingErrorProvider()
    private val connectivityManager: ConnectivityManager by lazy { appListener.getContext().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager }
    private val healthParams by lazy { HealthParams(this) }
    /**
     * Built on first access with the venueId held at that moment; a later start intent carrying
     * another venue id does not reach a client that already exists.
     */
    private val playbackController: PlayerRemoteClient by lazy { PlayerRemoteClient(this, appListener.getApi(), venueId, healthParams) }
    private val exoCacheController : RBExoCacheController by lazy { RBExoCacheController(this) }
    private val playerController : RBExoPlayer by lazy { RBExoPlayer(baseContext, this, exoCacheController) }
    private val listeners = ArrayList<VolumeChangeListener>()
    private val playerNotification : PlayerNotification by lazy { PlayerNotification(this) }
    private val audioManager by lazy { getSystemService(Context.AUDIO_SERVICE) as AudioManager }
    private val volumeObserver by lazy { VolumeObserver(Handler()) }
    /**
     * -1 means focus was never granted; volume writes and the volume observer act only while this
     * equals AUDIOFOCUS_GAIN.
     */
    private var audioFocusState = -1
    private val wifiLock by lazy { (applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager).createWifiLock(WifiManager.WIFI_MODE_FULL, "roqbot.common.com.wifiLock") }
    /**
     * Volume floor at 14% of the stream maximum, e.g. max 15 gives 2.1, applied as index 2; lazy,
     * so it can read maxVolume even though that is declared after it.
     */
    private val volumeThreshold by lazy { maxVolume * 0.14F }
    private val maxVolume by lazy { audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC) }
    private val focusRequest : AudioFocusRequestCompat by lazy { AudioFocusRequestCompat.Builder(AudioManagerCompat.AUDIOFOCUS_GAIN)
            .setAudioAttributes(AudioAttributesCompat.Builder().setUsage(AudioAttributesCompat.USAGE_MEDIA).build())
            .setOnAudioFocusChangeListener(this).build() }
    private val mediaSession : MediaSessionCompat by lazy { MediaSessionCompat(this, "MusicService") }
    /**
     * Captured at construction, before onCreate installs handleCrash, so CrashRelayThread can
     * still hand the error on to the process-wide handler.
     */
    private val defaultExceptionHandler = Thread.getDefaultUncaughtExceptionHandler()
    private var venueId : String? = null
    private var currentPick : Pick? = null
    private var skipRequested = false
    private var playerStarted = false
    /**
     * Offline fallback start, which cancels and replaces itself on each schedulePlayStart.
     */
    private var startDelay : Disposable? = null
    /**
     * Prefetch timer that requests the next pick before the current track ends; cancelled once a
     * pick loads or focus is lost.
     */
    private var retryTimer : Disposable? = null
    /**
     * Idle shutdown countdown armed by release() and cancelled when a new source is attached.
     */
    private var idleTimer : Disposable? = null
    /** Timers fire on the main thread, where the player and its callbacks live. */
    private val mainThread by lazy { Schedulers.from(ContextCompat.getMainExecutor(this)) }

    override fun onCreate() {
        super.onCreate()
        // Only the thread running onCreate gets this handler, so uncaught errors on that thread go
        // through handleCrash.
        Thread.currentThread().uncaughtExceptionHandler = Thread.UncaughtExceptionHandler(::handleCrash)
        // getInstance returns this service from here until releaseResources clears it.
        instance = this
        sessionToken = mediaSession.sessionToken
        // Watches every setting under Settings.System (descendants included), so any such change
        // makes VolumeObserver recheck the music stream.
        applicationContext.contentResolver.registerContentObserver(Settings.System.CONTENT_URI, true, volumeObserver)
    }

    override fun onDestroy() {
        playbackController.stopLocalPlayback()
        releaseResources()
        super.onDestroy()
    }

    override fun onTaskRemoved(rootIntent: Intent?) {
        playbackController.stopLocalPlayback()
        super.onTaskRemoved(rootIntent)
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // Overwritten by every start command; it is null when the intent or the extra is missing,
        // and then action_play stops the service.
        venueId = intent?.getStringExtra("local_venue_key")
        handleIntentAction(intent)
        return super.onStartCommand(intent, flags, startId)
    }

    /**
     * Returning a null root refuses every media browser connection.
     */
    override fun onGetRoot(clientPackageName: String, clientUid: Int, rootHints: Bundle?): BrowserRoot? {
        return null
    }

    override fun onLoadChildren(parentId: String, result: Result<List<MediaBrowserCompat.MediaItem>>) {
    }

    override fun onBind(intent: Intent): IBinder? {
        return null
    }

    override fun onAudioFocusChange(focusState: Int) {
        Logger.debug("AudioFocus Change $focusState")
        // Recorded before branching, so values not handled below, such as a duckable transient
        // loss, still block volume changes.
        audioFocusState = focusState
        when (focusState) {
            AudioManager.AUDIOFOCUS_GAIN -> {
                playerController.setDucked(false)
            }
            AudioManager.AUDIOFOCUS_LOSS_TRANSIENT -> {
                playerController.setDucked(true)
            }
            AudioManager.AUDIOFOCUS_LOSS -> {
                // A permanent loss releases focus and cancels the prefetch so no further pick is
                // requested, then stops remote playback.
                abandonAudioFocus()
                retryTimer?.dispose()
                playbackController.stopLocalPlayback()
            }
        }
    }

    private fun playNext() {
        playbackController.requestNextPick()
    }

    private fun playPick(pick: Pick) {
        currentPick = pick
        pickTracker.setPick(pick)
        updateNotification()
        // Cached picks clear the server's current pick and log a cached_play event;
        // venueId.toString() yields "null" when no venue is set.
        if (pick.isCached) {
            playbackController.clearCurrentPick()
            LogEvent("cached_play", mapOf(
                    "venue_id" to venueId.toString(),
                    "pick_id" to pick.pickID.toString(),
                    "connection_type" to getHealthParamConnectionType()
            )).perform(appListener)
        } else {
            playbackController.setCurrentPick(pick.pickID)
        }
    }

    /**
     * Request service to start streaming media
     */
    private fun startPlayRequest() {
        // Without a venue there is nothing to play: the service stops itself.
        if (venueId == null) {
            stopSelf()
            return
        }
        val status = requestAudioFocus()
        // The venue is saved and playback started only after focus is granted; on denial the
        // service only logs and keeps running.
        if (status) {
            appListener.getPrefs().savePlayerVenueId(venueId)
            appListener.getSessionData().setActivity(appListener.getThemeSettings()?.activity)
            Logger.log("Android Start Request")
            playbackController.startLocalPlayback()
        } else {
            Logger.error("Could not get audio focus")
        }
    }

    private fun requestAudioFocus(): Boolean {
        val focusRequestStatus = AudioManagerCompat.requestAudioFocus(audioManager, focusRequest)
        if (focusRequestStatus == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            // Records GAIN right away so setVolumePercent works before any focus callback arrives.
            audioFocusState = AudioManager.AUDIOFOCUS_GAIN
            return true
        }
        return false
    }

    private fun abandonAudioFocus() {
        AudioManagerCompat.abandonAudioFocusRequest(audioManager, focusRequest)
    }

    private fun updateNotification() {
        if (currentPick != null) {
            playerNotification.updateMetadata(currentPick!!)
        }
    }

    /**
     * Release all references held by media player
     */
    private fun releaseResources() {
        mediaSession.release()
        exoCacheController.release()
        // After this, getInstance returns null.
        instance = null
        playerNotification.stop()
        playerStarted = false
        playerController.release()
        if (wifiLock.isHeld) {
            try {
                wifiLock.release()
            } catch (e: UnsupportedOperationException) {
                Logger.logThrowable(e)
            }
        }
        abandonAudioFocus()
        applicationContext.contentResolver.unregisterContentObserver(volumeObserver)
        startDelay?.dispose()
        retryTimer?.dispose()
    }

    /**
     * Schedules a player start after [delay] seconds
     */
    private fun schedulePlayStart(delay: Long) {
        // Cancels a pending start so repeated play() calls do not stack timers.
        startDelay?.dispose()
        // The delayed start runs only in offline mode; online, the playNext request already runs.
        if (appListener.isOfflineMode()) {
            // Fires once after delay seconds (play passes 10) and requests a pick; onErrorComplete
            // keeps a timer error from reaching the subscriber.
            startDelay = Completable.timer(delay, TimeUnit.SECONDS, mainThread)
                .doOnComplete { playbackController.requestNextPick() }
                .onErrorComplete()
                .subscribe()
        }
    }

    private fun handleIntentAction(intent: Intent?) {
        // A null or unknown action does nothing beyond the venueId update above.
        when (intent?.action) {
            "action_play" -> {
                startPlayRequest()
            }
            "action_stop" -> {
                stopPlayback()
            }
            "action_skip" -> {
                skipSong()
            }
        }
    }

    fun setVolumePercent(newVolume: Int) {
        // Converts a percentage to a stream index with truncation, e.g. 50% of max 15 = 7.5, set
        // as 7; 10% gives 1, which is at or below the 2.1 floor, so index 2 is set. Requests are
        // ignored without focus.
        val volume = (newVolume.toFloat()/100 * maxVolume).toInt()
        if (audioFocusState == AudioManager.AUDIOFOCUS_GAIN) {
            if (volume <= volumeThreshold) {
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volumeThreshold.toInt(), 0)
            } else {
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0)
            }
        }
    }

    fun getVolumePercent(): Int {
        // Truncates, so round trips drift: index 7 of 15 reads back as 46, not 50.
        return (audioManager.getStreamVolume(AudioManager.STREAM_MUSIC).toFloat() / maxVolume * 100).toInt()
    }

    fun skipSong() {
        Logger.log("Android Skip Request")
        // loadPick consumes this flag when the next pick arrives, passes it to the player and logs
        // the skip.
        skipRequested = true
        playNext()
    }

    fun stopPlayback() {
        Logger.log("Android Stop Player Request")
        playbackController.stopLocalPlayback()
    }

    fun isPlayerStarted(): Boolean {
        return playerStarted
    }

    fun getPickTracker(): NowPlayingErrorProvider {
        return pickTracker
    }

    fun addListener(listener: VolumeChangeListener) {
        // No duplicate check, so a listener added twice is notified twice.
        listeners.add(listener)
    }

    fun removeListener(listener: VolumeChangeListener) {
        listeners.remove(listener)
    }

    override fun getHealthParamConnectionType(): String {
        // With no active network, activeNetworkInfo is null and the result is "Unknown".
        return when (connectivityManager.activeNetworkInfo?.type) {
            ConnectivityManager.TYPE_WIFI -> "WiFi"
            ConnectivityManager.TYPE_WIMAX -> "Wimax"
            ConnectivityManager.TYPE_ETHERNET -> "Ethernet"
            ConnectivityManager.TYPE_BLUETOOTH -> "Bluetooth"
            ConnectivityManager.TYPE_DUMMY -> "Dummy"
            ConnectivityManager.TYPE_MOBILE -> "Mobile"
            ConnectivityManager.TYPE_MOBILE_DUN -> "Mobile_DUN"
            ConnectivityManager.TYPE_VPN -> "VPN"
            else -> "Unknown"
        }
    }

    override fun getHealthParamVolume(): Int {
        // Raw stream index, not the percentage that listeners receive.
        return audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)
    }

    override fun getHealthParamAppVersion(): String {
        // Reports the app version.
        return appListener.getAppVersion()
    }

    override fun getHealthParamFreeSpace(): Long {
        return exoCacheController.getAvailableBytes()
    }

    override fun start() {
        Logger.log("Android Audio Started")
    }

    /**
     * Does not halt audio; it only sends the TalsaLiaBroadcastReceiver update, and play, pause and
     * loadPick call it for that side effect.
     */
    override fun stop() {
        TalsaLiaBroadcastReceiver.broadcastUpdateTalsalia(this)
    }

    /**
     * Marks the player started, keeps WiFi awake, requests a pick at once and arms the 10-second
     * offline fallback.
     */
    override fun play() {
        appListener.getSessionData().onPlayerStart()
        playerStarted = true
        stop()
        Logger.log("Launched Android player")
        if (!wifiLock.isHeld) {
            try {
                wifiLock.acquire()
            } catch (e: UnsupportedOperationException) {
                Logger.logThrowable(e)
            }
        }
        playNext()
        schedulePlayStart(10)
    }

    override fun pause() {
        Logger.log("Android Player Stopped")
        stop()
        // Ending the started service leads to onDestroy, which stops remote playback and releases
        // resources.
        stopSelf()
    }

    override fun resume() {
        Logger.log("Android Audio Stopped")
        // Plays the oldest cached pick without the skip flag; when the cache is empty, local
        // playback is stopped instead.
        val nextPick = exoCacheController.takeOldestPick()
        if (nextPick != null) {
            Logger.log("Cached PickID ${nextPick.pickID} SongID ${nextPick.song.songID} : ${nextPick.song.artist.name}-${nextPick.song.name}")
            playerController.playPick(nextPick, false)
        } else {
            playbackController.stopLocalPlayback()
        }
    }

    // Commands 1 and 7 skip the current song, 3 stops playback
    override fun handleCommand(command: Int) {
        when (command) {
            1, 7 -> skipSong()
            3 -> stopPlayback()
        }
    }

    /**
     * Called when a media source is attached: records its pick, then restarts both timers for the
     * new track.
     */
    override fun addListener(rbMediaSource: PickMediaSource) {
        playPick(rbMediaSource.pick)
        // Each track start polls the server for pending remote commands (skip, stop).
        playbackController.checkRemoteActions()
        retryTimer?.dispose()
        idleTimer?.dispose()
        // Picks the prefetch delay: 3000 ms left fires at once, 20000 ms left waits 2 s, and
        // 180000 ms left waits 140000 ms so the request goes out 40 s before the end.
        val timeRemaining = playerController.getRemainingDuration()
        retryTimer = when {
            timeRemaining < 5000L -> Completable.timer(0, TimeUnit.MILLISECONDS, mainThread)
                    .doOnComplete { playNext() }
                    .subscribe()
            timeRemaining < 40000L -> Completable.timer(2000, TimeUnit.MILLISECONDS, mainThread)
                    .doOnComplete { playNext() }
                    .subscribe()
            else -> Completable.timer((timeRemaining - 40000), TimeUnit.MILLISECONDS, mainThread)
                    .doOnComplete { playNext() }
                    .subscribe()
        }
    }

    override fun onNextPickNeeded() {
        playNext()
    }

    override fun removeListener(rbMediaSource: PickMediaSource) {
        // Only songs allowed to cache are stored, keyed by the source's mediaId, for resume to
        // take later.
        if (rbMediaSource.pick.song.canCache()) {
            exoCacheController.addCachedPick(rbMediaSource.mediaId, rbMediaSource.pick)
        }
    }

    override fun loadPick(pick: Pick?) {
        // A null pick or one without a song is ignored, which leaves the prefetch timer running so
        // it can request again.
        if (pick?.song != null) {
            retryTimer?.dispose()
            playerController.playPick(pick, skipRequested)
            if (skipRequested) {
                skipRequested = false
                playbackController.logSkip()
                stop()
                Toast.makeText(this, "Song successfully skipped", Toast.LENGTH_SHORT).show()
            }
        }
    }

    /**
     * Each call restarts a 3-minute countdown that stops playback unless addListener cancels it
     * first.
     */
    override fun release() {
        idleTimer?.dispose()
        idleTimer = Completable.timer(3, TimeUnit.MINUTES, mainThread)
                .doOnComplete {
                    Logger.log("Android Idle for 3 Minutes, shutting off")
                    playbackController.stopLocalPlayback()
                }
                .subscribe()
    }

    private fun handleCrash(t: Thread, e: Throwable) {
        // Runs teardown on a new thread instead of on the failing one.
        CrashRelayThread(e, this, t).start()
    }

    companion object {
        private var instance : RBMediaPlayerService? = null

        fun getInstance() = instance

        /**
         * The public entry point that produces the action_play intent handled by onStartCommand.
         */
        fun startService(applicationContext: Context, idVenue: String) {
            with(Intent(applicationContext, RBMediaPlayerService::class.java)) {
                action = "action_play"
                putExtra("local_venue_key", idVenue)
                applicationContext.startService(this)
            }
        }
    }

    /**
     * When focus is held, a change raises the music volume to the floor if it is at or below it,
     * then notifies every listener with the current percentage; without focus, listeners hear
     * nothing.
     */
    inner class VolumeObserver(handler: Handler) : ContentObserver(handler) {
        override fun onChange(selfChange: Boolean) {
            super.onChange(selfChange)
            if (audioFocusState == AudioManager.AUDIOFOCUS_GAIN) {
                if (audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) <= volumeThreshold) {
                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volumeThreshold.toInt(), 0)
                }
                val volumePercent = getVolumePercent()
                for (listener in listeners) {
                    listener.onVolumeChange(volumePercent)
                }
            }
        }
    }

    class CrashRelayThread(private val error : Throwable,
            private val service: RBMediaPlayerService,
            private val uncaughtThread: Thread
    ) : Thread() {
        override fun run() {
            Logger.error("Uncaught Exception ${error.message}")
            // Gives the relay thread a Looper before teardown runs on it; Looper.loop below then
            // blocks, keeping the thread alive after the saved default handler has received the
            // error.
            Looper.prepare()
            service.releaseResources()
            service.defaultExceptionHandler?.uncaughtException(uncaughtThread, error)
            Looper.loop()
        }
    }
}
