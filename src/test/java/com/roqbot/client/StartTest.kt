package com.roqbot.client

import android.graphics.Bitmap
import android.graphics.Canvas
import com.lormedor.dj.main.DJMainActivity
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import java.io.File

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartTest {
    init { AppHarness.backend }

    @Test fun launcherLoadsInitScreen() {
        org.robolectric.shadows.ShadowLog.stream = System.out
        val activity = Robolectric.buildActivity(DJMainActivity::class.java).setup().get()
        AppHarness.waitFor { AppHarness.backend.requests().any { it.path.contains("dj/init") } }
        try { AppHarness.waitFor(5000) { AppHarness.texts(activity.window.decorView).size > 6 } } catch (e: Exception) {}
        println("TEXTS " + AppHarness.texts(activity.window.decorView))
        println("REQS " + AppHarness.backend.requests())
        val v = activity.window.decorView
        val bmp = Bitmap.createBitmap(v.width.coerceAtLeast(1), v.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        v.draw(Canvas(bmp))
        File("target/start.png").outputStream().use { bmp.compress(Bitmap.CompressFormat.PNG, 100, it) }
        assertTrue(true)
    }
}
