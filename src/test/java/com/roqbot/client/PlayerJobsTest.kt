/*
 * Drives the local venue player end to end under Robolectric, with ShadowMediaPlayer simulating
 * playback. Server actions parsed into TalsaLiaAction start RBMediaPlayerService, and the
 * AppHarness backend records each request path, so tests count calls such as set_status, next_pick
 * and log_skip. Tests poll with AppHarness.waitFor because replies arrive asynchronously. Each
 * test keeps the service it built in a field, so tearDown can destroy it and wait for the backend
 * to show status 3, the state a stop produces.
 */
package com.roqbot.client

import android.content.Intent
import android.media.AudioManager
import android.os.Looper
import app.base.AppSessionListener
import com.google.gson.JsonParser
import com.lormedor.common.mediaplayer.RBMediaPlayerService
import com.lormedor.common.retrofit.LormedorGson
import com.lormedor.common.retrofit.data.talsalia.TalsaLiaAction
import org.junit.After
import org.junit.Before
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowToast
import android.widget.SeekBar
import app.base.IdResources
import com.lormedor.dj.main.DJMainActivity
import standin.brightsign.BrightsignPlayer

/** Local venue player (J12, J21): player actions, notification Skip, next-pick timing, cache replay, failures, remote commands. */
@RunWith(RobolectricTestRunner::class)
class PlayerJobsTest {
    /**
     * Reading backend here initialises AppHarness as soon as the test instance is created, before
     * any activity or service is built.
     */
    init { AppHarness.backend }
    /**
     * A getter, so each use reads whatever backend AppHarness holds at that moment.
     */
    private val b get() = AppHarness.backend
    private val app get() = RuntimeEnvironment.getApplication() as AppSessionListener
    /**
     * Set by every test that builds a service and read only by tearDown.
     */
    private var service: RBMediaPlayerService? = null

    @Before fun setUp() {
        // Registers Picasso's content provider under the app's authority so image loading works in
        // the activities some tests build.
        Robolectric.setupContentProvider(com.squareup.picasso.PicassoProvider::class.java, "com.roqbot.client.com.squareup.picasso")
    }

    @After fun tearDown() {
        // Destroys the service only if it is still the live singleton, so a service a test already
        // destroyed itself is not torn down twice.
        service?.let { if (RBMediaPlayerService.getInstance() === it) it.onDestroy() }
        // Waits for status 3, the value a stop sets in playerActionStartsPlaysAndStops, so the
        // next test starts with no player running.
        AppHarness.waitFor { b.playerStatus() == 3 }
    }

    private fun count(path: String) = b.requests().count { it.path == path }

    /** Runs a server action as a screen row would (type/method/params as the backend sends them). */
    private fun perform(type: String, method: String, vararg params: Pair<String, String>) {
        // Builds the params object by hand: "venue_id" to "1" becomes "venue_id":"1". Values are
        // not escaped, so they must contain no quotes.
        val p = params.joinToString(",") { "\"${it.first}\":\"${it.second}\"" }
        // The action goes through the same Gson parse and performAction as a tapped row, not
        // through a direct call on the service.
        LormedorGson.parseOrNull(JsonParser.parseString("{\"type\":\"$type\",\"method\":\"$method\",\"params\":{$p}}"), TalsaLiaAction::class.java)!!.performAction(app)
    }

    /** Plays tracks of [durationMs]; the player action starts the service the way Android would. */
    private fun startPlayer(durationMs: Int = 120000, venue: String = "1"): RBMediaPlayerService {
        // Every media item reports durationMs, which decides when next-pick timers fire and when
        // tracks end.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(durationMs, 0) }
        perform("player", "play", "venue_id" to venue)
        // Robolectric does not run a started service, so the intent the action sent is taken from
        // the shadow application and the service is built from it by hand.
        val intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedService
        // startCommand(0, 1) passes flags 0 and startId 1; the built service is kept for tearDown.
        return Robolectric.buildService(RBMediaPlayerService::class.java, intent).create().startCommand(0, 1).get().also { service = it }
    }

    /** Title of the now-playing notification as last posted (startForeground posts it first without one). */
    private fun title(s: RBMediaPlayerService) =
        shadowOf(s.getSystemService(android.app.NotificationManager::class.java)).getNotification(101)?.extras?.getCharSequence("android.title")?.toString()

