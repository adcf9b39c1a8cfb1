/*
 * Runs the app's beacon service, messaging service and main activity under Robolectric against the
 * harness backend, and checks the requests, preferences, notifications and analytics events they
 * produce. reset puts the venue, recorded analytics, Firebase sign-in, session token, Bluetooth LE
 * feature and Picasso singleton into a known state before each test. Beacon tests go from region
 * entry to the started-service intent, then to rangingService, which builds the service and waits
 * until it is ranging, then to range, which hands it scan results directly. Request checks compare
 * against a count taken before the step, because the backend's request log also holds earlier
 * traffic.
 */
package com.roqbot.client

import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import com.amplitude.api.Amplitude
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.messaging.RemoteMessage
import com.lormedor.common.retrofit.data.talsalia.TalsaLiaAction
import com.lormedor.dj.DJApplication
import com.squareup.picasso.Picasso
import com.lormedor.dj.main.DJMainActivity
import com.lormedor.dj.service.RBBeaconService
import com.lormedor.dj.service.RBFirebaseMessagingService
import org.altbeacon.beacon.Beacon
import org.altbeacon.beacon.BeaconManager
import org.altbeacon.beacon.distance.CurveFittedDistanceCalculator
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Beacon check-in (J24), push (J25) and analytics events (J26) through the app's own services. */
@RunWith(RobolectricTestRunner::class)
class ServicesJobsTest {
    private val backend = AppHarness.backend
    /**
     * A getter rather than a stored value, so each access reads the application Robolectric has
     * set up for the running test.
     */
    private val app: DJApplication get() = RuntimeEnvironment.getApplication() as DJApplication

