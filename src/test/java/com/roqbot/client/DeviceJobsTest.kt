/*
 * Drives device-dependent TalsaLia actions from DJMainActivity against the shared test backend: QR
 * scanning, Facebook sign-in, location parameters, the venue map row and image upload. start
 * builds the activity and waits for a screen that provides TalsaLia storage; tests then perform
 * actions, either directly through run or by tapping rows through tap. When an action launches
 * another activity for a result, answer finds that request, feeds a result back through a pause
 * and resume, and the test then waits on the backend's last request, its uploads or the screen's
 * storage. Every helper that touches the app needs start to have run first, since main is
 * lateinit.
 */
package com.roqbot.client

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.location.Location
import android.location.LocationManager
import android.net.Uri
import android.util.SparseArray
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import app.base.BaseApp
import app.base.IdResources
import com.facebook.login.LoginManager
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.MapView
import com.google.android.gms.vision.Detector
import com.google.android.gms.vision.Frame
import com.google.android.gms.vision.barcode.Barcode
import com.canhub.cropper.CropImageView
import com.lormedor.common.activities.CropImageActivity
import com.lormedor.common.activities.barcode.BarcodeCaptureActivity
import com.lormedor.common.activities.barcode.camera.CameraSourcePreview
import com.lormedor.common.retrofit.data.talsalia.TalsaLiaAction
import com.lormedor.common.retrofit.data.talsalia.TalsaLiaVarParam
import com.lormedor.common.talsalia.interfaces.TalsaLiaStorageProvider
import com.lormedor.dj.main.DJMainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowActivity
import org.robolectric.shadows.ShadowDialog
import java.io.File

