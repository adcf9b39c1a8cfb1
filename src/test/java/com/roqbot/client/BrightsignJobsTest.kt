/*
 * Exercises the player tools screen in the running app against a local player server and the
 * shared test backend. playerTools points the backend at the player's address, builds
 * DJMainActivity, performs a push to the player tools path and returns a lookup that waits for a
 * bound row by id. Each test clicks a row, then waits on the player's reboot count, its recorded
 * calls or the backend's storage before asserting. A new player is started for each test instance
 * and stopped in tearDown with the activity, and setUp registers the Picasso provider before any
 * activity is built.
 */
package com.roqbot.client

import android.Manifest
import android.bluetooth.BluetoothManager
import android.location.LocationManager
import android.view.View
import android.widget.EditText
import app.base.AppSessionListener
import app.base.IdResources
import app.device.BrightsignBluetoothService
import com.lormedor.dj.main.DJMainActivity
import com.polidea.rxandroidble2.RxBleConnection
import io.reactivex.Single
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.lang.reflect.Proxy
import com.lormedor.common.retrofit.LormedorGson
import com.lormedor.common.retrofit.data.talsalia.TalsaLiaAction
import com.lormedor.common.talsalia.rows.VolumeControl
import org.junit.After
import org.junit.Before
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import standin.brightsign.BrightsignPlayer

/** BrightSign tools (J10 UDP, J16, J22) against a stand-in player on 127.0.0.1. */
@RunWith(RobolectricTestRunner::class)
class BrightsignJobsTest {
    /**
     * Touching the lazy backend starts it and sets the API URL property when the test instance is
     * built, ahead of any activity the test launches.
     */
    init { AppHarness.backend }
    private val b get() = AppHarness.backend
    private val app get() = RuntimeEnvironment.getApplication() as AppSessionListener
    /**
     * JUnit builds one instance per test method, so every test gets its own player, which tearDown
     * stops.
     */
    private val player = BrightsignPlayer("BS-0001").start()

    private var screen: org.robolectric.android.controller.ActivityController<DJMainActivity>? = null

    @Before fun setUp() {
        Robolectric.setupContentProvider(com.squareup.picasso.PicassoProvider::class.java, "com.roqbot.client.com.squareup.picasso")
    }

    /**
     * The final waitFor idles the main looper once, so work posted while destroying the activity
     * runs before the next test.
     */
    @After fun tearDown() { player.stop(); screen?.destroy(); AppHarness.waitFor { true } }

    @Test fun uploadButtonReplacesTheFileAndReboots() {
        player.putFile("sd/autorun.brs", "old")
        playerTools()("bs-upload").findViewById<View>(R.id.talsalia_row_btn_button1).performClick()
        AppHarness.waitFor { player.reboots() == 1 }
        assertTrue(String(player.file("sd/autorun.brs")).startsWith("' autorun.brs for venue"))
        // Only calls that ended with status 200 are kept, so the list proves the delete, upload
        // and reboot action succeeded in that order.
        val calls = player.calls().filter { it.endsWith(" 200") }
        assertEquals(listOf("GET /delete 200", "POST /uploads.html 200", "GET /action.html 200"), calls)
    }

    @Test fun debugLogButtonUploadsThePlayersLogWithTheVenue() {
        player.putFile("sd/cache/debug/debug.log", "disk full at 03:00\n")
        b.setVenueId(2)
        playerTools()("bs-log").findViewById<View>(R.id.talsalia_row_btn_button1).performClick()
        // The backend records the venue that came with the log upload; the upload part's filename
        // carries the venue id appended, here 2.
        AppHarness.waitFor { b.storage()["brightsign_log_venue"] == "2" }
        val part = b.uploads().last { it.filename == "brightsign_debug_log2" }
        assertEquals("disk full at 03:00\n", String(part.data))
    }

    @Test fun volumeIsLogScaledForThePlayer() {
        val v = VolumeControl.VolumeController(15)
        v.volume = 50
        // With an Android maximum of 15, a volume of 50 maps to 24 for the player and 7 for
        // Android.
        assertEquals(24, v.getForBrightsign()); assertEquals(7, v.getForAndroid())
        v.volume = 100; assertEquals(100, v.getForBrightsign())
        v.volume = 0; assertEquals(0, v.getForBrightsign())   // clamped to 1: (10^0.01 - 1) / 9 * 100 = 0.25
    }