    @Test fun playerActionStartsPlaysAndStops() {
        val s = startPlayer()
        // The title matches only once the notification has been reposted with the current track's
        // name.
        AppHarness.waitFor { b.nowPlaying() != null && title(s) == b.nowPlaying() }
        assertEquals(1, b.playerStatus())
        assertTrue(s.isPlayerStarted())
        // The latest health report must mark the local player as on and include free space and
        // connection type.
        val health = b.healthReports().last()
        assertEquals("1", health["local-player"])
        assertNotNull(health["free_space"]); assertNotNull(health["connection_type"])
        // The now-playing rows, with their stop and skip icons, replace the failure screen while the player runs.
        b.setFailing("v4/dj/init", true)
        val screen = Robolectric.buildActivity(DJMainActivity::class.java).setup()
        try {
            perform("refresh", "")   // Robolectric attaches the window after resume's posted work: a failure that came first was dropped
            AppHarness.row(screen.get(), "cache_0")
            assertTrue(AppHarness.texts(AppHarness.row(screen.get(), "cached_3")).contains(b.nowPlaying()))
            val controls = AppHarness.row(screen.get(), "1")
            // Non-empty drawable bounds show that both the stop icon and the skip icon were loaded
            // and sized.
            for (id in listOf(IdResources.btn_1, IdResources.btn_2)) assertFalse(controls.findViewById<android.widget.TextView>(id)!!.compoundDrawables[0]!!.bounds.isEmpty)
        } finally { b.setFailing("v4/dj/init", false); screen.destroy() }
        perform("player", "stop")
        // Stop must do two things: report status 3 and make the service stop itself.
        AppHarness.waitFor { b.playerStatus() == 3 && shadowOf(s).isStoppedBySelf }
    }

    @Test fun notificationSkipSkipsTheSong() {
        val s = startPlayer()
        AppHarness.waitFor { b.nowPlaying() != null && title(s) == b.nowPlaying() }
        // These counts are taken before the skip, so the wait below can look for exactly one more
        // skip log and a new set_current_pick.
        val skips = count("v4/player/log_skip"); val picks = count("v4/player/set_current_pick")
        val skipped = b.lastRequest("v4/player/set_current_pick").params["pick_id"]
        // Fires the first action of the foreground notification, the Skip button, through its
        // PendingIntent.
        shadowOf(s).lastForegroundNotification!!.actions[0].actionIntent.send()
        AppHarness.waitFor { count("v4/player/log_skip") == skips + 1 && count("v4/player/set_current_pick") > picks && title(s) == b.nowPlaying() }
        assertEquals("Song successfully skipped", ShadowToast.getTextOfLatestToast())
        // Advances the main looper two seconds, so a delayed restart of the skipped pick would
        // already have happened before the check.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2))
        assertNotEquals(skipped, b.lastRequest("v4/player/set_current_pick").params["pick_id"])   // the next pick plays, not the skipped one again
    }

    @Test fun nextPickIsRequestedFortySecondsBeforeTheEnd() {
        // With 100 s per track, the next pick is due at 60 s, so no new next_pick may appear
        // during the 2.5 s wait below.
        val s = startPlayer(durationMs = 100000)
        AppHarness.waitFor { title(s) != null }
        val asked = count("v4/player/next_pick")
        // A real 2.5 s sleep gives a timer that fires too early time to send its request before
        // the count is checked.
        Thread.sleep(2500); AppHarness.waitFor { true }
        assertEquals(asked, count("v4/player/next_pick"))   // 60 s from now
        // The first service is destroyed before a second one is built, so only one player runs.
        s.onDestroy()
        // 30 s is less than the 40 s lead, so the next_pick request is due almost at once.
        val s2 = startPlayer(durationMs = 30000)              // under 40 s left: after 2 s
        AppHarness.waitFor { title(s2) != null }
        val n = count("v4/player/next_pick")
        AppHarness.waitFor { count("v4/player/next_pick") > n }
    }