/** QR scan, Facebook sign-in, location, map row and image upload, run from DJMainActivity against the stand-in backend. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class DeviceJobsTest {
    /**
     * The shared lazy backend, started once per JVM with the app's API URL pointed at it.
     */
    private val backend = AppHarness.backend
    private lateinit var main: ActivityController<DJMainActivity>
    private val app get() = main.get().application as BaseApp
    private val host: ShadowActivity get() = shadowOf(main.get())

    /**
     * The Picasso provider is registered before setup; the wait ensures screen can be cast once
     * start returns.
     */
    private fun start() {
        Robolectric.setupContentProvider(com.squareup.picasso.PicassoProvider::class.java, "com.roqbot.client.com.squareup.picasso")
        main = Robolectric.buildActivity(DJMainActivity::class.java).setup()
        AppHarness.waitFor { app.themeSettings?.currentFragment is TalsaLiaStorageProvider }
    }

    /**
     * Read afresh on each access, so after a push it names the new current fragment.
     */
    private val screen get() = app.themeSettings!!.currentFragment as TalsaLiaStorageProvider

    /** Runs [action] as a row tap does (variable params, then the action); true once it has ended. */
    private fun run(action: TalsaLiaAction): () -> Boolean {
        // Success and error both set ended, so the returned check covers cancelled and failed
        // actions too.
        var ended = false
        action.getCompletable(app, screen).subscribe({ ended = true }, { ended = true })
        // One idle lets the action launch its activity for result before the test answers it.
        AppHarness.waitFor { true }
        return { ended }
    }

    /**
     * Each pair maps a request parameter to the variable it is filled from, e.g. "code" from
     * "qr_code"; params holds fixed values.
     */
    private fun api(path: String, vararg vp: Pair<String, String>, params: Map<String, String> = emptyMap()) =
        TalsaLiaAction(path = path, type = "api", method = "POST", params = params.toMutableMap(),
            variableParams = vp.map { TalsaLiaVarParam(it.first, it.second, false) }.toMutableList())

    /** Answers the activity the host started for [requestCode] the way Android does: paused meanwhile, result, resume. */
    private fun answer(requestCode: Int, resultCode: Int, data: Intent?): Intent {
        // Consumes started requests until one has the wanted code, discarding earlier ones; first
        // throws if none is left.
        val started = generateSequence { host.nextStartedActivityForResult }.first { it.requestCode == requestCode }
        // Pausing before the result and resuming after follows the lifecycle Android gives a
        // caller waiting on a result.
        main.pause()
        host.receiveResult(started.intent, resultCode, data)
        main.resume()
        AppHarness.waitFor { true }
        return started.intent
    }

    /** Opens [path] as a push does and taps the row [id] (its button when it has one), as a user would. */
    private fun tap(path: String, id: String) {
        // A push opens the screen at path, the way a server action would.
        TalsaLiaAction(path = path, type = "push").performAction(app)
        val row = AppHarness.row(main.get(), id)
        (row.findViewById<View>(R.id.talsalia_row_btn_button1) ?: row).performClick()
        AppHarness.waitFor { true }
    }

    /**
     * Builds the scanner with the exact intent the host asked for, so it returns its result to the
     * same request.
     */
    private fun scanner(intent: Intent) = Robolectric.buildActivity(BarcodeCaptureActivity::class.java, intent).setup()

    @Suppress("UNCHECKED_CAST")
    private fun BarcodeCaptureActivity.seeCode(raw: String) {
        // Delivering one QR barcode to the camera source's detector mimics a frame in which the
        // code was seen.
        val source = findViewById<CameraSourcePreview>(IdResources.cameraPreview).cameraSource!!
        val codes = SparseArray<Barcode>().apply { put(1, Barcode(Barcode.QR_CODE, raw, raw, Barcode.TEXT)) }
        (source.detector as Detector<Barcode>).receiveDetections(Detector.Detections(codes, Frame.Metadata(), true))
    }

    @Test fun qrCodeParamScansWithCameraAndRunsTheAction() {
        start()
        backend.setVenueId(0)
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        tap("v4/dj/venue", "scan-venue")
        val storage = screen.talsaLiaStorage
        // Peek leaves the request queued, so answer can still find it by request code.
        val request = host.peekNextStartedActivityForResult()
        assertEquals(BarcodeCaptureActivity::class.java.name, request.intent.component?.className)
        val scan = scanner(request.intent).get()
        val source = scan.findViewById<CameraSourcePreview>(IdResources.cameraPreview).cameraSource!!
        assertTrue(source.isStarted)
        scan.findViewById<SwitchCompat>(IdResources.cameraSwitch).isChecked = true   // torch
        assertEquals(android.hardware.Camera.Parameters.FLASH_MODE_TORCH, source.flashMode)
        // A detected code finishes the scanner at once with the code as its result.
        scan.seeCode("venue:2")
        assertTrue(scan.isFinishing)
        // The scanner's own result code and intent go back to the host, as Android would deliver
        // them.
        answer(65124, shadowOf(scan).resultCode, shadowOf(scan).resultIntent)
        AppHarness.waitFor { backend.lastRequest("v4/venue/qr_checkin") != null }
        assertEquals("venue:2", backend.lastRequest("v4/venue/qr_checkin").params["code"])
        // The scanned text lands in the screen's storage under the variable name and is sent as
        // the code parameter.
        assertEquals("venue:2", storage["qr_code"])
        assertEquals(2, backend.venueId())
    }

    @Test fun qrScanCancelledOrCameraDeniedEndsTheAction() {
        start()
        // back from the scanner: no barcode
        val cancelled = run(api("v4/venue/qr_checkin", "code" to "qr_code"))
        // Cancelling still sends the request, just without the code parameter.
        answer(65124, Activity.RESULT_CANCELED, null)
        AppHarness.waitFor { cancelled() }
        assertNull(backend.lastRequest("v4/venue/qr_checkin").params["code"])
        // camera permission denied for good: the rationale dialog's close button closes the scanner with code 16
        val denied = run(api("v4/venue/qr_checkin", "code" to "qr_code"))
        val scan = scanner(host.peekNextStartedActivityForResult().intent).get()
        // The permission result is delivered by hand, as a permanent denial.
        scan.onRequestPermissionsResult(2, arrayOf(Manifest.permission.CAMERA), intArrayOf(PackageManager.PERMISSION_DENIED))
        val dialog = ShadowDialog.getLatestDialog()
        AppHarness.waitFor { AppHarness.texts(dialog.window!!.decorView).contains("Camera Permission Needed") }
        dialog.findViewById<View>(IdResources.headerSecondButton).performClick()
        assertTrue(scan.isFinishing)
        assertEquals(16, shadowOf(scan).resultCode)
        // The host gets the scanner's code 16 back, and the action still ends.
        answer(65124, 16, null)
        AppHarness.waitFor { denied() }
    }

    @Test fun facebookTokenParamSignsInAndCancelEndsTheAction() {
        start()
        // A factory, so each run gets a fresh action and its variable parameters start empty.
        val action = { api("v4/account/provider_login", "facebook_token" to "facebook_token", params = mapOf("provider" to "facebook")) }
        val cancelled = run(action())
        answer(LoginManager.REQUEST_CODE, Activity.RESULT_CANCELED, null)
        AppHarness.waitFor { cancelled() && backend.lastRequest("v4/account/provider_login") != null }
        assertNull(backend.lastRequest("v4/account/provider_login").params["facebook_token"])

        val storage = screen.talsaLiaStorage
        val ended = run(action())
        // The token comes back as an intent extra, as LoginManager returns it.
        answer(LoginManager.REQUEST_CODE, Activity.RESULT_OK, Intent().putExtra(LoginManager.EXTRA_ACCESS_TOKEN, "fb-123"))
        AppHarness.waitFor { ended() && backend.lastRequest("v4/account/provider_login").params["facebook_token"] != null }
        assertEquals("fb-123", backend.lastRequest("v4/account/provider_login").params["facebook_token"])
        assertEquals("fb-123", storage["facebook_token"])
        // Signing in with the token gives the backend a session token.
        assertTrue(backend.token() != null)
    }

    /**
     * A recent fix with 3 m accuracy, so it is taken as a current position.
     */
    private fun fix(lat: Double, lon: Double) = Location(LocationManager.GPS_PROVIDER).apply {
        latitude = lat; longitude = lon; accuracy = 3f; time = System.currentTimeMillis()
    }

    private val locations get() = shadowOf(app.getSystemService(Context.LOCATION_SERVICE) as LocationManager)

    @Test fun systemLatitudeAndLongitudeComeFromTheLocationFix() {
        start()
        // The location feature must be present before the action asks for permission.
        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_LOCATION, true)
        val nearby = { TalsaLiaAction(path = "v4/dj/venues_nearby", type = "push",
            variableParams = mutableListOf(TalsaLiaVarParam("lat", "system_latitude", false), TalsaLiaVarParam("lon", "system_longitude", false))) }
        // denied: the action still runs, without a position
        val denied = run(nearby())
        // Denial is delivered to the activity with the request code it asked with; the action then
        // runs without lat and lon.
        main.get().onRequestPermissionsResult(23, arrayOf(Manifest.permission.ACCESS_FINE_LOCATION), intArrayOf(PackageManager.PERMISSION_DENIED))
        AppHarness.waitFor { denied() && backend.lastRequest("v4/dj/venues_nearby") != null }
        assertNull(backend.lastRequest("v4/dj/venues_nearby").params["lat"])

        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        backend.setVenueId(0)
        // With permission granted, the nearby row waits for a fix, and the simulated one supplies
        // lat and lon.
        tap("v4/dj/venue", "nearby")
        locations.simulateLocation(fix(47.6, -122.3))
        AppHarness.waitFor { backend.lastRequest("v4/dj/venues_nearby").params["lat"] != null }
        val params = backend.lastRequest("v4/dj/venues_nearby").params
        assertEquals(47.6, params["lat"]!!.toDouble(), 1e-6)
        assertEquals(-122.3, params["lon"]!!.toDouble(), 1e-6)
    }

    /**
     * Depth-first search returning the first view of the type, or null.
     */
    private fun <T : View> find(v: View, type: Class<T>): T? = when {
        type.isInstance(v) -> type.cast(v)
        v is ViewGroup -> (0 until v.childCount).firstNotNullOfOrNull { find(v.getChildAt(it), type) }
        else -> null
    }

    @Test fun mapRowShowsVenuesAndMyLocationMovesTheCamera() {
        start()
        backend.setVenueId(0)
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        TalsaLiaAction(path = "v4/dj/venue", type = "push").performAction(app)
        AppHarness.waitFor { find(main.get().window.decorView, MapView::class.java) != null }
        var map: GoogleMap? = null
        find(main.get().window.decorView, MapView::class.java)!!.getMapAsync { map = it }
        // The markers come from the three venues the backend lists for the screen.
        AppHarness.waitFor { map != null && map!!.markers.size == 3 }
        assertEquals(listOf("The Anchor", "Blue Room", "Dockside"), map!!.markers.map { it.title })
        locations.simulateLocation(fix(45.5, -122.6))
        // The first fix after the screen opens moves the camera to it.
        AppHarness.waitFor { map!!.cameraPosition.target.latitude == 45.5 }
        assertTrue(map!!.isMyLocationEnabled)
        locations.simulateLocation(fix(47.2, -122.4))   // the device moved; the map follows only on request
        assertEquals(45.5, map!!.cameraPosition.target.latitude, 0.0)
        map!!.clickMyLocationButton()
        AppHarness.waitFor { map!!.cameraPosition.target.latitude == 47.2 }
        // Following on request also sets zoom 15.
        assertEquals(15f, map!!.cameraPosition.zoom)
    }

    @Test fun facebookButtonRowLogsInThroughTheCallbackManager() {
        start()
        backend.newSessionToken()   // any token the app still holds is stale: the account screen asks to sign in
        TalsaLiaAction(path = "v4/dj/account", type = "push").performAction(app)
        AppHarness.waitFor { AppHarness.texts(main.get().window.decorView).contains("Continue with Facebook") }
        assertTrue(app.colorScheme != null)
        var v: View = findText(main.get().window.decorView, "Continue with Facebook")!!
        // Walks up from the label to the nearest ancestor that handles clicks.
        while (!v.hasOnClickListeners()) v = v.parent as View
        v.performClick()
        answer(LoginManager.REQUEST_CODE, Activity.RESULT_OK, Intent().putExtra(LoginManager.EXTRA_ACCESS_TOKEN, "fb-row"))
        assertNull(app.colorScheme)
        // This login goes to the backend's root path, with the action name in parameter a.
        AppHarness.waitFor { backend.lastRequest("")?.params?.get("sAccessToken") == "fb-row" }
        assertEquals("account.login_facebook", backend.lastRequest("").params["a"])
        // The reload shows the profile's name, proving the login took.
        AppHarness.waitFor { AppHarness.texts(main.get().window.decorView).contains("Sam Rivera") }   // signed in: the screen reloads with the profile
    }

    private fun findText(v: View, text: String): View? = when {
        v is TextView && v.text.toString() == text -> v
        v is ViewGroup -> (0 until v.childCount).firstNotNullOfOrNull { findText(v.getChildAt(it), text) }
        else -> null
    }

    /** image_upload: chooser result -> CropImageActivity; returns the crop screen. */
    private fun pickImage(width: Int, height: Int, file: File = File(app.cacheDir, "picked.png")): CropImageActivity {
        // With width 0 no file is written, so the chooser returns a path that cannot be opened.
        if (width > 0) file.outputStream().use { Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        // performAction returns true once the chooser is launched.
        assertTrue(TalsaLiaAction(type = "image_upload").performAction(app))   // the account screen's "photo" row action
        // After the chooser result, the app starts the crop screen for a result under its own
        // request code.
        answer(55431, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
        val crop = host.nextStartedActivityForResult
        assertEquals(55432, crop.requestCode)
        return Robolectric.buildActivity(CropImageActivity::class.java, crop.intent).setup().get()
    }

    private fun click(a: Activity, id: Int) { a.findViewById<View>(id).performClick(); AppHarness.waitFor { true } }

    /**
     * A large screen, so the crop is 1600 px wide and scaling down applies.
     */
    @Test @Config(qualifiers = "w1600dp-h2400dp")
    fun imageUploadCropsScalesAndUploadsMultipart() {
        start()
        app.authToken = backend.newSessionToken()
        val before = backend.uploads().size
        val crop = pickImage(800, 400)
        // Rotating the 800 × 400 image makes it taller than wide.
        click(crop, IdResources.cropRotateButton)        // rotate: portrait now
        assertFalse(crop.isFinishing)
        crop.findViewById<CropImageView>(IdResources.cropImageView).wholeImageRect!!.let { assertTrue(it.height() > it.width()) }
        click(crop, IdResources.cropSaveButton)          // done
        AppHarness.waitFor { crop.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(crop).resultCode)
        // single() fails unless exactly one upload arrived during this test.
        val part = backend.uploads().drop(before).single()
        assertEquals("file", part.name)
        assertEquals("sImage.jpg", part.filename)
        assertEquals("image/jpeg", part.contentType)
        val jpeg = BitmapFactory.decodeByteArray(part.data, 0, part.data.size)
        assertEquals(1000, jpeg.width)                  // scaled down from the 1600 px wide crop
        assertEquals(1000, jpeg.height)
    }

    @Test @Config(qualifiers = "w1600dp-h2400dp")
    fun imageUploadCancelAndFailureReturnNoResult() {
        start()
        app.authToken = backend.newSessionToken()
        val before = backend.uploads().size
        val cancelled = pickImage(600, 600)
        click(cancelled, IdResources.cropPreviewImage)   // the cancel icon
        assertTrue(cancelled.isFinishing)
        assertNotEquals(Activity.RESULT_OK, shadowOf(cancelled).resultCode)
        assertEquals(before, backend.uploads().size)

        // Makes the next upload to this path fail once; the crop screen must still finish, without
        // an OK result.
        backend.failNext("v4/account/image/upload", 1)
        val failed = pickImage(600, 600)
        click(failed, IdResources.cropSaveButton)
        AppHarness.waitFor { failed.isFinishing }
        assertNotEquals(Activity.RESULT_OK, shadowOf(failed).resultCode)

        val unreadable = pickImage(0, 0, File(app.cacheDir, "gone.png"))   // the picked image cannot be opened
        // An unreadable image finishes the crop screen at once, without an OK result.
        assertTrue(unreadable.isFinishing)
        assertNotEquals(Activity.RESULT_OK, shadowOf(unreadable).resultCode)
    }
}