    @Before fun reset() {
        // Venue 0 means no venue is chosen, so every test starts before any check-in.
        backend.setVenueId(0)
        // Empties the recorded events, so responseLogReachesAnalytics only finds events logged
        // during its own run.
        Amplitude.getInstance().clear()
        FirebaseAuth.getInstance().signInWithCustomToken("firebase-user")
        // A fresh session token each time, so the app starts every test signed in to the backend.
        app.authToken = backend.newSessionToken()
        // Reports Bluetooth LE as present, so the beacon code finds the feature it needs.
        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true)
        // Installs a Picasso singleton built on this app only when get() fails with
        // IllegalStateException, so an instance that already exists is kept.
        try { Picasso.get() } catch (e: IllegalStateException) { Picasso.setSingletonInstance(Picasso.Builder(app).build()) }
    }

    /**
     * Pulls started-service intents until the shadow returns null, so each call empties the queue.
     * A later call therefore sees only the starts made since the previous one.
     */
    private fun startedServices(): List<Intent> = generateSequence { shadowOf(app).nextStartedService }.toList()

    /**
     * Every beacon shares the same first and second identifiers and differs only in its minor
     * (id3). RSSI sets how near it counts: -40 is nearer than -60, which is nearer than -80.
     */
    private fun beacon(minor: String, rssi: Int) = Beacon.Builder().setId1("F59D67BD-3252-4D62-8AE6-C8AF3A815B8F")
        .setId2("100").setId3(minor).setRssi(rssi).setTxPower(-59).build()

    /** Starts the service from [intent] and waits until the library ranges for it with the beacon list loaded. */
    private fun rangingService(intent: Intent): RBBeaconService {
        // Runs onCreate and then onStartCommand with flags 0 and start id 1, as the system would
        // for a started service.
        val service = Robolectric.buildService(RBBeaconService::class.java, intent).create().startCommand(0, 1).get()
        val manager = BeaconManager.getInstanceForApplication(app)
        // All three must hold before ranging can check in: the service is registered as a
        // RangeNotifier, a region is being ranged, and the beacon list has reached the prefs.
        AppHarness.waitFor { manager.rangingNotifiers.contains(service) && manager.rangedRegions.isNotEmpty() && app.prefs.beaconList != null }
        return service
    }

    /** Reports ranged beacons to the service's RangeNotifier, as the library does after a scan cycle. */
    private fun range(service: RBBeaconService, vararg beacons: Beacon) {
        // Installs a distance calculator only when none is set yet, so one set earlier in the JVM
        // is kept.
        if (Beacon.getDistanceCalculator() == null) Beacon.setDistanceCalculator(CurveFittedDistanceCalculator(0.42093, 6.9476, 0.54992))
        // Identity filtering notifies only this service instance, not any other notifier left on
        // the shared BeaconManager.
        BeaconManager.getInstanceForApplication(app).rangingNotifiers.filter { it === service }
            .forEach { it.didRangeBeaconsInRegion(beacons.toList(), RBBeaconService.beaconRegion()) }
    }

    @Test fun regionEntryChecksInNearestListedBeaconOnCurrentScreen() {
        val activity = Robolectric.buildActivity(DJMainActivity::class.java).setup().get()
        AppHarness.waitFor { backend.requests().any { it.path == "v4/dj/init" } }
        // Drains starts made during the activity's setup, so single() below sees only the start
        // caused by region entry.
        startedServices()
        app.didEnterRegion(RBBeaconService.beaconRegion())
        val start = startedServices().single()
        assertEquals(RBBeaconService::class.java.name, start.component!!.className)
        val service = rangingService(start)
        assertTrue(BeaconManager.getInstanceForApplication(app).backgroundMode)

        // Request count before ranging, so drop(seen) keeps only the check-ins caused by the scans
        // below.
        val seen = backend.requests().size
        range(service, beacon("9", -40))                                        // no listed beacon: ranging goes on
        range(service, beacon("1", -80), beacon("2", -60), beacon("9", -40))   // 100/9 is nearest but not listed
        range(service, beacon("2", -60))                                        // the next scan, while that check-in runs
        // The probe for minor 2 must finish before venue 2 is stored, so this waits for it instead
        // of asserting right away.
        AppHarness.waitFor { app.settingsPrefs.venueId == 2 }
        // the service's probe, then the broadcast action run by the current screen
        assertEquals(listOf("POST 2", "GET 2"), backend.requests().drop(seen).filter { it.path == "v4/beacon/checkin" }
            .map { it.method + " " + it.params["minor_id"] }.take(2))
        // The check-in also set the venue on the backend, not just in local prefs.
        assertEquals(2, backend.venueId())

        // Leaving the region must stop the service that entering it started.
        app.didExitRegion(RBBeaconService.beaconRegion())
        assertEquals(RBBeaconService::class.java.name, shadowOf(app).nextStoppedService.component!!.className)
    }

    @Test fun serviceStartsOnlyForASignedInUserWithoutARecentVenue() {
        FirebaseAuth.getInstance().signOut()
        assertFalse(RBBeaconService.startIfAllowed(app, app.settingsPrefs, app.sessionData, false))
        // A service created while no one is signed in stops itself.
        assertTrue(Robolectric.buildService(RBBeaconService::class.java).create().get().let { shadowOf(it).isStoppedBySelf })

        FirebaseAuth.getInstance().signInWithCustomToken("firebase-user")
        app.settingsPrefs.setVenueId(1)
        // A venue set just now blocks the start, and no intent is queued.
        assertFalse(RBBeaconService.startIfAllowed(app, app.settingsPrefs, app.sessionData, false))
        assertTrue(startedServices().isEmpty())

        app.getSharedPreferences("com.roqbot.client.UserPrefs", 0).edit()
            .putLong("venue_id_last_set", System.currentTimeMillis() - 4 * 60 * 1000).commit()   // set 4 minutes ago
        assertTrue(RBBeaconService.startIfAllowed(app, app.settingsPrefs, app.sessionData, false))
        // The default is true, so this only passes when the intent carries run_from_background as
        // false, matching the false passed to startIfAllowed.
        assertFalse(startedServices().single().getBooleanExtra("run_from_background", true))
    }

    @Test fun failedCheckInMovesToNextNearestBeacon() {
        app.didEnterRegion(RBBeaconService.beaconRegion())
        val service = rangingService(startedServices().single())
        // Makes only the first check-in fail: the probe for minor 2, the nearer beacon at -60.
        backend.failNext("v4/beacon/checkin", 1)
        val seen = backend.requests().size
        // Reads the log on each call, so it returns the minor ids of the POST probes made since
        // seen, in order.
        fun checkins() = backend.requests().drop(seen).filter { it.path == "v4/beacon/checkin" && it.method == "POST" }.map { it.params["minor_id"] }
        range(service, beacon("1", -80), beacon("2", -60))
        AppHarness.waitFor { shadowOf(service).isStoppedBySelf }   // the second one answered with a tab bar
        assertEquals(listOf("2", "1"), checkins())   // the service's probes (POST)
    }

    @Test fun pushShowsNotificationAndNewTokenIsStoredAndSent() {
        val service = Robolectric.buildService(RBFirebaseMessagingService::class.java).create().get()
        // gcm.n.title and gcm.n.body are the keys FCM uses for a notification's title and body.
        service.onMessageReceived(RemoteMessage(Bundle().apply { putString("gcm.n.title", "Your song is up"); putString("gcm.n.body", "Night Drive plays next") }))
        val manager = app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // The notification posted with id 0.
        val shown = shadowOf(manager).getNotification(0)
        assertEquals("rb_dj_channel_01", shown.channelId)
        assertTrue(manager.getNotificationChannel("rb_dj_channel_01") != null)
        assertEquals("Your song is up", shadowOf(shown).contentTitle)
        assertEquals("Night Drive plays next", shadowOf(shown).contentText)

        service.onNewToken("fcm-1")
        assertEquals("fcm-1", app.settingsPrefs.getFcmToken())
        // The token is sent to the backend asynchronously, hence the wait rather than a direct
        // assert.
        AppHarness.waitFor { backend.pushToken() == "fcm-1" }
    }

    @Test fun responseLogReachesAnalytics() {
        val activity = Robolectric.buildActivity(DJMainActivity::class.java).setup().get()
        AppHarness.waitFor { backend.requests().any { it.path == "v4/dj/init" } }
        // Passing a venue/select action with venue_id 3 through the screen must log venue_selected
        // carrying that id as the string "3".
        activity.updateCurrentTalsaLia(TalsaLiaAction("v4/venue/select").apply { params["venue_id"] = "3" })
        AppHarness.waitFor { Amplitude.getInstance().loggedEvents.any { it.eventType == "venue_selected" } }
        val event = Amplitude.getInstance().loggedEvents.first { it.eventType == "venue_selected" }
        assertEquals("3", event.properties.getString("venue_id"))
    }
}