    @Test fun remoteCommandsArePolledAsTracksStart() {
        val skips = count("v4/player/log_skip")
        // Queued before the player starts, so the first track's poll picks it up; this command
        // must produce exactly one log_skip.
        b.queueRemoteAction(1, 0)
        val s = startPlayer(durationMs = 10000)
        AppHarness.waitFor { count("v4/player/log_skip") == skips + 1 }
        val asked = count("v4/player/next_pick")
        AppHarness.waitFor { count("v4/player/next_pick") > asked }   // the skipped-to track queues the next pick
        // Short real sleeps with looper idles let the skipped-to track start before the next
        // command is queued.
        repeat(10) { Thread.sleep(50); shadowOf(Looper.getMainLooper()).idle() }
        b.queueRemoteAction(3, 0)                             // runs when the next track starts by itself, no local skip
        // Each pass advances the looper by a second, so the 10 s track ends inside the loop and
        // its successor starts on its own.
        repeat(10) { Thread.sleep(50); shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1)) }
        // The second queued command must leave the player reported as stopped and the service
        // stopped by itself.
        AppHarness.waitFor { b.playerStatus() == 3 && shadowOf(s).isStoppedBySelf }
    }

    @Test fun failedStartStopsThePlayer() {
        val sent = count("v4/player/set_status")
        b.failNext("v4/player/set_status", 1)                 // error answer: stop reported, service stops
        val s = startPlayer()
        // sent + 2 is the start attempt plus the stop report that follows the error answer.
        AppHarness.waitFor { count("v4/player/set_status") == sent + 2 && b.playerStatus() == 3 && shadowOf(s).isStoppedBySelf }
        assertFalse(s.isPlayerStarted())
        s.onDestroy(); service = null
        // Destroying the already stopped service sends one more set_status, which brings the total
        // to sent + 3 before the second case.
        AppHarness.waitFor { count("v4/player/set_status") == sent + 3 }
        b.garbleNext("v4/player/set_status", 1)               // the call itself fails: onFailure reaches the client
        val s2 = startPlayer()
        // The same pair of set_status calls as in the error case takes the total from sent + 3 to
        // sent + 5.
        AppHarness.waitFor { count("v4/player/set_status") == sent + 5 && shadowOf(s2).isStoppedBySelf }
        assertFalse(s2.isPlayerStarted())
    }

    @Test fun emptyQueueReplaysOldestCachedPick() {
        val s = startPlayer(durationMs = 30000)
        AppHarness.waitFor { title(s) != null }
        val first = title(s); val cleared = count("v4/player/clear_current_pick")
        b.setFailing("v4/player/next_pick", true)             // no next pick: the queue runs dry at the end of the track
        try {
            // Each poll advances the looper one second, so the 30 s track ends well within the 20
            // s real-time limit; the wait ends on a new clear_current_pick.
            AppHarness.waitFor(20000) { shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1)); count("v4/player/clear_current_pick") > cleared }
        } finally { b.setFailing("v4/player/next_pick", false) }
        assertEquals(first, title(s))                           // replayed from the cache, reported as a cached play
    }

    @Test fun nullIntentNullVenueAndAudioFocus() {
        // Built without a start intent, so onStartCommand can be called directly with bad input.
        val s = Robolectric.buildService(RBMediaPlayerService::class.java).create().get().also { service = it }
        val starts = count("v4/player/set_status")
        // A null intent and a play intent with no venue both make the service stop itself without
        // sending any set_status.
        s.onStartCommand(null, 0, 1)
        s.onStartCommand(Intent(app.getContext(), RBMediaPlayerService::class.java).setAction("action_play"), 0, 2)
        AppHarness.waitFor { shadowOf(s).isStoppedBySelf }
        assertEquals(starts, count("v4/player/set_status"))
        val s2 = startPlayer()
        AppHarness.waitFor { b.nowPlaying() != null }
        // The player is read by reflection from the backing field of a lazy delegate, so renaming
        // playerController breaks this lookup.
        val player = s2.javaClass.getDeclaredField("playerController\$delegate").let { it.isAccessible = true; (it.get(s2) as Lazy<*>).value }
            as com.lormedor.common.mediaplayer.RBExoPlayer
        s2.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT)
        // A transient focus loss must lower the volume to exactly 0.2, and regaining focus must
        // restore exactly 1.0 (zero tolerance).
        assertEquals(0.2f, player.volume, 0f)
        s2.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN)
        assertEquals(1f, player.volume, 0f)
    }

    @Test fun playerButtonStartsThePlayerAndVolumeRowSetsItsVolume() {
        // Starts a BrightsignPlayer listener; its address goes to the backend, and nextUdp reads
        // back the commands the app sends it.
        val bs = BrightsignPlayer("BS-0001").start()
        b.setBrightsignHost(bs.address()); b.setVenueId(1)
        app.setToken(b.newSessionToken())
        val screen = Robolectric.buildActivity(DJMainActivity::class.java).setup()
        val act = screen.get()
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(120000, 0) }
        // Clicking the row starts the service by intent, which is then built from the shadow
        // application as in startPlayer.
        AppHarness.row(act, "player-button").performClick()
        val s = Robolectric.buildService(RBMediaPlayerService::class.java, shadowOf(RuntimeEnvironment.getApplication()).nextStartedService)
            .create().startCommand(0, 1).get().also { service = it }
        AppHarness.waitFor { s.isPlayerStarted() && b.nowPlaying() != null }
        // Opens the player tools screen, which holds the bs-volume row.
        LormedorGson.parseOrNull("{\"type\":\"push\",\"path\":\"v4/dj/player_tools\"}", TalsaLiaAction::class.java)!!.performAction(app)
        val seek = AppHarness.row(act, "bs-volume").findViewById<SeekBar>(IdResources.volumeSeekBar)
        val slider = shadowOf(seek).onSeekBarChangeListener
        // Drives the slider as a user drag would: a progress change flagged as from the user, then
        // the end of tracking.
        slider.onProgressChanged(seek, 30, true)
        slider.onStopTrackingTouch(seek)
        assertEquals(26, s.getVolumePercent())                // 30 % of 15 steps: 4
        assertEquals("volume 11", bs.nextUdp(5000))           // log-scaled for the player
        // The backend stores the slider's own 30, not the stepped 26 or the scaled 11 sent to the
        // player.
        AppHarness.waitFor { b.playerVolume() == 30 }
        // Stops the listener and destroys the activity; the service is left to tearDown.
        bs.stop(); screen.destroy()
    }
}