    // ---- rows on the player tools screen, in the running app ----

    /** Opens the player tools screen naming this stand-in player; returns a lookup of bound rows by id. */
    private fun playerTools(p: BrightsignPlayer = player): (String) -> View {
        // The host must be set before the activity is built so the player tools screen names this
        // player.
        b.setBrightsignHost(p.address())
        val act = Robolectric.buildActivity(DJMainActivity::class.java).setup().also { screen = it }.get()
        // Parsing the push from JSON and performing it opens the screen the way a server action
        // would.
        LormedorGson.parseOrNull("{\"type\":\"push\",\"path\":\"v4/dj/player_tools\"}", TalsaLiaAction::class.java)!!.performAction(app)
        // The lookup is lazy: each call waits on the main looper until that row is bound.
        return { AppHarness.row(act, it) }
    }

    @Test fun wifiRowSendsCredentialsOverHttpAndReboots() {
        // Over HTTP the player takes this phone's device id as its digest password.
        android.provider.Settings.Secure.putString(app.context.contentResolver, android.provider.Settings.Secure.ANDROID_ID, "phone-42")
        // Named after the device id so the digest password matches; a local player, so it is
        // stopped here rather than in tearDown.
        val player = BrightsignPlayer("phone-42").start()
        val row = playerTools(player)("bs-wifi")
        row.findViewById<EditText>(IdResources.brightsignSsid).setText("Venue-Net")
        row.findViewById<EditText>(IdResources.brightsignPassword).setText("s3cret")
        row.findViewById<View>(IdResources.brightsignSubmit).performClick()
        AppHarness.waitFor { player.reboots() == 1 }
        assertEquals("Venue-Net", String(player.file("sd/wifi/SSID.txt")))
        assertEquals("s3cret", String(player.file("sd/wifi/PassPhrase.txt")))
        player.stop()
    }

    @Test fun bluetoothConfigRowReadsThePlayerAndSetsItsWifi() {
        val rows = playerTools()
        val a = RuntimeEnvironment.getApplication()
        shadowOf(a).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT)
        a.getSystemService(BluetoothManager::class.java).adapter.enable()
        shadowOf(a.getSystemService(LocationManager::class.java)).setLocationEnabled(true)
        // The test plays the player's BLE side: its SSID characteristic answers, writes are recorded.
        val writes = mutableListOf<String>()
        // The proxy implements only the read and write calls; any other call on the connection
        // throws, so the test fails if the service uses something else.
        val link = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(RxBleConnection::class.java)) { _, m, args ->
            when (m.name) {
                "readCharacteristic" -> Single.just("Venue-1".toByteArray())
                "writeCharacteristic" -> Single.just(args[1] as ByteArray).doOnSuccess { writes += String(it) }
                else -> throw UnsupportedOperationException(m.name)
            }
        }
        val service = BrightsignBluetoothService.create(app.themeSettings!!, "0000b5e0-0000-1000-8000-00805f9b34fb", "BS-0001", "0000b5e1-0000-1000-8000-00805f9b34fb")
        // Setting the private connection field through reflection makes the service use the proxy
        // instead of a real BLE link.
        BrightsignBluetoothService::class.java.getDeclaredField("connection").apply { isAccessible = true }.set(service, link)
        rows("bs-config").performClick()
        // The backend echoes the variables it receives; waiting for the SSID read from the
        // characteristic shows the row read the player.
        AppHarness.waitFor { b.storage()["echo:ssid"] == "Venue-1" }
        assertEquals("true", b.storage()["echo:bluetooth"])
        service.setWifiCredentials("Venue-Net", "s3cret").blockingAwait()
        // Each value is written before the name of its setting, and reboot comes last; writes of
        // the player's name are filtered out.
        assertEquals(listOf("Venue-Net", "ssid", "s3cret", "passphrase", "reboot"), writes.filter { it != "BS-0001" })
        // Clearing the shared service instance keeps the injected connection from reaching later
        // tests.
        BrightsignBluetoothService.clearInstance()
    }
}
