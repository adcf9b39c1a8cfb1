/*
 * Launches the app's launcher activity through StartApp.launch and drives it the way a user would,
 * by bottom-bar tabs, row clicks, row buttons and text fields. It then checks what the screen
 * shows against what the harness backend was asked for. start must run first in every test: it
 * resets the backend flags, launches and sets controller, and waits for the first tab's venue
 * list. The helpers go by texts in the window, by the current TalsaLiaFragment's targetEndpoint,
 * or by request counts per path, so most steps wait for an effect rather than asserting it at
 * once.
 */
package com.roqbot.client

import android.app.Activity
import android.graphics.drawable.ColorDrawable
import android.os.Looper
import android.view.View
import android.widget.EditText
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.base.AppSessionListener
import app.base.BaseApp
import com.lormedor.common.retrofit.LormedorGson
import com.lormedor.common.retrofit.data.talsalia.TalsaLiaSection
import com.lormedor.common.talsalia.TalsaLiaActivity
import com.lormedor.common.talsalia.TalsaLiaAdapter
import com.lormedor.common.talsalia.TalsaLiaFragment
import com.lormedor.common.talsalia.rows.base.TalsaLiaRow
import com.roughike.bottombar.BottomBar
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import java.time.Duration

/** J2-J5 from the launcher: tabs, a server-driven screen's flags, the failure screen and the session. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class StartJobsTest {
    private val backend = AppHarness.backend
    /**
     * Set only by start(), so reading act before start throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var controller: ActivityController<Activity>
    private val act get() = controller.get() as TalsaLiaActivity
    /**
     * Read on each use, so it always returns the current test's application.
     */
    private val app get() = RuntimeEnvironment.getApplication() as BaseApp

    private fun start() {
        // The flaky path fails from launch, so failedLoadShowsRetryAndErrorsReachTheUser reaches
        // the failure screen. That test then turns the failure off.
        backend.setVenueId(0); backend.setFailing("v4/test/flaky", true)   // one backend serves every test in this JVM
        controller = StartApp.launch(); see("The Anchor") }
    private fun texts() = AppHarness.texts(act.window.decorView)
    /**
     * Turns an IllegalStateException from waitFor into an AssertionError that lists the texts on
     * screen, so a failure shows what was there instead.
     */
    private fun see(text: String) = try { AppHarness.waitFor { text in texts() } } catch (e: IllegalStateException) { throw AssertionError("'$text' not in ${texts()}") }
    /**
     * Waits until the fragment on top loads the given endpoint. The safe cast makes any other kind
     * of fragment count as not there yet.
     */
    private fun at(path: String) = AppHarness.waitFor { (act.currentFragment as? TalsaLiaFragment)?.targetEndpoint == path }
    private fun screen() = act.currentFragment as TalsaLiaFragment
    private fun count(path: String) = backend.requests().count { it.path == path }
    /**
     * The click is followed by a waitFor whose condition is already true, giving the harness one
     * pass before the next step.
     */
    private fun tab(i: Int) { act.findViewById<BottomBar>(com.roqbot.client.R.id.bottom_bar)!!.getTabAtPosition(i).performClick(); AppHarness.waitFor { true } }
    private fun click(row: String) { AppHarness.row(act, row).performClick(); AppHarness.waitFor { true } }
    /**
     * Presses the button inside the row, not the row. It does not wait afterward, so callers
     * follow it with their own waitFor or see.
     */
    private fun button(row: String) { AppHarness.row(act, row).findViewById<View>(com.roqbot.client.R.id.talsalia_row_btn_button1)!!.performClick() }
    /**
     * Clicks the rows in order, each on the screen the previous one opened, then waits for the
     * until text.
     */
    private fun open(vararg rows: String, until: String) { rows.forEach { click(it) }; see(until) }

    @Test fun tabsShowTheirOwnRootScreens() {
        start()
        // The tab labels are the last texts collected from the window.
        assertEquals(listOf("Venues", "Account", "More"), texts().takeLast(3))
        tab(1)
        at("v4/dj/account")
        tab(2)
        // Switching away and back to tab 2 must show this pushed screen again, while tab 0 shows
        // its own root.
        open("settings", until = "Standard audio")          // pushed on the More tab's own stack
        tab(0)
        see("The Anchor")
        assertEquals("v4/dj/venue", screen().targetEndpoint)
        tab(2)
        see("Standard audio")
    }

    @Test fun responseFlagsTakeEffect() {
        start()
        // init's appearance and top bar; selecting a venue answers venue_id, a new appearance and a 4-tab bar
        assertEquals(0xFF121212.toInt(), (act.findViewById<View>(com.roqbot.client.R.id.container)!!.background as ColorDrawable).color)
        assertEquals("Venues", act.getToolbarTitle())
        click("venue-2")
        // After a venue is chosen, the bar has four tabs.
        AppHarness.waitFor { texts().takeLast(4) == listOf("Venue", "Queue", "Account", "More") }
        assertEquals(2, app.settingsPrefs.getVenueId())
        AppHarness.waitFor { "Blue Room" == act.getToolbarTitle() }
        // inline talsalia_data renders without a request; pull to refresh and should_reload load again
        tab(3)
        open("venue-card", until = "Seattle · 3 in queue")
        // Zero requests: the card's data came inline with the row.
        assertEquals(0, count("v4/dj/venue_card"))
        act.popFragment(); at("v4/dj/more")
        open("diagnostics", until = "Clear cache and reload")
        val before = count("v4/dj/diagnostics")
        (screen() as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        AppHarness.waitFor { count("v4/dj/diagnostics") == before + 1 }
        button("clear-cache")
        // The clear-cache button reloads the screen, making it two requests past the count taken
        // before the refresh.
        AppHarness.waitFor { count("v4/dj/diagnostics") == before + 2 }
        // reload_time and on_completion
        open("reload", until = "Loaded 1 times")
        // Advances the main looper 5 seconds, so the reload_time timer can fire and load the
        // screen a second time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
        see("Loaded 2 times")
        act.popFragment(); at("v4/dj/diagnostics")
        // Baseline count of completion echoes, so the wait below checks that opening the screen
        // added exactly one.
        val completions = backend.requests().count { it.path == "v4/test/echo" && it.params["what"] == "completion" }
        open("completion", until = "Completion runs after loading")
        AppHarness.waitFor { backend.requests().count { it.path == "v4/test/echo" && it.params["what"] == "completion" } == completions + 1 }
    }

    @Test fun rowsWithoutIdsStaySeparate() {
        start()
        // Two rows with no id fields.
        val section = LormedorGson.parseOrNull("""{"rows":[{"type":"default","txt1":{"text":"one"}},{"type":"default","txt1":{"text":"two"}}]}""", TalsaLiaSection::class.java)
        val adapter = TalsaLiaAdapter.newInstance(app as AppSessionListener, screen(), screen())
        adapter.setData(section)
        // Both rows must survive setData in their original order, not be merged as one item.
        assertEquals(listOf("one", "two"), adapter.itemAdapter.adapterItems.map { (it as TalsaLiaRow<*, *>).rowData.txt1?.text })
    }

    @Test fun failedLoadShowsRetryAndErrorsReachTheUser() {
        start()
        tab(2)
        // The path fails from start(), so the screen settles on the retry state.
        open("diagnostics", "flaky", until = "RETRY")
        assertTrue("Unable to Connect" in texts())
        backend.setFailing("v4/test/flaky", false)
        // The backend answers now, so pressing row 3's button loads successfully and the retry
        // text must go away.
        button("3")
        AppHarness.waitFor { texts().any { it.startsWith("Loaded after") } }
        assertTrue("RETRY" !in texts())
        act.popFragment(); at("v4/dj/diagnostics")
        button("message-error")
        AppHarness.waitFor { act.currentDialogFragment != null }
        // The error message reaches the user in a dialog naming the method and path that failed.
        AppHarness.waitFor { texts(act.currentDialogFragment!!).any { it.startsWith("Stand-in error for POST /v4/test/message_error") } }
        act.clearDialogFragment()
        // A fresh session token, so expire has a live session to end.
        app.authToken = backend.newSessionToken()
        button("expire")                                   // error code 4: the session ends
        AppHarness.waitFor { app.authToken == null }
        // Ending the session restarts the activity, flagged by IS_ACTIVITY_RESTART.
        assertEquals(true, shadowOf(app).nextStartedActivity.getBooleanExtra("IS_ACTIVITY_RESTART", false))
    }

    /**
     * Needs the dialog to be showing, since dialog and its window are asserted non-null.
     */
    private fun texts(d: androidx.fragment.app.DialogFragment) = AppHarness.texts(d.dialog!!.window!!.decorView)

    @Test fun signInSendsTheTokenAndLogoutRestarts() {
        start()
        tab(1)
        see("Sign in")
        AppHarness.row(act, "email").findViewById<EditText>(com.roqbot.client.R.id.edt_txt)!!.setText("kim@example.com")
        AppHarness.row(act, "password").findViewById<EditText>(com.roqbot.client.R.id.edt_txt)!!.setText("secret")
        button("sign-in")
        // Waits until the backend has issued a token and the app holds that same token.
        AppHarness.waitFor { backend.token() != null && app.authToken == backend.token() }
        val token = backend.token()
        tab(1); at("v4/dj/account"); AppHarness.row(act, "logout")   // the login answer's tab bar starts again at tab 0
        assertEquals(token, app.authToken)
        assertTrue(app.isSignedIn)
        // Headers of the latest account request, which must carry the session token, app version
        // and flavor.
        val headers = backend.lastHeaders("v4/dj/account")!!
        assertEquals(token, headers["authkey"])
        assertEquals("3.10.3", headers["app-version"]); assertEquals("android", headers["app-flavor"])
        button("logout")
        // Logging out clears the token and then restarts, just as an expired session does.
        AppHarness.waitFor { app.authToken == null }
        assertFalse(app.isSignedIn)
        val restart = shadowOf(app).nextStartedActivity
        assertEquals(true, restart.getBooleanExtra("IS_ACTIVITY_RESTART", false))
        val inits = count("v4/dj/init")
        controller.newIntent(restart)                      // singleTask: the running activity gets it
        AppHarness.waitFor { count("v4/dj/init") == inits + 1 }
        // After logout, init is asked for again without an authkey, and the backend then holds a
        // different token.
        assertNull(backend.lastHeaders("v4/dj/init")!!["authkey"])
        assertNotEquals(token, backend.token())
        val next = StartApp.launch()                       // a second activity starts before the first is destroyed
        controller.pause().stop().destroy()
        // The second activity stays the app's listener after the first is destroyed, so tearing
        // down the older activity does not take the listener back.
        assertSame(next.get(), app.rbActivityListener)
    }
}
