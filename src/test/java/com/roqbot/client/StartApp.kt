package com.roqbot.client

import android.app.Activity
import android.content.ContentProvider
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import app.base.BaseApp
import com.lormedor.common.talsalia.TalsaLiaActivity
import com.lormedor.common.views.TalsaLiaImageView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.time.Duration

/**
 * The README's start command (`mvn -B test -Dtest=StartApp`): the stand-in backend on 127.0.0.1,
 * then the manifest's application (DJApplication) and its MAIN/LAUNCHER activity, started as Android
 * starts them; prints the texts on screen and saves the window as target/app.png. Also J1/J2:
 * DJMainActivity asks for v4/dj/init, whose tab bar builds the tabs and the first tab's screen.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h731dp")
class StartApp {
    /**
     * Touching the property creates the shared backend before the test body runs.
     */
    init { AppHarness.backend }

    @Test fun start() {
        AppHarness.backend.setVenueId(0)   // no venue chosen yet (other tests in this JVM share the backend)
        // Other tests in this JVM may already have made requests; only later ones are checked.
        val seen = AppHarness.backend.requests().size
        val activity = launch().get()
        AppHarness.waitFor { "The Anchor" in AppHarness.texts(activity.window.decorView) }
        AppHarness.waitFor {   // the rows' images (Picasso) have loaded; their requests wait for frames
            // Advancing the main looper's clock inside the wait lets the frame-driven image
            // requests go ahead. Without it, this wait never ends.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            images(activity.window.decorView).all { it.drawable != null }
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))   // and faded in
        val texts = AppHarness.texts(activity.window.decorView)
        println("Texts on screen:\n  " + texts.joinToString("\n  "))
        val v = activity.window.decorView
        // The bitmap takes the decor view's laid-out size, set by the w411dp-h731dp qualifiers.
        val bmp = Bitmap.createBitmap(v.width, v.height, Bitmap.Config.ARGB_8888)
        v.draw(Canvas(bmp))
        // Without the folder, outputStream() throws FileNotFoundException.
        File("target").mkdirs()
        File("target/app.png").outputStream().use { bmp.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Window saved as " + File("target/app.png").absolutePath)

        // Init must come before venue. Later v4/dj/ requests are cut off by take(2).
        assertEquals(listOf("v4/dj/init", "v4/dj/venue"), AppHarness.backend.requests().drop(seen).map { it.path }.filter { it.startsWith("v4/dj/") }.take(2))
        assertTrue(texts.containsAll(listOf("Venues", "Account", "More", "The Anchor", "Scan a venue code")))
    }

    /** The shown row images of [v]. */
    private fun images(v: View): List<ImageView> = when {
        // Hidden views are skipped, so images in other tabs never hold up the wait.
        !v.isShown -> emptyList()
        v is TalsaLiaImageView -> listOf(v)
        v is ViewGroup -> (0 until v.childCount).flatMap { images(v.getChildAt(it)) }
        else -> emptyList()
    }

    companion object {
        /** The host's part: the manifest's content providers, then the launcher activity created, started and resumed. */
        fun launch(): ActivityController<Activity> {
            AppHarness.backend
            val app = RuntimeEnvironment.getApplication()
            // providers is null when the manifest declares none.
            app.packageManager.getPackageInfo(app.packageName, PackageManager.GET_PROVIDERS).providers?.forEach {
                @Suppress("UNCHECKED_CAST")
                Robolectric.setupContentProvider(Class.forName(it.name) as Class<ContentProvider>, it.authority)
            }
            forgetEarlierApps(app)
            // Fails at once if the manifest has no MAIN/LAUNCHER activity.
            val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
            @Suppress("UNCHECKED_CAST")
            val controller = Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<Activity>, intent).setup()
            // StartJobsTest casts the launched activity to TalsaLiaActivity; this check fails here
            // instead.
            check(controller.get() is TalsaLiaActivity)
            return controller
        }

        /** Tests only: the API generator object outlives each test's app (one app per process on a device); drop the header interceptors earlier apps left on it. */
        private fun forgetEarlierApps(app: android.app.Application) {
            // getDeclaredField finds only fields declared on the object's own class, not inherited
            // ones.
            fun field(o: Any, name: String) = o.javaClass.getDeclaredField(name).apply { isAccessible = true }
            val gen = com.lormedor.common.retrofit.LormedorAPIGenerator
            (field(gen, "httpClient").get(gen) as okhttp3.OkHttpClient.Builder).interceptors()
                .removeIf { it is com.lormedor.common.retrofit.LormedorInterceptor && field(it, "rbAppListener").get(it) !== app }
            field(gen, "sRebuildHTTP").setBoolean(gen, true)
            // api may still be null; the call is made only when it exists.
            BaseApp::class.java.getDeclaredField("api").apply { isAccessible = true }.get(app)?.let { api -> api.javaClass.getDeclaredMethod("buildService").apply { isAccessible = true }.invoke(api) }
        }
    }
}
